/*
 * Mutable description of one chart drawn by WaveFormThread: pixel geometry, axis steps and unit
 * labels, the growing list of received values, and two drawing cursors. The thread appends each
 * matching point to values and draws the segment from scrollOffset to drawPosition. It then moves
 * scrollOffset up to drawPosition and advances drawPosition by one, resetting both when the x axis
 * fills.
 */
package com.jallalor.mds.sdk.waveform;

import java.util.List;

public class WaveFormItem {
    private String title;
    private int width;              //View全宽
    private int height;
    private int originX;          //坐标原点X像素
    private int originY;          //坐标原点Y像素
    private String xUnit;           //X轴单位名称
    private String yUnit;           //Y轴单位名称
    /**
     * Truncated to int before use, so x labels read (int)xStep times the tick count plus the sweep
     * start.
     */
    private float xStep;
    /**
     * Value per 5-pixel y tick: a value v is drawn at originY - v*5/yStep, so with yStep 2 a value
     * of 10 sits 25 pixels above the axis.
     */
    private float yStep;
    /**
     * Each slot is 10 pixels wide, so slot n is at x = originX + n*10.
     */
    private int drawPosition;     //当前绘制位置（索引）
    /**
     * Kept by reference; the drawing thread appends to this list, so it must be a mutable list
     * before points arrive.
     */
    private List<Float> values;
    private int scrollOffset;     //绘制偏移

    private String dataStreamId;    //数据流的ID

    public String getYUnit() {
        return yUnit;
    }

    public void setYUnit(String yUnit) {
        this.yUnit = yUnit;
    }

    public void setHighlighted(boolean highlighted) {
    }

    public List<Float> getValues() {
        return values;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Null becomes "" so the drawing thread can call equals on the result without a null check.
     */
    public String getDataStreamId() {
        return dataStreamId == null ? "" : dataStreamId;
    }

    public void setDataStreamId(String dataStreamId) {
        this.dataStreamId = dataStreamId;
    }

    public WaveFormItem() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getDrawPosition() {
        return drawPosition;
    }

    public void setDrawPosition(int drawPosition) {
        this.drawPosition = drawPosition;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public float getXStep() {
        return xStep;
    }

    public void setXStep(float xStep) {
        this.xStep = xStep;
    }

    public int getOriginX() {
        return originX;
    }

    public void setOriginX(int originX) {
        this.originX = originX;
    }

    public String getXUnit() {
        return xUnit;
    }

    public void setXUnit(String xUnit) {
        this.xUnit = xUnit;
    }

    public float getYStep() {
        return yStep;
    }

    public void setYStep(float yStep) {
        this.yStep = yStep;
    }

    public void setOriginY(int originY) {
        this.originY = originY;
    }

    public void setValues(List<Float> values) {
        this.values = values;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOriginY() {

        return originY;
    }

}
