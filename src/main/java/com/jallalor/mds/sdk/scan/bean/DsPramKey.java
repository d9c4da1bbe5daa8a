/*
 * Holds the parameter field names sent to and read from the data platform interface. The exact
 * strings matter, including case, as the mix of regdate and createTime shows.
 */
package com.jallalor.mds.sdk.scan.bean;

/**
 * Description : 数据平台接口参数字段kay
 */
public class DsPramKey {

    public static final String VIN = "vin";
    public static final String UP_ID = "upid";
    public static final String BRAND_ID = "brandid";
    public static final String FAMILY_ID = "familyid";
    public static final String AUTO_HOME_ID = "autohomeid";
    public static final String MILES = "miles";
    public static final String REG_DATE = "regdate";
    public static final String PROVINCE = "province";
    public static final String CITY = "city";

    public static final String DS_PLATFORM_INFO = "info";
    public static final String DS_PLATFORM_TICKET = "ticket";
    public static final String DS_PLATFORM_METHOD = "method";
    public static final String DS_PLATFORM_TYPE = "type";
    public static final String DS_PLATFORM_PARAM = "param";
    /**
     * These camelCase values differ from the all-lowercase ones above. Keep each spelling exactly.
     */
    public static final String DS_PLATFORM_CREATE_TIME = "createTime";
    public static final String DS_PLATFORM_ORDER_NO = "orderNo";
    /**
     * Holds the same string as VIN, so either constant produces the same field name.
     */
    public static final String DS_PLATFORM_VIN = "vin";
    public static final String DS_PLATFORM_UMENG_TOKEN = "umengToken";
    public static final String DS_PLATFORM_DATE = "date";
    public static final String DS_PLATFORM_MONTH = "month";
    public static final String DS_PLATFORM_YEAR = "year";
    public static final String REPORT_NUM = "reportNum";
}
