/*
 * Keeps the fixed customer number in one place so every request reads the same value.
 */
package com.jallalor.mds.sdk.qd.utils;

public class QdConstants {

    // the customer number this app sends with every request
    public static final String CUSTOMER_NO = "0180251";
}
