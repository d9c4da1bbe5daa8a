/*
 * Serializable holder for a check problem's caption, describe text and code, filled through
 * setters; no getters exist, so nothing in this class reads the values back.
 */
package com.jallalor.mds.sdk.xml.model;

public class AnCheCheckProblemBean implements java.io.Serializable {
    private String caption;
    private String describe;
    private String code;

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
