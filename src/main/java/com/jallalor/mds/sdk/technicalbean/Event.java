/*
 * Labels which choice was confirmed, so one receiver can tell MessageEvent and StoreMessage
 * payloads apart.
 */
package com.jallalor.mds.sdk.technicalbean;

/**
 * What a choice screen confirmed; sent with MessageEvent and StoreMessage.
 */
public enum Event {
    BRAND_KIND_CONFIRM,
    SERVER_KIND_CONFIRM,
    STORE_BRAND_KIND_CONFIRM,
    STORE_SERVER_AREA_CONFIRM,
    STORE_SERVER_WAY_CONFIRM
}
