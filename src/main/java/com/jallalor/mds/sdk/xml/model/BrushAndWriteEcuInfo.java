package com.jallalor.mds.sdk.xml.model;

public class BrushAndWriteEcuInfo implements java.io.Serializable {
    private String address;
    private String fileType;
    private String section;
    private int type;

    public String getAddress() {
        return address;
    }

    public String getFileType() {
        return fileType;
    }

    public String getSection() {
        return section;
    }

    public int getType() {
        return type;
    }
}
