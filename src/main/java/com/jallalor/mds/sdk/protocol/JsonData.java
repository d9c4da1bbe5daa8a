/*
 * data is an untyped Object, so its shape depends on the function name it comes with.
 */
package com.jallalor.mds.sdk.protocol;

/**
 * A json_data result: the function it is for and that function's data object.
 */
public class JsonData {
    private String function;
    private Object data;

    public String getFunction() {
        return function;
    }

    public Object getData() {
        return data;
    }
}
