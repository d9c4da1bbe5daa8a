/*
 * Holds the token request parameters and is serialized whole by Gson into the JSON query
 * parameter. Gson reads the private fields directly, so the JSON keys match the field names.
 */
package com.jallalor.mds.sdk.token;

/**
 * @title 请求token接口的参数实体类
 */
public class RequestTokenParamBean {
    /**
     * 接入方代码
     */
    private String accessName;

    /**
     * 平台
     */
    private String platformCode;

    /**
     * 服务id
     */
    private String serviceId;

    /**
     * 唯一id
     */
    private String randomStr;

    /**
     * metadata
     */
    private String metadata;

    public String getAccessName() {
        return accessName;
    }

    /**
     * Holds already serialized JSON text, not a map, so it appears escaped inside the outer JSON.
     */
    public String getMetadata() {
        return metadata;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public String getRandomStr() {
        return randomStr;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setAccessName(String accessName) {
        this.accessName = accessName;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public void setRandomStr(String randomStr) {
        this.randomStr = randomStr;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
