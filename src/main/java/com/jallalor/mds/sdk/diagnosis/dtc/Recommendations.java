/*
 * Serializable advice entry for a trouble code: text plus an image held as a plain Object of no
 * fixed type.
 */
package com.jallalor.mds.sdk.diagnosis.dtc;

public class Recommendations implements java.io.Serializable {
    private String text;
    private Object img;

    public String getText() {
        return text;
    }

    public Object getImg() {
        return img;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImg(Object img) {
        this.img = img;
    }
}
