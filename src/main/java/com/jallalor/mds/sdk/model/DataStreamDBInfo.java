/*
 * Holds a data stream's id, caption and value bounds, serializable; the caption can be set but not
 * read here.
 */
package com.jallalor.mds.sdk.model;

public class DataStreamDBInfo implements java.io.Serializable {
    /**
     * Boxed, so the bounds and id stay null until set, and unboxing an unset value throws
     * NullPointerException.
     */
    private Double maxValue;
    private Double minValue;
    private Integer id;

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public Double getMinValue() {
        return minValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public Integer getId() {
        return id;
    }

    private String caption;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
