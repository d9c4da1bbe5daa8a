/*
 * The view side of the vehicle list request: it supplies a Dialog and takes back an int result
 * code with the VehicleData list.
 */
package com.jallalor.mds.sdk.view;

import android.app.Dialog;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.httpbean.VehicleData;

import java.util.List;

/**
 * Receives the vehicle list fetched from the server.
 */
public interface ProgressView extends BaseView {

    Dialog getHttpRequestProgress();

    void getNetVehicleDataResult(int resultCode, List<VehicleData> data);
}
