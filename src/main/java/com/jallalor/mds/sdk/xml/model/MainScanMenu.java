/*
 * One entry of the list that FunctionList keeps as mainScanMenuList, with id, caption, captionId,
 * menuId, function, hjgFlag and sid as plain strings. Every field except captionId has a getter.
 * Nothing is parsed or checked, so an unset field reads back null.
 */
package com.jallalor.mds.sdk.xml.model;

public class MainScanMenu implements java.io.Serializable {
    private String id;
    private String caption;
    private String captionId;
    /**
     * menuId and function are stored as plain strings, and this class does not link them to any
     * MDSMenu or StepSequence.
     */
    private String menuId;
    private String function;
    private String hjgFlag;
    private String sid;

    public String getHjgFlag() {
        return hjgFlag;
    }

    public String getFunction() {
        return function;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getCaption() {
        return caption;
    }

    public String getId() {
        return id;
    }

    public String getSid() {
        return sid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCaptionId(String captionId) {
        this.captionId = captionId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setHjgFlag(String hjgFlag) {
        this.hjgFlag = hjgFlag;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
