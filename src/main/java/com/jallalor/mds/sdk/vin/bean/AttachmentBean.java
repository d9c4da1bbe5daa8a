/*
 * Has no setters, so its four strings are filled by JSON deserialization, and a key absent from
 * the JSON leaves its field null.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * An attachment condition of a function path (JSON): the system item to read and the value it must have.
 */
public class AttachmentBean {

    private String systemIdAttachmentFunctionId;

    private String systemIdAttachmentItemId;

    private String value;

    private String defaultVin;

    public String getSystemIdAttachmentFunctionId() {
        return systemIdAttachmentFunctionId;
    }

    public String getSystemIdAttachmentItemId() {
        return systemIdAttachmentItemId;
    }

    public String getValue() {
        return value;
    }

    public String getDefaultVin() {
        return defaultVin;
    }

}
