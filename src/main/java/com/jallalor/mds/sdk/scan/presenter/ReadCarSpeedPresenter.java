/*
 * Reads vehicle speed by running a diagnostic function unit and watching its data stream.
 * readRealTimeSpeed loads the string table and the main scan XML for the car path, filtered to
 * speed-monitor groups, and then initialises the protocol settings. It finds the function for the
 * configured speed monitor's scan menu and runs it through the inherited mAnalysePresenter, with
 * this class as the callback. UI messages of type 3 and 4 go to a RealTimeDataStreamPresenter that
 * is built with this class as its callback. Numeric values arriving in realTimeDateStream are
 * posted to SpeedHandler, which hands them to IReadCarSpeedPresenter. Ten of the parse callbacks
 * are empty.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.jallalor.mds.sdk.b.vciview.UiMessageView;
import com.jallalor.mds.sdk.base.BasePresenter2;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.datastream2.RealTimeDataStreamPresenter;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.isuzuj3.EngineControlInfo;
import com.jallalor.mds.sdk.menu.ScanConfigLoader;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.ECUInfo;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.ProtocolInitializer;
import com.jallalor.mds.sdk.scan.bean.AnCheEcuInfo;
import com.jallalor.mds.sdk.scan.bean.DataInfo;
import com.jallalor.mds.sdk.scan.bean.DtcInfo;
import com.jallalor.mds.sdk.scan.bean.ScanFreezeFrameDataStreamInfo;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.util.DebugModeChecker;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.MainScanMenu;
import com.jallalor.mds.sdk.xml.model.SpeedMonitor;
import com.jallalor.mds.sdk.xml.model.StrTable;

import java.util.List;
import java.util.Map;

/**
 * 读取实时车速
 */

public class ReadCarSpeedPresenter extends BasePresenter2 implements IParseRealTimeDataStreamCallback, UiMessageView {

    private IReadCarSpeedPresenter mCallBack;
    private static final int REAL_SPEED = 0;
    private Handler mHandler = new SpeedHandler(this);
    private RealTimeDataStreamPresenter mReadSpeedFromDataStream;

    public ReadCarSpeedPresenter(Activity mActivity, IReadCarSpeedPresenter callBack) {
        this.mCallBack = callBack;
        mReadSpeedFromDataStream = new RealTimeDataStreamPresenter(mActivity, this);
    }

    /**
     * 先初始化这几个东西
     */
    private void initProtocolConfig() {
        ProtocolInitializer.initPrimaryConfig();
        ProtocolInitializer.initSecondaryConfig();
        ProtocolInitializer.initCommandConfig();
        ProtocolInitializer.initFrameConfig();
        ProtocolInitializer.initTimingConfig();
        ProtocolInitializer.initResponseConfig();
    }

    /**
     * 解析车辆Ecu信息
     *
     * @param strCarConfigPath 车辆配置路径
     * @param systemType       车辆对应系统类型
     */
    private void parseEcuMainInfo(String strCarConfigPath, String systemType) {
        Map<String, StrTable> mStrTable;
        mStrTable = StrTableUtils.loadStrTable(strCarConfigPath, "StrTable.txt", DebugModeChecker.getInstance().isReleaseMode());
        DataCache.clearByteCache();
        ScanConfigLoader loader = new ScanConfigLoader();
        loader.setSecureEnabled(true);
        loader.setSystemType(systemType);
        loader.setStringTables(mStrTable);
        loader.parseMainXml(strCarConfigPath);
        loader.filterSpeedMonitorGroups();
    }


    /**
     * 读数据流
     *
     * @param path       路径
     * @param systemType 系统类型
     */
    public void readRealTimeSpeed(String path, String systemType) {
        // Routes the results of the function run back to this presenter, so that parseError,
        // parseDataStreamInfoSuccess and showUIMsg are reached.
        mAnalysePresenter.setCallback(this);
        //解析EcuInfo
        parseEcuMainInfo(path, systemType);
        //初始化一波
        initProtocolConfig();

        // If no menu entry matches, the empty string is passed to GetFunctionUnitById. When that
        // returns null, nothing runs and mCallBack receives no callback.
        String function = "";
        SpeedMonitor speedMonitor = FunctionList.getSpeedMonitor();

        if (speedMonitor != null) {
            String scanMenuId = speedMonitor.getScanMenuId();
            //根据scanMenuId找对应的Function
            List<MainScanMenu> menuScans = FunctionList.getMainScanMenuList();
            for (MainScanMenu menuScan : menuScans) {
                // Compares from the menu side, so a null scanMenuId matches nothing instead of
                // throwing.
                if (menuScan.getId() != null && menuScan.getId().equals(scanMenuId)) {
                    function = menuScan.getFunction();
                    break;
                }
            }
            StepSequence step = FunctionList.GetFunctionUnitById(function);
            if (step != null) {
                mAnalysePresenter.setScanMenuId(scanMenuId);
                mAnalysePresenter.readFunctionUnit(step);
            }
        } else {
            // A missing speed monitor is the only case reported as an error here.
            mCallBack.readSpeedError("配置信息错误");
        }
    }

    @Override
    public void parseVersionInfoDataSuccess(DataInfo info) {

    }

    @Override
    public void parseFreezeFrameInfoSuccess(List<DataInfo> nodesList) {

    }

    @Override
    public void parseDataProcess(int index, int total) {

    }

    @Override
    public void realTimeDateStream(DataStreamInfo mDataStreamInfo) {
        String strValue = mDataStreamInfo.getStrValue();
        // Passes only digit strings with an optional part after one separator character, such as
        // '42' or '42.5'. Empty, negative or text values such as '---' are dropped.
        if (strValue != null && strValue.matches("^[0-9]+(.[0-9]+)?$")) {
            Message msg = mHandler.obtainMessage();
            msg.what = REAL_SPEED;
            msg.obj = strValue;
            // Delivered through SpeedHandler after 50 ms, so mCallBack.realTimeSpeed runs on the
            // handler's thread and not on the caller's thread.
            mHandler.sendMessageDelayed(msg, 50);
        }
    }

    @Override
    public void parseDataStreamInfoSuccess(List<DataStreamInfo> data) {
        Logger.d("TAG", "ReadRealTimeFinish()");
        // A non-empty list ends the read through exitReadSpeed. A null or empty list means no
        // matching stream was found and is reported as an error.
        if (data != null && (data.size() != 0)) {
            mCallBack.exitReadSpeed();
        } else {
            mCallBack.readSpeedError("未匹配到转速数据流");
        }
    }

    @Override
    public void parseFreezeFrameDataStreamInfoSuccess(ScanFreezeFrameDataStreamInfo freeze) {
    }

    @Override
    public void parseEcuInfoSuccess(List<ECUInfo> ecu) {

    }

    @Override
    public void parseAnCheVersionInfoDataSuccess(AnCheEcuInfo anCheEcuInfo) {

    }

    @Override
    public void parseDtcInfoSuccess(DtcInfo mDtcInfo) {

    }

    @Override
    public void parseFrameDtcInfoSuccess(DtcInfo frameDtcInfo, String eid, String routine) {

    }

    @Override
    public void parseOnBoardTestSuccess(List<EngineControlInfo> engineControlInfos) {

    }

    @Override
    public void notifyActiveResult(UiShowData showData) {

    }

    @Override
    public void parseError(String error) {
        mCallBack.readSpeedError(error);
    }

    @Override
    public void showUIMsg(UiShowData mUIShowData) {
        // Type 3 goes to parseDataStream and type 4 goes to showDataStreamData; all other types
        // are ignored here.
        if (mUIShowData.getType() == 3) {
            //解析数据流
            mReadSpeedFromDataStream.parseDataStream(mUIShowData);
        } else if (mUIShowData.getType() == 4) {
            mReadSpeedFromDataStream.showDataStreamData(mUIShowData);
        }
    }

    /**
     * Clears only the stream presenter's nodes; speed messages already posted to mHandler are not
     * removed and are still delivered.
     */
    public void stopReadSpeed() {
        mReadSpeedFromDataStream.clearDataTreeNodes();
    }

    /**
     * Takes the presenter reference once, at construction, and forwards each REAL_SPEED string to
     * mCallBack. The string was already checked as numeric before it was posted.
     */
    private static class SpeedHandler extends WeakRefHandler<ReadCarSpeedPresenter> {

        private final ReadCarSpeedPresenter mRef;

        SpeedHandler(ReadCarSpeedPresenter object) {
            super(object);
            mRef = getRef();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REAL_SPEED:
                    String speed = (String) msg.obj;
                    mRef.mCallBack.realTimeSpeed(speed);
                default:
                    break;
            }
        }
    }
}
