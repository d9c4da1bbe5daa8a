/*
 * One parameter with label, strName, value, strKey, mode and an int type. Only type, value and
 * label can be read back. type is a primitive, so it reads 0 until setType runs, while the string
 * fields read null.
 */
package com.jallalor.mds.sdk.xml.model;

public class ParamInfo implements java.io.Serializable {
    private String label;
    private String strName;
    private String value;
    private String strKey;
    private String mode;
    private int type;

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setStrKey(String strKey) {
        this.strKey = strKey;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setType(int type) {
        this.type = type;
    }
}
