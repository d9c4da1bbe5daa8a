/*
 * One incremental menu entry: a file path plus the menu XML content and the string table content,
 * both carried inline as strings.
 */
package com.jallalor.mds.sdk.httpbean;

public class DownloadMenuIncrementMenuBean {
    private String filepath;
    private String menuxmlcontent;
    private String strtablecontent;

    public String getFilepath() {
        return filepath;
    }

    public String getMenuxmlcontent() {
        return menuxmlcontent;
    }

    public String getStrtablecontent() {
        return strtablecontent;
    }
}
