package com.jallalor.mds.sdk.protocol;

public class JsonData {
    private String function;
    private String data;

    public String getFunction() {
        return function;
    }

    public String getData() {
        return data;
    }
}
