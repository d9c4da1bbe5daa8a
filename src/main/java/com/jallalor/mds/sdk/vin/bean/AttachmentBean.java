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

    public void setSystemIdAttachmentFunctionId(String systemIdAttachmentFunctionId) {
        this.systemIdAttachmentFunctionId = systemIdAttachmentFunctionId;
    }

    public String getSystemIdAttachmentItemId() {
        return systemIdAttachmentItemId;
    }

    public void setSystemIdAttachmentItemId(String systemIdAttachmentItemId) {
        this.systemIdAttachmentItemId = systemIdAttachmentItemId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDefaultVin() {
        return defaultVin;
    }

    public void setDefaultVin(String defaultVin) {
        this.defaultVin = defaultVin;
    }

}
