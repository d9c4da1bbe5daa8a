/*
 * Receives everything the detector reports to the UI: control status, errors, menu and read
 * milestones, DTC and stream results, and quit completion.
 */
package com.jallalor.mds.sdk.detector;

import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.model.DataStreamInfo;

import java.util.List;

public interface DetectorCallback {

    void onStatusChanged(int status); // 控制状态更新

    void onError(VciStatus error); // 错误码直接上报

    void onMenuLoaded(); // 车型菜单加载完成

    void onStartRead(); // 识别到车型, 开始读取数据

    void showDataStreams(List<DataStreamInfo> dataStreams); // 冻结帧数据流

    void showDtcs(List<Dtc> dtcs);

    /**
     * Called once for each live stream value that matched a known id.
     */
    void updateDataStream(DataStreamInfo info);

    void onQuit(); // 退出完成
}
