/*
 * Receives either the parsed OBD vehicle menu or a failure message once menu formatting ends.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.xml.model.VehicleMenu;

/**
 * Outcome of reading the OBD scan menu.
 */
public interface IDsObdScanFormatMenuCallback {

    void formatMenuSuccess(VehicleMenu vehicleMenu);

    void formatMenuFailure(String message);
}
