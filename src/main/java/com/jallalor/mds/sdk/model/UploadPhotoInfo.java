package com.jallalor.mds.sdk.model;

public class UploadPhotoInfo implements java.io.Serializable {
    private String bitmap;
    private String photoName;
    private String imageBytes;

    public String getBitmap() {
        return bitmap;
    }

    public String getPhotoName() {
        return photoName;
    }

    public String getImageBytes() {
        return imageBytes;
    }
}
