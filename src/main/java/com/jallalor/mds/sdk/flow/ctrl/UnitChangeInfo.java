package com.jallalor.mds.sdk.flow.ctrl;

public class UnitChangeInfo implements java.io.Serializable {
    private String unit_default;
    private String caption_default;
    private String unit_changed;
    private String caption_changed;

    public void setUnit_default(String unit_default) {
        this.unit_default = unit_default;
    }

    public void setCaption_default(String caption_default) {
        this.caption_default = caption_default;
    }

    public void setUnit_changed(String unit_changed) {
        this.unit_changed = unit_changed;
    }

    public void setCaption_changed(String caption_changed) {
        this.caption_changed = caption_changed;
    }
}
