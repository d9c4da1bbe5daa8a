/*
 * Outer envelope of an upload. Its single data field holds the per-vehicle result and stays null
 * until setData is called.
 */
package com.jallalor.mds.sdk.obdproject.anche.bean;

/**
 * Wraps the uploaded OBD result as {"data": {...}}.
 */
public class AnCheUploadDataBean {
    private AnCheUploadOBDInforBean data;

    public void setData(AnCheUploadOBDInforBean data) {
        this.data = data;
    }
}
