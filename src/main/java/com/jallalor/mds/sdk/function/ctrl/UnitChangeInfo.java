/*
 * Holds a unit and a caption for the default state and for the changed state of a unit switch.
 * Each of the four strings is stored and returned as given. Any string that was never set reads as
 * null, so a reader must check for null before using it.
 */
package com.jallalor.mds.sdk.function.ctrl;

public class UnitChangeInfo implements java.io.Serializable {
    private String unit_default;
    private String unit_changed;

    public void setUnit_default(String unit_default) {
        this.unit_default = unit_default;
    }

    public void setUnit_changed(String unit_changed) {
        this.unit_changed = unit_changed;
    }

    private String caption_default;
    private String caption_changed;

    public String getUnit_default() {
        return unit_default;
    }

    public String getUnit_changed() {
        return unit_changed;
    }

    public String getCaption_default() {
        return caption_default;
    }

    public String getCaption_changed() {
        return caption_changed;
    }

    public void setCaption_default(String caption_default) {
        this.caption_default = caption_default;
    }

    public void setCaption_changed(String caption_changed) {
        this.caption_changed = caption_changed;
    }
}
