package com.jallalor.mds.sdk.datasave.views;

/**
 * Saves the data stream shown during diagnosis into a report.
 */
public interface IDataSaveViewForDiagnosis {

    void startReportForDataStream();
}
