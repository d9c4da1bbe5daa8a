/*
 * Holds one DataStream item's display fields as raw strings: caption, unit, maxValue, minValue,
 * usUnit, showNum and saveCsv. Nothing is parsed here, so a caller that compares values against
 * the limits must parse them and handle null. The ID can be set and read back. The attached
 * DataStreamParam has a setter but no getter in this class. DataStreamGroup holds these items in a
 * map.
 */
package com.jallalor.mds.sdk.xml.model;

public class DataStream implements java.io.Serializable {
    private String ID;
    private String caption;
    private String unit;
    /**
     * maxValue and minValue stay strings and read back null until they are set.
     */
    private String maxValue;
    private String minValue;
    private String usUnit;
    private String showNum;
    private String saveCsv;
    /**
     * Write-only in this class, because no getter returns it.
     */
    private DataStreamParam objDataStreamParam;

    public String getCaption() {
        return caption;
    }

    public String getUnit() {
        return unit;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public String getMinValue() {
        return minValue;
    }

    public String getShowNum() {
        return showNum;
    }

    public String getUsUnit() {
        return usUnit;
    }

    public String getSaveCsv() {
        return saveCsv;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public void setUsUnit(String usUnit) {
        this.usUnit = usUnit;
    }

    public void setShowNum(String showNum) {
        this.showNum = showNum;
    }

    public void setSaveCsv(String saveCsv) {
        this.saveCsv = saveCsv;
    }

    public void setObjDataStreamParam(DataStreamParam objDataStreamParam) {
        this.objDataStreamParam = objDataStreamParam;
    }

    public String getID() {
        return ID;
    }
}
