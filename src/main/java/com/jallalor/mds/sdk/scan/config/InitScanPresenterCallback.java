/*
 * Receives the presenter's final outcome: either a confirmed init or an error code.
 */
package com.jallalor.mds.sdk.scan.config;

public interface InitScanPresenterCallback {
    void initFinish();
    void initError(String errorCode);
}
