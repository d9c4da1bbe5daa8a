/*
 * Groups string constants used as keys. A value stored under one constant can only be read back
 * with the same string, so changing a constant's value breaks any reader still using the old one.
 */
package com.jallalor.mds.sdk.scan.bean;

/**
 * Description : 意图key
 */
public class DsIntentKey {

    public static final String VIN = "vin";
    public static final String VEHICLE_NUM = "vehicle_num";
    public static final String OBD_ACTIVATE_FUNCTION_PATH = "obd_activate_function_path";

    public static final String ACTIVATE_PATH_LIST_INFO = "activate_path_list_info";

    /**
     * Values mix styles (incomeInfo, route_menu, PAY_CREATE_INFO) and matching is case-sensitive.
     * Use the constant rather than retyping its value.
     */
    public static final String INCOMEINFO="incomeInfo";

    public static final String DS_ROUTE_MENU="route_menu";
    public static final String DS_REPORT_URL="ds_report_url";
    public static final String DS_REPORT_SN="ds_report_sn";
    public static final String DS_REPORT_ONLY_SHOW = "ds_report_only_show";
    public static final String DS_REPORT_INFO = "ds_report_info";
    /**
     * The value does not follow the constant's name: create_time and order_no lack the ds_report
     * prefix, so searching by value finds only those literals.
     */
    public static final String DS_REPORT_CREATE_TIME = "create_time";
    public static final String DS_REPORT_ORDER_NO = "order_no";
    public static final String DS_PAY_QR_CODE_LIST = "ds_pay_qr_code_list";
    /**
     * The two constants after this one share its prefix, but their values are plain upper-case
     * words rather than snake_case key names like most others here.
     */
    public static final String DS_OBD_ENTRANCE = "ENTRANCE";
    public static final String DS_OBD_ENTRANCE_MAIN = "MAIN";
    public static final String DS_OBD_ENTRANCE_REPORT = "REPORT";
    /**
     * 扫描类型
     */
    public static final String SCAN_TYPE = "scan_type";

    public static final String PASSPORT_INFO = "passport_info";
    public static final String DATE_PICKER = "date_picker";

    public static final String PAY_CREATE_INFO ="PAY_CREATE_INFO";

    public static final String DS_OBD_IS_EMISSION_CHECK = "is_emission_check";

    public static final String BUILD_CONFIG_OBD_APP = "build_config_obd_app";

    public static final String DS_BASE_DIAGNOSIS_PROGRAM_PATH = "base_diagnosis_program_path";

    public static final String JOIN_MEMBER_DIALOG_TYPE = "join_member_dialog_type";
}
