/*
 * Serializable record of an ECU's address, file type, section and type, all kept as strings. Each
 * field stays null until its setter runs, and being Serializable lets the record travel in an
 * Intent or Bundle.
 */
package com.jallalor.mds.sdk.xml.model;

public class BrushAndWriteEcuInfo implements java.io.Serializable {
    private String address;
    private String fileType;
    private String section;
    private String type;

    public String getAddress() {
        return address;
    }

    public String getFileType() {
        return fileType;
    }

    public String getSection() {
        return section;
    }

    public String getType() {
        return type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setType(String type) {
        this.type = type;
    }
}
