/*
 * Contract for a data stream screen. It receives group infos to show, reports its top and bottom
 * indexes, supplies an IDataSaveViewForDiagnosis, and takes updates for single stream infos.
 */
package com.jallalor.mds.sdk.datastream2;

import com.jallalor.mds.sdk.datasave.views.IDataSaveViewForDiagnosis;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.GroupInfo;

import java.util.List;

public interface DataStreamView {
    void showDataStreamList(List<GroupInfo> dataTreeNode);

    int getTopIndex();

    int getBottomIndex();

    IDataSaveViewForDiagnosis getDataSaveViewForDiagnosis();

    void updateView(DataStreamInfo dataStreamInfo);
}
