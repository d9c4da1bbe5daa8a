package com.jallalor.mds.sdk.tpms.tpmsPresenter;

import com.jallalor.mds.sdk.okhttp.request.BaseHttpRespond;

/**
 * Reply to the upload of TPMS sensor write records; result "10000" means they were taken.
 */
public class UploadTpmsWriteRecordRespond extends BaseHttpRespond {
}
