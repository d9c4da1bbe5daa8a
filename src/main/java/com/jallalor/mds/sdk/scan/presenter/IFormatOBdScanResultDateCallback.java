/*
 * Signals that OBD scan result formatting is done, and whether any data stream was found.
 */
package com.jallalor.mds.sdk.scan.presenter;

/**
 * End of formatting OBD scan results.
 */
public interface IFormatOBdScanResultDateCallback {

    void FormatOBdScanResultFinish(boolean haveDataStream);
}
