/*
 * One call with no arguments starts the DTC read; it returns nothing, so any result comes back by
 * other means.
 */
package com.jallalor.mds.sdk.scan.presenter;

/**
 * Reads the DTCs of the current system on leaving it.
 */
public interface IExitAndReadDtcPresenter {

    void readDtc();
}
