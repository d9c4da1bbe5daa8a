/*
 * One ECU information entry. Its strCaption, showNum and nID can be read back, while groupId and
 * the attached DataStreamParam can only be set. EcuInformationGroup maps string keys to these
 * entries.
 */
package com.jallalor.mds.sdk.xml.model;

public class EcuInfo implements java.io.Serializable {
    private String groupId;
    private String nID;
    private String strCaption;
    private String showNum;
    /**
     * The same parameter type that DataStream uses, and write-only here.
     */
    private DataStreamParam objEcuInfoParam;

    public String getStrCaption() {
        return strCaption;
    }

    public String getShowNum() {
        return showNum;
    }

    public String getnID() {
        return nID;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setnID(String nID) {
        this.nID = nID;
    }

    public void setStrCaption(String strCaption) {
        this.strCaption = strCaption;
    }

    public void setShowNum(String showNum) {
        this.showNum = showNum;
    }

    public void setObjEcuInfoParam(DataStreamParam objEcuInfoParam) {
        this.objEcuInfoParam = objEcuInfoParam;
    }
}
