/*
 * Serializable pairing of a caption with a function string for clearing DTCs; id can be set but
 * has no getter in this class.
 */
package com.jallalor.mds.sdk.xml.model;

public class ClearDtcFunctionBean implements java.io.Serializable {
    private String id;
    private String caption;
    private String function;

    public String getCaption() {
        return caption;
    }

    public String getFunction() {
        return function;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setFunction(String function) {
        this.function = function;
    }
}
