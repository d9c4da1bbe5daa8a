/*
 * Verification code response holding a result code, a telcode and a check code, all as strings.
 */
package com.jallalor.mds.sdk.httpbean;

public class IdentifyCode {
    private String resultcode;
    private String telcode;
    private String checkcode;

    public String getResultcode() {
        return resultcode;
    }

    public String getTelcode() {
        return telcode;
    }

    public String getCheckcode() {
        return checkcode;
    }
}
