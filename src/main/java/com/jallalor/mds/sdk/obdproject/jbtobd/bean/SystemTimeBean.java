/*
 * Adds the server time as a raw string to BaseHttpRespond. The string is not parsed here and may
 * be null.
 */
package com.jallalor.mds.sdk.obdproject.jbtobd.bean;

import com.jallalor.mds.sdk.okhttp.request.BaseHttpRespond;

/**
 * Reply to the system time query; data is the server time as sent.
 */
public class SystemTimeBean extends BaseHttpRespond {
    private String data;

    public String getData() {
        return data;
    }
}
