package com.jallalor.mds.sdk.scan.bean;

/**
 * Description : 调用数据平台接口通用类
 */
public class DsResultCode {

    /**
     * 请求失败
     */
    public static final String ERROR_REQUEST_FAILED = "111000";
    /**
     * 请求数据错误
     */
    public static final String ERROR_REQUEST_DATA_WRONG = "111001";
    /**
     * 响应数据错误
     */
    public static final String ERROR_RESPONSE_DATA_WRONG = "111002";


}
