/*
 * Nine status constants, with ordinals 0 to 8 following their declaration order.
 */
package com.jallalor.mds.sdk.detector;

public enum  VciStatus {
    VCI_NO_CONNETCION,
    VCI_DISCONNECTED,      //未连接
    VCI_CONNECTED,         //设备已连接
    VCI_ILLEGAL,           //设备不合法
    UNABLE_IDENTIFY_VEHICLE,
    ACTIVE_ECU_FAILURE,
    IS_DETECTING,
    NOT_STARTED_OR_FINISHED,
    NO_DATA_STREAM
}
