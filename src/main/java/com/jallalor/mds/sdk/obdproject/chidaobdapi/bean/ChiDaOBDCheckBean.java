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

    public void setStatus(int status) {
        this.status = status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String zt = "";

        public String getZt() {
            return zt;
        }

        public void setZt(String zt) {
            this.zt = zt;
        }
    }
}
