/*
 * Serializable record of string fields (a caption, a split, two values each with its own unit, an
 * ID, a rate and a changed unit) plus a reference to a SlideView, all set and read through plain
 * accessors.
 */
package com.jallalor.mds.sdk.model;

import com.jallalor.mds.sdk.view.listview.SlideView;

public class MaintencePeriod implements java.io.Serializable {
    /**
     * Every value is kept as a String, so nothing here parses or checks numbers or units, and a
     * field never set stays null.
     */
    private String caption;
    private String split;
    private String unitFirst;
    private String unitSecond;
    private String valueFirst;
    private String valueSecond;
    /**
     * This field is not transient, so Java serialization of an instance also serializes the
     * SlideView whenever it is non-null.
     */
    private SlideView slideView;
    private String ID;
    private String rate;
    private String changedUnit;

    public SlideView getSlideView() {
        return slideView;
    }

    public String getValueFirst() {
        return valueFirst;
    }

    public String getSplit() {
        return split;
    }

    public String getValueSecond() {
        return valueSecond;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setSplit(String split) {
        this.split = split;
    }

    public void setUnitFirst(String unitFirst) {
        this.unitFirst = unitFirst;
    }

    public void setUnitSecond(String unitSecond) {
        this.unitSecond = unitSecond;
    }

    public void setValueFirst(String valueFirst) {
        this.valueFirst = valueFirst;
    }

    public void setValueSecond(String valueSecond) {
        this.valueSecond = valueSecond;
    }

    public void setSlideView(SlideView slideView) {
        this.slideView = slideView;
    }

    public String getCaption() {
        return caption;
    }

    public String getUnitFirst() {
        return unitFirst;
    }

    public String getUnitSecond() {
        return unitSecond;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setChangedUnit(String changedUnit) {
        this.changedUnit = changedUnit;
    }

    public String getID() {
        return ID;
    }
}
