/*
 * Upload reply with a status, an error message and a nested DataBean. data has no default and may
 * be null, so check getData() before calling getZt().
 */
package com.jallalor.mds.sdk.obdproject.chidaobdapi.bean;

/**
 * Reply to an OBD data upload; status 200 means success, data.zt is the check status.
 */
public class ChiDaOBDCheckBean {
    private int status;
    private String errorMessage = "";
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Nested payload whose zt defaults to an empty string.
     */
    public static class DataBean {
        private String zt = "";

        public String getZt() {
            return zt;
        }
    }
}
