/*
 * Holds an id plus Chinese and English text; the two text getters turn each literal backslash-n
 * pair into a real line break.
 */
package com.jallalor.mds.sdk.xml.model;

import java.io.Serializable;

public class StrTable implements Serializable {

    private String strId = "";
    private String strChinese = "";
    private String strEnglish = "";


    public String getId() {
        return strId;
    }


    /**
     * Stored text a\nb, with a real backslash and n, comes back split over two lines; getId
     * returns its value unconverted.
     */
    public String getStrChinese() {
        return strChinese.replace("\\n", "\n");
    }

    public String getStrEnglish() {
        return strEnglish.replace("\\n", "\n");
    }

    public void setId(String strId) {
        this.strId = strId;
    }

    public void setStrChinese(String strChinese) {
        this.strChinese = strChinese;
    }

    public void setStrEnglish(String strEnglish) {
        this.strEnglish = strEnglish;
    }
}
