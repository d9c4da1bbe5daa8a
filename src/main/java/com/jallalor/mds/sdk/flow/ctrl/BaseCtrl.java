package com.jallalor.mds.sdk.flow.ctrl;

public class BaseCtrl implements java.io.Serializable {
    protected String ID;
    protected String showId;
    protected int ctrlType;

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public void setCtrlType(int ctrlType) {
        this.ctrlType = ctrlType;
    }

    protected String caption;
    protected String functionID;
    protected String font;

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setFunctionID(String functionID) {
        this.functionID = functionID;
    }

    public void setFont(String font) {
        this.font = font;
    }

    protected String path;

    public void setPath(String path) {
        this.path = path;
    }

    protected int width;
    protected int height;
    protected boolean enable;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
