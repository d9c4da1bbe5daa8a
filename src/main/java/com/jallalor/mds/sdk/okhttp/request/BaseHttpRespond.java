/*
 * Holds the common fields of a server reply: a message, a result string and two result-code fields
 * spelled differently, each with a getter and a setter. The fields are protected, so subclasses
 * can read them directly.
 */
package com.jallalor.mds.sdk.okhttp.request;

public class BaseHttpRespond {
    /**
     * resultcode and result_code are independent fields, and setting one leaves the other
     * unchanged.
     */
    protected String resultcode;
    protected String message;
    protected String result;
    protected String result_code;

    public String getMessage() {
        return message;
    }

    public String getResult() {
        return result;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getResultcode() {
        return resultcode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public void setResultcode(String resultcode) {
        this.resultcode = resultcode;
    }

}
