/*
 * Holds the array reference as given, and getData returns that same array, not a copy, or null
 * until set.
 */
package com.jallalor.mds.sdk.model;

/**
 * Receives the bytes the protocol library returns from a call.
 */
public class ByteArray implements java.io.Serializable {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
