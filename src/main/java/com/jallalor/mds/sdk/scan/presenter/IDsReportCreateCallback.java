/*
 * Delivers a report creation result as a free flag plus the report info, or a failure message
 * instead.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.scan.bean.ReportInfo;

/**
 * Outcome of a report upload: whether it is free, and the report.
 */
public interface IDsReportCreateCallback {

    void reportCreateSuccess(boolean free, ReportInfo reportInfo);

    void reportCreateFailed(String message);
}
