/*
 * Response to a first-use registration: a result string and a VciRegisterInfo.
 */
package com.jallalor.mds.sdk.httpbean;

public class VciFirstUseRegisterResponse {
    private String result;
    private VciRegisterInfo data;

    public String getResult() {
        return result;
    }

    public VciRegisterInfo getData() {
        return data;
    }
}
