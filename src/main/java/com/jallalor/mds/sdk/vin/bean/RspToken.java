/*
 * Token response with desc, data, timestamp, resultCode and randStr fields, which replaces
 * BaseRsp's success test with its own.
 */
package com.jallalor.mds.sdk.vin.bean;

public class RspToken extends BaseRsp {

    private String desc;

    private String data;

    private long timestamp;

    private String resultCode;

    private String randStr;

    public String getData() {
        return data;
    }

    public String getDesc() {
        return desc;
    }

    public String getRandStr() {
        return randStr;
    }

    public String getResultCode() {
        return resultCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setRandStr(String randStr) {
        this.randStr = randStr;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Success depends on data alone: any non-null data, even an empty string, counts as success
     * whatever resultCode or desc hold, and null data is a failure.
     */
    @Override
    public boolean isSuccess() {
        return data != null;
    }
}
