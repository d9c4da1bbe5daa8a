/*
 * Specializes ParseDataStreamInfo for real-time streams. The index range starts at 0 and ends at
 * the number of speed-monitor IDs in FunctionList. Every parsed stream info is forwarded to the
 * callback given at construction, and only the first is also stored in the inherited list.
 */
package com.jallalor.mds.sdk.datastream2;

import android.app.Activity;

import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.scan.presenter.IParseRealTimeDataStreamCallback;
import com.jallalor.mds.sdk.scan.presenter.ParseDataStreamInfo;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.SpeedMonitor;

public class RealTimeDataStreamPresenter extends ParseDataStreamInfo {

    private IParseRealTimeDataStreamCallback callback;

    public RealTimeDataStreamPresenter(Activity activity, IParseRealTimeDataStreamCallback iRealTimeDataStreamCallback) {
        super(activity, iRealTimeDataStreamCallback);
        callback = iRealTimeDataStreamCallback;
    }

    @Override
    public int getTopIndex() {
        return 0;
    }

    @Override
    public int getBottomIndex() {
        // Every call also resets the inherited READ_LAST_INDEX to 0. The method returns 0 when no
        // speed monitor or ID list exists.
        READ_LAST_INDEX = 0;
        SpeedMonitor speedMonitor = FunctionList.getSpeedMonitor();
        if (speedMonitor != null && speedMonitor.getSpeedMonitorIdList() != null) {
            return speedMonitor.getSpeedMonitorIdList().size();
        }
        return 0;
    }

    public void clearDataTreeNodes() {
        if (mDataTreeNode != null) {
            mDataTreeNode.clear();
        }
    }

    @Override
    protected void saveDataStream(DataStreamInfo dataStreamInfo) {
        // An info is stored only when the inherited list exists and is empty, so at most the first
        // one is kept; later infos are only forwarded.
        if (mDataStreamInfoList != null && mDataStreamInfoList.size() == 0) {
            mDataStreamInfoList.add(dataStreamInfo);
        }
        callback.realTimeDateStream(dataStreamInfo);
    }
}
