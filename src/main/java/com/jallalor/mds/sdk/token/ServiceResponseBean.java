package com.jallalor.mds.sdk.token;

/**
 * Answer of the token service: data holds the token as JSON text.
 */
public class ServiceResponseBean {
    private String code;
    private String message;
    private String data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
