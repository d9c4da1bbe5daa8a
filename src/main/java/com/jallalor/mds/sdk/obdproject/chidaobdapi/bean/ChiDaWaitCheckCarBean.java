/*
 * Waiting-vehicle reply exposing only a status and an error message; an absent status reads as 0.
 */
package com.jallalor.mds.sdk.obdproject.chidaobdapi.bean;

/**
 * Reply to the waiting-vehicle query; status 200 means success.
 */
public class ChiDaWaitCheckCarBean {
    private int status;
    private String errorMessage = "";

    public int getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
