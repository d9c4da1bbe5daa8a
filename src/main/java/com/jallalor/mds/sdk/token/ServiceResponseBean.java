/*
 * Only the raw data string is kept; turning it into a token is left to the caller.
 */
package com.jallalor.mds.sdk.token;

/**
 * Answer of the token service: data holds the token as JSON text.
 */
public class ServiceResponseBean {
    private String data;

    public String getData() {
        return data;
    }
}
