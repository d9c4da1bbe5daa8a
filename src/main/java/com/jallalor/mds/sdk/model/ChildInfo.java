/*
 * Holds an ID, a caption and a checked flag, serializable as one unit. The flag starts false and
 * changes only through setbChecked.
 */
package com.jallalor.mds.sdk.model;

public class ChildInfo implements java.io.Serializable {
    private boolean bChecked;
    private String strCaption;

    public void setbChecked(boolean bChecked) {
        this.bChecked = bChecked;
    }

    public String getStrCaption() {
        return strCaption;
    }

    public boolean isbChecked() {
        return bChecked;
    }

    /**
     * Declared after the caption accessors but serialized like the other fields.
     */
    private String strID;

    public String getStrID() {
        return strID;
    }

    public void setStrID(String strID) {
        this.strID = strID;
    }

    public void setStrCaption(String strCaption) {
        this.strCaption = strCaption;
    }
}
