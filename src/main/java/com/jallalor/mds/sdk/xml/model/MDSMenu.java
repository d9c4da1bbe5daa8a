/*
 * A node of a menu tree. Each MDSMenu carries an ID, caption, function, permission, clearDtcNumber
 * and a list of child menus, so a whole menu is reached from one root; Main holds such a root as
 * mainMenu. FunctionList keeps menus in mapMenu, keyed by string. tpmsBleedOff, tpmsButton and
 * reloadVci have setters but no getters here.
 */
package com.jallalor.mds.sdk.xml.model;

import java.util.List;

public class MDSMenu implements java.io.Serializable {
    private String ID;
    private String caption;
    private String function;
    private String tpmsBinPath;
    private String tpmsBleedOff;
    /**
     * Integer rather than int, so a menu without a permission reads back null, and unboxing that
     * null into an int throws NullPointerException.
     */
    private Integer permission;
    /**
     * Also an Integer, with the same null behaviour as permission.
     */
    private Integer clearDtcNumber;
    private List<MDSMenu> vectorChildren;
    private String tpmsButton;
    private String reloadVci;

    public List<MDSMenu> getVectorChildren() {
        return vectorChildren;
    }

    public String getID() {
        return ID;
    }

    public String getTpmsBinPath() {
        return tpmsBinPath;
    }

    public String getCaption() {
        return caption;
    }

    public Integer getPermission() {
        return permission;
    }

    public String getFunction() {
        return function;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setTpmsBinPath(String tpmsBinPath) {
        this.tpmsBinPath = tpmsBinPath;
    }

    public void setTpmsBleedOff(String tpmsBleedOff) {
        this.tpmsBleedOff = tpmsBleedOff;
    }

    public void setPermission(Integer permission) {
        this.permission = permission;
    }

    public void setClearDtcNumber(Integer clearDtcNumber) {
        this.clearDtcNumber = clearDtcNumber;
    }

    /**
     * The setter's name differs from getVectorChildren, but both use the same field. The list is
     * stored as given, not copied.
     */
    public void setChildrenList(List<MDSMenu> childrenList) {
        this.vectorChildren = childrenList;
    }

    public void setTpmsButton(String tpmsButton) {
        this.tpmsButton = tpmsButton;
    }

    public void setReloadVci(String reloadVci) {
        this.reloadVci = reloadVci;
    }

    public Integer getClearDtcNumber() {
        return clearDtcNumber;
    }
}
