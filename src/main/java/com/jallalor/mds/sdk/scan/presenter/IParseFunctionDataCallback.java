package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.isuzuj3.EngineControlInfo;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.ECUInfo;
import com.jallalor.mds.sdk.scan.bean.AnCheEcuInfo;
import com.jallalor.mds.sdk.scan.bean.DataInfo;
import com.jallalor.mds.sdk.scan.bean.DtcInfo;
import com.jallalor.mds.sdk.scan.bean.ScanFreezeFrameDataStreamInfo;

import java.util.List;

/**
 * 数据解析回调
 */

public interface IParseFunctionDataCallback {

    //解析版本信息成功
    void parseVersionInfoDataSuccess(DataInfo dataInfo);

    //解析版本信息成功 安测扫描专用
    void parseAnCheVersionInfoDataSuccess(AnCheEcuInfo anCheEcuInfo);

    //解析ECUInfo成功
    void parseEcuInfoSuccess(List<ECUInfo> ecuInfoList);

    //解析故障码
    void parseDtcInfoSuccess(DtcInfo dtcInfo);

    //解析冻结帧成功
    void parseFreezeFrameInfoSuccess(List<DataInfo> dataInfoList);

    //解析冻结帧数据流信息成功
    void parseFreezeFrameDataStreamInfoSuccess(ScanFreezeFrameDataStreamInfo scanFreezeFrameDataStreamInfo);

    //解析数据流成功
    void parseDataStreamInfoSuccess(List<DataStreamInfo> dataStreamInfoList);

    //解析车辆状态信息
    void parseOnBoardTestSuccess(List<EngineControlInfo> mParseOBDParameterList);

    //进度回调
    void parseDataProcess(int lastIndex, int listCount);

    //读取到故障
    void parseFrameDtcInfoSuccess(DtcInfo dtcInfo, String id, String des);

    //扫描报错
    void parseError(String error);
}
