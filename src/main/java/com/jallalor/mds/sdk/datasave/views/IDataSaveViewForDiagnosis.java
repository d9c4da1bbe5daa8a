/*
 * View contract for the diagnosis data-stream report; writeData with append false starts from the
 * given rows alone.
 */
package com.jallalor.mds.sdk.datasave.views;

import com.jallalor.mds.sdk.model.DataStreamInfo;

import java.util.List;

/**
 * Saves the data stream shown during diagnosis into a report.
 */
public interface IDataSaveViewForDiagnosis {

    void startReportForDataStream();

    /** Takes the rows now on screen, for the report to share; append adds them to those already held. */
    void writeData(List<DataStreamInfo> dataStreamInfos, boolean append);
}
