/*
 * Login reply holding an int status and an error message. status defaults to 0, so a reply without
 * one does not read as 200.
 */
package com.jallalor.mds.sdk.obdproject.chidaobdapi.bean;

/**
 * Reply to the login; status 200 means success.
 */
public class ChiDaLoginBean {
    private int status;
    private String errorMessage = "";

    public int getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
