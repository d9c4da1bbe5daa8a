/*
 * Serializable option of a combo box: the stored value, the caption shown and whether the option
 * is selected, which stays false until setSelected(true).
 */
package com.jallalor.mds.sdk.xml.model;

public class ComboBoxItem implements java.io.Serializable {
    private String value;
    private String caption;
    private boolean selected;

    public String getValue() {
        return value;
    }

    public String getCaption() {
        return caption;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
