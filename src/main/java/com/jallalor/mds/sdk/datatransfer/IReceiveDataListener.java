/*
 * Implementers must read only the first length bytes of data.
 */
package com.jallalor.mds.sdk.datatransfer;

/**
 * Receives the bytes read from the VCI link: data holds length valid bytes.
 */
public interface IReceiveDataListener {

    void receiveData(byte[] data, int length);
}
