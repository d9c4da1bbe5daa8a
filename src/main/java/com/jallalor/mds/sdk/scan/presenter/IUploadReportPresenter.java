/*
 * Starts a report upload either from a scan result object or from report data given as a string.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.scan.bean.ScanResult;

/**
 * Uploads a scan report.
 */
public interface IUploadReportPresenter {

    void uploadReport(ScanResult scanResult);

    void uploadReport(String reportData);
}
