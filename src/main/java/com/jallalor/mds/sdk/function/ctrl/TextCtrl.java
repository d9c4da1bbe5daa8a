/*
 * Text input control with a maximum length, a style value and a default text, all read through
 * getters.
 */
package com.jallalor.mds.sdk.function.ctrl;

public class TextCtrl extends DataStreamCallback {
    private int maxLength;
    /**
     * nStyles has a getter but no setter in this class, and its default value is 0.
     */
    private int nStyles;
    private String defaultValue;

    public int getMaxLength() {
        return maxLength;
    }

    public int getnStyles() {
        return nStyles;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

}
