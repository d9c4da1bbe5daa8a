package com.jallalor.mds.sdk.model;

import android.graphics.Bitmap;

/**
 * A photo chosen for upload: its name, its preview and its JPEG bytes.
 */
public class UploadPhotoInfo {
    private String photoName;
    private Bitmap bitmap;
    private byte[] imageBytes;

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }
}
