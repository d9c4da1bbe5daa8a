/*
 * Plain bean for one brand entry with a brand name, an id, a letter and a picture URL, all strings
 * with getters and setters and no checks on them.
 */
package com.jallalor.mds.sdk.scan.bean;

public class ReportBrand {

    private String brandname;
    private String id;
    private String letter;
    private String picurl;

    public String getBrandname() {
        return brandname;
    }

    public String getId() {
        return id;
    }

    public String getLetter() {
        return letter;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setBrandname(String brandname) {
        this.brandname = brandname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }
}
