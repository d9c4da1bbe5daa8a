/*
 * Mutable holder for one photo slot, not Serializable. The Bitmap, the byte array and the path are
 * set independently, so nothing keeps them describing the same image.
 */
package com.jallalor.mds.sdk.model;

import android.graphics.Bitmap;

/**
 * A photo chosen for upload: its name, its preview, its file path and its JPEG bytes.
 */
public class UploadPhotoInfo {
    private String photoName;
    private Bitmap bitmap;
    /**
     * The array is stored and returned as the same object, so a caller that changes it also
     * changes what this holder hands out later.
     */
    private byte[] imageBytes;
    // "" while the slot is empty, so the upload screen can test it with contains().
    private String bitmapPath = "";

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

    public String getBitmapPath() {
        return bitmapPath;
    }

    public void setBitmapPath(String bitmapPath) {
        this.bitmapPath = bitmapPath;
    }
}
