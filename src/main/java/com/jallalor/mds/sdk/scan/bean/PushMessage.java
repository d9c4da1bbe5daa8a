/*
 * Holds one pushed message: its serial, an integer type and the payload as a raw JSON string. The
 * constants below give the type codes 0 to 7, but nothing here checks pushInfoType against them,
 * since the setter accepts any int.
 */
package com.jallalor.mds.sdk.scan.bean;

public class PushMessage {

    private String pushInfoSn;

    private int pushInfoType;

    private String json;

    /**
     * Codes 0 to 7 are all distinct, so a switch on getPushInfoType can branch on each one
     * separately.
     */
    public static final int TOKEN_CONFIRM_INFO_TYPE = 0;

    public static final int HEART_BEAT_INFO_TYPE = 1;

    public static final int STRATEGY_PUSH_INFO_TYPE = 2;

    public static final int CLIENT_UPGRADE_INFO = 3;

    public static final int DIAGNOSE_RESOURCE_UPDATE_INFO_TYPE = 4;

    public static final int UPGRADE_STRATEGY_INFO_TYPE = 5;

    public static final int UPGRADE_VIN_DB_UPDATE_TYPE = 6;

    public static final int UPGRADE_VCI_DB_UPDATE_TYPE = 7;

    public String getJson() {
        return json;
    }

    public String getPushInfoSn() {
        return pushInfoSn;
    }

    public int getPushInfoType() {
        return pushInfoType;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setPushInfoSn(String pushInfoSn) {
        this.pushInfoSn = pushInfoSn;
    }

    public void setPushInfoType(int pushInfoType) {
        this.pushInfoType = pushInfoType;
    }
}
