/*
 * An implementation must supply onProgress, onSuccess and onFailed. The two data callbacks have
 * defaults.
 */
package com.jallalor.mds.sdk.ymodem;

/**
 * Events of a YModem transfer. The bytes to send reach onSendData, which by default hands them to
 * onDataReady; a listener implements one of the two.
 */
public interface YModemListener {

    /** Blocks sent so far out of all the file's blocks. */
    void onProgress(int progress, int max);

    /**
     * Empty by default, so a listener that overrides neither data method drops every packet.
     */
    default void onDataReady(byte[] data) {
    }

    default void onSendData(byte[] data) {
        onDataReady(data);
    }

    void onSuccess();

    void onFailed(String error);
}
