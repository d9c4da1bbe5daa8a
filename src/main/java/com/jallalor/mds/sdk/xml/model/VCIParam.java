/*
 * Both fields have a getter and a setter, read null until set, and are never checked or parsed.
 */
package com.jallalor.mds.sdk.xml.model;

/**
 * One VCI parameter of VCICfg.xml: an ID and its value.
 */
public class VCIParam implements java.io.Serializable {
    private String strID;
    private String strValue;

    public String getStrID() {
        return strID;
    }

    public void setStrID(String strID) {
        this.strID = strID;
    }

    public String getStrValue() {
        return strValue;
    }

    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }
}
