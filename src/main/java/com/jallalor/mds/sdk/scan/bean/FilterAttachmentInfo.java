/*
 * Attachment value holding a version string to compare and a model number, both with get and set.
 */
package com.jallalor.mds.sdk.scan.bean;

/**
 * An attachment value read as JSON: the version to compare and the model number.
 */
public class FilterAttachmentInfo {

    private String version;

    private String modelNum;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getModelNum() {
        return modelNum;
    }

    public void setModelNum(String modelNum) {
        this.modelNum = modelNum;
    }

}
