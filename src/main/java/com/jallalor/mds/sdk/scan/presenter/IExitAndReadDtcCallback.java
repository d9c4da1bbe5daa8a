/*
 * Receives the DTCs read on exit as a list of Parcelable items that can go into an Android bundle,
 * or a bare failure signal.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Outcome of reading the DTCs on leaving a system.
 */
public interface IExitAndReadDtcCallback {

    void ReadDtcFinish(ArrayList<? extends Parcelable> result);

    void ReadDtcFailed();
}
