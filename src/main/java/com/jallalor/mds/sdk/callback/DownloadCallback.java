/*
 * Every method has an empty default body, so an implementing screen overrides only the events it
 * handles and the rest do nothing.
 */
package com.jallalor.mds.sdk.callback;

import com.jallalor.mds.sdk.httpbean.DownloadVinDbData;
import com.jallalor.mds.sdk.httpbean.VehicleData;

/**
 * What the download dialogs report back: DownloadDialog (VIN library) and VehicleDownloadDialog
 * (vehicle resources). Each screen takes only the events it needs.
 */
public interface DownloadCallback {

    // DownloadDialog: the user cancelled.
    default void onDownloadCancel() {
    }

    // DownloadDialog: the VIN library is downloaded, with its new version and lifecycle.
    default void onVinDbDownloaded(DownloadVinDbData data) {
    }

    // VehicleDownloadDialog: cancelled before a downloaded record was found.
    default void cancelDownload() {
    }

    // VehicleDownloadDialog: the vehicle's files at this list position were deleted.
    default void onDeleteSuccess(int index) {
    }

    // VehicleDownloadDialog: the vehicle is downloaded, with its new version.
    default void onDownloadFinish(VehicleData vehicle) {
    }

    /**
     * Reports download progress; the interface sets no range for the value, so the caller and the
     * screen must agree on one.
     */
    default void onDownloadProgress(int progress) {
    }

    // The VCI device type the download is meant for changed.
    default void onDeviceTypeChanged(int deviceType) {
    }
}
