/*
 * Holds the user name from a login reply; it is empty by default.
 */
package com.jallalor.mds.sdk.obdproject.jbtobd.bean;

/**
 * User data returned by the OBD login.
 */
public class OBDLoginBean {
    private String userName = "";

    public String getUserName() {
        return userName;
    }
}
