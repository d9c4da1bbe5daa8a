/*
 * Base of every control model in this package. It holds the fields all controls share, such as id,
 * type, size, caption, font, path and enabled state. It is Serializable, so every subclass is too.
 */
package com.jallalor.mds.sdk.function.ctrl;

public class DataStreamCallback implements java.io.Serializable {
    protected int width;
    protected int ctrlType;
    /**
     * ID is set through setID and read through getID; showId, declared below, is a separate value
     * with no getter in this class.
     */
    protected String ID;
    /**
     * A new control reads as disabled, because enable starts at false until setEnable is called.
     */
    protected boolean enable;

    public int getCtrlType() {
        return ctrlType;
    }

    public String getID() {
        return ID;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean getEnable() {
        return enable;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Protected so subclasses can read it; UnitChangeCtrl adds the getter that this class does not
     * have.
     */
    protected String showId;

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public void setCtrlType(int ctrlType) {
        this.ctrlType = ctrlType;
    }

    protected String functionID;
    protected String font;
    protected String caption;

    public String getFunctionID() {
        return functionID;
    }

    public String getCaption() {
        return caption;
    }

    public void setFunctionID(String functionID) {
        this.functionID = functionID;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * The base class only lets callers set path; ImageCtrl adds the getter.
     */
    protected String path;

    public void setPath(String path) {
        this.path = path;
    }

    protected int height;

    public void setHeight(int height) {
        this.height = height;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
