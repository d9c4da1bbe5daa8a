/*
 * Base reply carrying a code and a message, both defaulting to empty strings. Subclasses add their
 * payload beside these two fields.
 */
package com.jallalor.mds.sdk.obdproject.anche.bean;

/**
 * Common reply of the inspection-line server: code "1" means success, message explains a failure.
 */
public class AnCheBaseBean {
    private String code = "";
    private String message = "";

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
