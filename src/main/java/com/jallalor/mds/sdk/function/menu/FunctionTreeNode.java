/*
 * A serializable row of the flattened function menu, holding identity, caption, function id
 * (strData), tree depth and expand state. FunctionMenuPresenter and FunctionTreeBuilder read level
 * and expanded to insert and remove rows, and strData to find a function unit or submenu.
 */
package com.jallalor.mds.sdk.function.menu;

import java.io.Serializable;

public class FunctionTreeNode implements Serializable {
    private String id;
    private String strCaption;
    /**
     * Always true for nodes made by createTreeNode.
     */
    private boolean mhasParent = false;
    /**
     * Decides whether a click toggles expansion or launches a function unit.
     */
    private boolean mhasChild = false;
    // 特殊处理，用于获取下一层级功能列表
    private String parent;
    /**
     * The menu's function id, which is looked up both as a function unit id and as a menu key.
     */
    private String strData;
    /**
     * createTreeNode sets this to the same menu ID as id. onItemClick passes it to the analysis
     * presenter as the function id.
     */
    private String strID;

    /**
     * TPMS菜单的二进制文件路径
     */
    private String tpmsBinPath;
    //故障码菜单
    private int functionNumber = 0;
    //记录树形节点层级
    private int level = 0;
    /**
     * 是否展开该节点
     */
    private boolean expanded = false;

    /**
     * strData, strID and tpmsBinPath are not set here; createTreeNode sets them right after
     * construction.
     */
    public FunctionTreeNode(String id, String strCaption, boolean hasParent,
                            boolean hasChild, String strParent, int functionNumber, int level,
                            boolean isExpand) {
        this.id = id;
        this.strCaption = strCaption;
        this.mhasParent = hasParent;
        this.mhasChild = hasChild;
        this.parent = strParent;
        this.functionNumber = functionNumber;
        this.level = level;
        this.expanded = isExpand;
    }

    public int getFunctionNumber() {
        return functionNumber;
    }

    public String getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getParent() {
        return parent;
    }

    public String getStrCaption() {
        return strCaption;
    }

    public String getStrData() {
        return strData;
    }

    public String getStrID() {
        return strID;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isMhasChild() {
        return mhasChild;
    }

    public boolean isMhasParent() {
        return mhasParent;
    }

    /**
     * This only flips the flag; rows are added and removed by the presenter.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setFunctionNumber(int functionNumber) {
        this.functionNumber = functionNumber;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMhasChild(boolean mhasChild) {
        this.mhasChild = mhasChild;
    }

    public void setMhasParent(boolean mhasParent) {
        this.mhasParent = mhasParent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setStrCaption(String strCaption) {
        this.strCaption = strCaption;
    }

    public void setStrData(String strData) {
        this.strData = strData;
    }

    public void setStrID(String strID) {
        this.strID = strID;
    }

    public String getTpmsBinPath() {
        return tpmsBinPath;
    }

    public void setTpmsBinPath(String tpmsBinPath) {
        this.tpmsBinPath = tpmsBinPath;
    }

    @Override
    public String toString() {
        // Debug text listing every field.
        return "MyTreeElement{" +
                "id='" + id + '\'' +
                ", strCaption='" + strCaption + '\'' +
                ", mhasParent=" + mhasParent +
                ", mhasChild=" + mhasChild +
                ", parent='" + parent + '\'' +
                ", strData='" + strData + '\'' +
                ", strID='" + strID + '\'' +
                ", functionNumber=" + functionNumber +
                ", level=" + level +
                ", expanded=" + expanded +
                ", tpmsBinPath='" + tpmsBinPath + '\'' +
                '}';
    }
}
