/*
 * Receives the upload's start, then either the server's query reply or an error message with its
 * result code.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.vin.bean.RspDiagnoseUploadQuery;

/**
 * Callbacks of a report upload.
 */
public interface IUploadReportCallback {

    void startReportUpload();

    void uploadReportFinish(RspDiagnoseUploadQuery data);

    void uploadReportError(String msg, int resultCode);
}
