/*
 * Runs one OBD inspection session on top of the shared AnalysePresenter. scanFinish takes the
 * first identified vehicle, looks up the read, DTC, freeze-frame and quit units, and starts a 10
 * ms loop; the loop sends one data-stream request whenever readEnabled is set. Each reply
 * (showUIMsg type 4) updates values and re-enables reading. A full pass over dataStreamInfos sets
 * noDtcPending, which sends the next reply to the DTC unit; its reply (type 0) or the "no_dtc"
 * dialog clears the flag and reading resumes. Quitting sets quitPending, and at the next reply
 * boundary the freeze-frame unit runs, then the quit unit, and notiyQuitResult tears the session
 * down through finishDetector.
 */
package com.jallalor.mds.sdk.detector;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.HexUtils;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.protocol.DataBlockPair;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.FrameHeader;
import com.jallalor.mds.sdk.protocol.ListResult;
import com.jallalor.mds.sdk.protocol.ProtocolLibLoader;
import com.jallalor.mds.sdk.scan.bean.ActivateFunctionPath;
import com.jallalor.mds.sdk.scan.bean.ActivateInfo;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.scan.manager.IAutoScanManagerCallback;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.database.DtcDatabase;
import com.jallalor.mds.sdk.update.VciUpdateManager2;
import com.jallalor.mds.sdk.upgrade.command.Callback2;
import com.jallalor.mds.sdk.upgrade.command.FirmwareDao;
import com.jallalor.mds.sdk.upgrade.model.FirmwareInfo;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.b.vciload.AnalysePresenter;
import com.jallalor.mds.sdk.b.vciview.DiagnosisView;
import com.jallalor.mds.sdk.view.MenuView;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.xml.model.DataStream;
import com.jallalor.mds.sdk.xml.model.DataStreamGroup;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.ParamInfo;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * OBD检测流程基类：车型识别 → 读取数据流 → 读取故障码 → 读取冻结帧 → 退出
 */
public abstract class BaseDetector implements
        MenuView,
        DiagnosisView,
        IAutoScanManagerCallback,
        Callback2 {

    private static final String TAG = "ObdDetector";

    // 上下文
    protected Activity activity;
    /**
     * Called without null checks from most handlers, so it must be assigned before scan results or
     * control events arrive.
     */
    protected DetectorCallback callback;

    // 核心组件
    protected AnalysePresenter diagnosisManager;
    /**
     * Single-thread executor owned by startReadLoop; null means no loop is running, and
     * stopReadScheduler nulls it so a later startReadLoop can build a new one.
     */
    protected ScheduledExecutorService readScheduler;
    protected ActivateInfo activateInfo;
    /**
     * Streams to read, in request order; entries whose id is "title" or "group" are header rows
     * and are skipped when building requests and applying values.
     */
    protected ArrayList<DataStreamInfo> dataStreamInfos = new ArrayList<>();

    // 功能单元
    protected StepSequence dtcUnit;
    protected StepSequence dataStreamUnit;
    protected StepSequence quitUnit;
    protected StepSequence freezeUnit;

    // 状态控制
    protected boolean quitPending = false;
    /**
     * Gate for the read loop: the scheduled task clears it before sending, and only a reply
     * handler sets it again, so at most one request is outstanding.
     */
    protected boolean readEnabled = true;
    /**
     * Cleared by finishDetector; handleControl reports VCI_DISCONNECTED on a disconnect action
     * only while this is true.
     */
    protected boolean vciConnected = false;
    /**
     * When true, codes that no DTC table matched are rewritten into letter form by fixDtcCode.
     */
    private boolean fixDtcCodes = true;
    /**
     * True from the end of a full data-stream pass until the DTC reply or the no_dtc dialog
     * arrives, or until the pass-end reply when there is no DTC unit.
     */
    private boolean noDtcPending = false;
    /**
     * Set by scanFinish when the vehicle has no streams; quitDetector then finishes at once
     * instead of waiting for a reply.
     */
    protected boolean noDataStream = false;
    /**
     * Last scan percentage, clamped to 100; it is only logged.
     */
    private int scanProgress;

    // 数据流
    protected String dataStreamId = "";
    /**
     * Sent as the first item of every cycling request.
     */
    protected String defaultDataStreamId = "00012000";
    /**
     * Next position in dataStreamInfos; reset to 0 when the loop starts and when a pass completes.
     */
    protected int dataStreamIndex = 0;

    // 路径
    protected String baseUrl = StoragePaths.diagnosisProgramDir + "ANCHE/ANCHE/China/ANCHE/";

    /**
     * Reused list: the worker in parseDtcs clears and refills it, and the handler passes this same
     * object to showDtcs.
     */
    private List<Dtc> dtcList = new ArrayList<Dtc>();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the detector, so
     * both messages are handled there; what 0 starts the VCI firmware update and what 1 delivers
     * dtcList.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // 通知VCI开始升级
                    openImsDialog();
                    break;
                case 1: // 通知界面显示故障码
                    callback.showDtcs(dtcList);
                    break;
            }
        }
    };

    public BaseDetector() {
        String programPath = StoragePaths.diagnosisProgramDir + "ANCHE/ANCHE/";
        // Every detector drives the same singleton presenter, so its running state and analysis
        // are shared.
        this.diagnosisManager = AnalysePresenter.getInstance();
    }

    private void checkPathCaption(ActivateFunctionPath path) {
        String caption = (path != null) ? path.getCaption() : "";
        if (caption == null) return;
        // 暂无按路径标题区分的处理
        switch (caption) {
        }
    }

    /**
     * Decodes DTC replies on a new thread: each type-0 item's cached bytes are split into block
     * pairs, where the first block is the fault code and the second is the status. The description
     * comes from the local database if present, otherwise from the FunctionList DTC map, then from
     * the extended database. Message 1 is posted when decoding ends.
     */
    private void parseDtcs(final UiShowData uiShowData, final String lang) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                dtcList.clear();
                if (uiShowData != null) {
                    DtcDatabase db = DtcDatabase.getInstance();
                    for (int i = 0; i < uiShowData.getVectorValue().size(); i++) {
                        ParamInfo item = ConfigStore.parseParamInfo(uiShowData.getVectorValue().get(i));
                        if (item.getType() == 0) {
                            Vector<Byte> data = DataCache.getBytes(item.getValue());
                            int dataLen = data.size();
                            FrameHeader header = new FrameHeader();
                            Vector<DataBlockPair> blocks = new Vector<>();
                            if (ConfigStore.parseFrames(data, header, blocks)) {
                                int blockNum = blocks.size();
                                for (int m = 0; m < blockNum; ++m) {
                                    Dtc dtc = new Dtc();
                                    // Ids count from 1 within each frame and restart for every
                                    // item of the reply.
                                    dtc.setId(String.valueOf(m + 1));
                                    String faultCode = ConfigStore.toHexString(
                                            blocks.get(m).getFirst().getData());
                                    dtc.setFaultCode(faultCode);
                                    Dtc localDtc;
                                    boolean isUnknown = false;
                                    if (db.hasLocalDb()) {
                                        localDtc = db.queryLocal(faultCode, lang);
                                    } else {
                                        localDtc = FunctionList.getMapDTC().get(faultCode);
                                    }
                                    if (localDtc == null) {
                                        if (db.hasExtendedDb()) {
                                            localDtc = db.queryExtended(faultCode, lang);
                                            // Marked before knowing whether the lookup succeeded;
                                            // the else branch below resets it when nothing
                                            // matched.
                                            isUnknown = true;
                                        }
                                    }
                                    if (localDtc != null) {
                                        dtc.setFaultCode(localDtc.getFaultCode());
                                        if (!TextUtils.isEmpty(localDtc.getDescription()) &&
                                                !localDtc.getDescription().equals("null")) {
                                            dtc.setDescription(localDtc.getDescription());
                                        } else {
                                            // Placeholder text used when the matched entry has an
                                            // empty description or the literal string "null".
                                            dtc.setDescription("ISO或SAE预留（各车型定义不一致）");
                                        }
                                    } else {
                                        // The length check keeps substring(2) in fixDtcCode within
                                        // range; for example "C123" becomes letter + low six bits
                                        // of 0xC1 + "23".
                                        if (fixDtcCodes && faultCode != null && faultCode.length() > 2) {
                                            dtc.setFaultCode(fixDtcCode(faultCode));
                                        }
                                        if (TextUtils.isEmpty(dtc.getDescription()) ||
                                                dtc.getDescription().equals("null")) {
                                            dtc.setDescription("ISO或SAE预留（各车型定义不一致）");
                                        }
                                        // Codes matched nowhere are typed 0, the same as local
                                        // matches.
                                        isUnknown = false;
                                    }
                                    String status = ConfigStore.lookupStatus(ConfigStore.toHexString(
                                            blocks.get(m).getSecond().getData()), FunctionList.getMapStrTable());
                                    dtc.setStatus(status);
                                    // Type 1 marks a code that only the extended database matched;
                                    // every other code is type 0.
                                    if (!isUnknown) {
                                        dtc.setType(0);
                                    } else {
                                        dtc.setType(1);
                                    }
                                    dtcList.add(dtc);
                                }
                            }
                        }
                    }
                }
                // Sent even when uiShowData is null, so the UI then gets an emptied list.
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * 发送一次数据流读取请求
     */
    private void readDataStreams() {
        // Returns without sending, so no reply comes to set readEnabled again and the loop stays
        // idle.
        if (this.dataStreamInfos == null || this.dataStreamInfos.size() == 0) return;
        ListResult list = new ListResult();
        list.setCount(2);
        list.setMessage("data_stream_id");
        Vector<String> valueList = new Vector<>();
        // Cycling mode: each request holds the default id plus at most one stream id. For example,
        // with infos [title, 0001, 0002], the requests are [default], [default, 0001] and
        // [default, 0002], and then [default] again while the index wraps.
        if (TextUtils.isEmpty(dataStreamId)) {
            valueList.add(defaultDataStreamId);
            if (dataStreamIndex < dataStreamInfos.size()) {
                switch (dataStreamInfos.get(dataStreamIndex).getStrID()) {
                    case "title":
                    case "group":
                        break;
                    default:
                        String id = dataStreamInfos.get(dataStreamIndex).getStrID();
                        valueList.add(id);
                }
                // Header rows add no id but still advance the index.
                ++dataStreamIndex;
            } else {
                dataStreamIndex = 0;
                // Past the end of the list, the request carries only the default id, and the flag
                // makes its reply start the DTC read.
                noDtcPending = true; // 已读完
            }
        } else {
            valueList.add(this.dataStreamId);
        }
        list.setItems(valueList);
        // Without a read unit or presenter nothing is sent, and readEnabled stays false.
        if (dataStreamUnit != null && diagnosisManager != null) {
            diagnosisManager.sendRequest(list);
            diagnosisManager.runStep(dataStreamUnit);
        }
    }

    /**
     * VCI固件升级
     */
    private void openImsDialog() {
        // Runs on the handler thread through message 0. It loads the firmware list from the VCI
        // folder, uses the Bluetooth data transfer, and registers this detector as the Callback2
        // whose onFinish reports status 1.
        VciUpdateManager2 updateManager = VciUpdateManager2.getInstance();

        // 升级文件
        String url = StoragePaths.vciDir + "IMS_HJG";
        List<FirmwareInfo> firmwareList = FirmwareDao.queryAllFirmware(url);
        updateManager.setActivity(this.activity);
        updateManager.setTransfer(BluetoothConnector.getInstance().getDataTransfer());
        updateManager.setFirmwareFiles(firmwareList);
        updateManager.setSkipCallback(false);
        updateManager.setCallback(this);
        updateManager.start();
    }


    /**
     * 修复故障码编码
     */
    private String fixDtcCode(String rawCode) {
        // Precondition: rawCode has at least two hex characters, because the first byte is
        // replaced and the rest kept.
        if (rawCode == null) return "";

        byte[] dataBytes = HexUtils.hexToBytes(rawCode);
        int byte1 = dataBytes[0] & 0xFF;
        // The top two bits pick the letter: 0–63 gives P, 64–127 C, 128–191 B, 192–255 U. For
        // example, 0xC1 = 193, and 193 / 64 = 3, which gives 'U'.
        int prefixIndex = byte1 / 64;
        char[] prefix = new char[]{'P', 'C', 'B', 'U'};
        char c = prefix[prefixIndex];

        // The low six bits stay as the first digits; 0xC1 & 0x3F = 1, which is formatted by
        // HexUtils.byteToHex and followed by the untouched rest of the code.
        int value = byte1 & 0x3F;
        String valueHex = HexUtils.byteToHex((byte) value);

        String suffix = rawCode.substring(2);
        String fixed = c + valueHex + suffix;
        return fixed.toUpperCase();
    }

    /**
     * 确认对话框
     */
    private void confirmDialog(UiShowData uiShowData) {
        // Answers the dialog through the presenter's messenger with a single "OK" item, echoing
        // the dialog's type as count and its label as message.
        ListResult list = new ListResult();
        list.setCount(uiShowData.getType());
        list.setMessage(uiShowData.getLabel());
        Vector<String> valueList = new Vector<>();
        valueList.add("OK");
        list.setItems(valueList);
        diagnosisManager.getMessenger().reply(list);
    }

    /**
     * 通知车辆电脑退出系统
     */
    private void notifyEcuQuit() {
        // Last step of the quit chain; notiyQuitResult, which calls finishDetector, is expected
        // next.
        Logger.e(TAG, "ecuQuitSystem: 向汽车电脑发出退出命令, 产生 notiyQuitResult() 的回调 ");
        if (quitUnit != null && diagnosisManager != null) {
            diagnosisManager.runStep(quitUnit);
        }
    }

    // =============== 状态控制 ===============

    /**
     * 主动退出
     */
    protected void quitDetector(boolean notifyEcu) {
        // Set first so that, if a request is in flight, the reply handler carries out the quit.
        quitPending = true;
        // A session without streams has no loop reply to wait for, so it is torn down directly.
        if (noDataStream) {
            finishDetector();
            return;
        }
        // readEnabled true with no DTC phase means no request is outstanding, so the quit can
        // proceed now. Otherwise quitPending stays set for the next reply. With notifyEcu false,
        // reading simply stops here.
        if (isReadEnabled() && noDtcPending == false) {
            stopReadScheduler();
            setReadEnabled(false);
            quitPending = false;
            if (notifyEcu) {
                Logger.e(TAG, "quitDetector: CCC");
                startQuitFunction();
            }
        }
    }

    /**
     * 完成退出
     */
    protected void finishDetector() {
        // Full teardown: it stops reading, halts and resets the presenter, unloads the protocol
        // library, and then reports onQuit.
        quitPending = false;
        vciConnected = false; // 标记未连接
        stopReadScheduler();
        diagnosisManager.setRunning(false);
        diagnosisManager.resetAnalysis();
        ProtocolLibLoader.getInstance().deleteLibrary();
        callback.onQuit();
        Logger.e(TAG, "quitFinish: ");
    }

    protected void startReadLoop() {
        // Guard against a second scheduler; a new loop needs stopReadScheduler to run first.
        if (readScheduler != null) return;
        setReadEnabled(true);
        dataStreamIndex = 0;
        readScheduler = new ScheduledThreadPoolExecutor(1);
        // Polls every 10 ms with no initial delay; the task clears readEnabled before sending, so
        // later ticks do nothing until a reply handler sets it again.
        readScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (isReadEnabled()) {
                    setReadEnabled(false);
                    readDataStreams();
                }
            }
        }, 0, 10, TimeUnit.MILLISECONDS);
    }

    protected void setReadEnabled(boolean enabled) {
        this.readEnabled = enabled;
    }

    /**
     * Applies live values: each block pair yields a hex id and a value looked up in the string
     * table. The id is matched against dataStreamInfos, skipping header rows. Only the first match
     * is updated and reported, and ids with no match are ignored.
     */
    protected void updateDataStreams(UiShowData uiShowData) {
        if (uiShowData != null) {
            for (int i = 0; i < uiShowData.getVectorValue().size(); i++) {
                ParamInfo item = ConfigStore.parseParamInfo(uiShowData.getVectorValue().get(i));
                if (item.getType() == 0) {
                    Vector<Byte> data = DataCache.getBytes(item.getValue());
                    FrameHeader header = new FrameHeader();
                    Vector<DataBlockPair> blocks = new Vector<>();
                    if (ConfigStore.parseFrames(data, header, blocks)) {
                        int blockNum = blocks.size();
                        for (int m = 0; m < blockNum; ++m) {
                            String strId = ConfigStore.toHexString(blocks.get(m).getFirst().getData());
                            String strValue = ConfigStore.lookupStatus(ConfigStore.toHexString(
                                    blocks.get(m).getSecond().getData()), FunctionList.getMapStrTable());
                            // Left-pads to four characters to match stored ids, for example "1A"
                            // becomes "001A"; longer ids are left as they are.
                            if (strId.length() == 1) {
                                strId = "000" + strId;
                            } else if (strId.length() == 2) {
                                strId = "00" + strId;
                            } else if (strId.length() == 3) {
                                strId = "0" + strId;
                            }
                            for (DataStreamInfo dataStreamInfo : dataStreamInfos) {
                                if (dataStreamInfo == null || dataStreamInfo.getStrID().equals("title") ||
                                        dataStreamInfo.getStrID().equals("group")) {
                                    continue;
                                }
                                if (dataStreamInfo.getStrID().equals(strId)) {
                                    dataStreamInfo.setStrValue(strValue);
                                    callback.updateDataStream(dataStreamInfo);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void handleControl(int action) {
        // Posted rather than called, so the update starts on the handler's thread.
        if (action == 1) { // 升级
            handler.sendEmptyMessage(0);
        } else if (action == 2 || action == 0) {
            if (VciUpdateManager2.getInstance().isUpdating()) {
                VciUpdateManager2.getInstance().abortIfUpdating();
            }
            if (vciConnected) {
                reportError(VciStatus.VCI_DISCONNECTED);
            }
            callback.onStatusChanged(action);
        } else if (action == 5) {
            if (VciUpdateManager2.getInstance().isUpdating()) { // 终止升级操作
                VciUpdateManager2.getInstance().abortIfUpdating();
            }
        } else if (action == 4) {
            callback.onStatusChanged(action);
        } else {
            callback.onStatusChanged(action);
        }
    }

    @Override
    public void autoScanActivateOBDEcu(UiShowData uiShowData) {
        Logger.e(TAG, "autoScanActivateOBDEcu: 激活成功");
    }

    @Override
    public void callBeginReadDs(UiShowData uiShowData) {
        Logger.e(TAG, "callBeginReadDs: ");

    }

    @Override
    public void callEndReadDs(UiShowData uiShowData) {
        Logger.e(TAG, "callEndReadDs: ");
    }

    @Override
    public void chooseMatchInfo(MatchPathInfo pathInfo) {
        Logger.e(TAG, "chooseMatchInfo：");
        // Any request to choose a match path ends the session as an unidentified vehicle.
        reportError(VciStatus.UNABLE_IDENTIFY_VEHICLE);
    }

    @Override
    public void closeDialogMsg(android.os.Message msg) {
        Logger.e(TAG, "closeDialogMsg: ");
    }

    /**
     * Reports the error, stops reading through quitDetector without running the freeze-frame step
     * when idle, then tears down at once.
     */
    public void reportError(VciStatus error) {
        callback.onError(error);
        quitDetector(false);
        finishDetector();
    }

    @Override
    public Activity getActivity() {
        Logger.e(TAG, "getActivity: ");
        return activity;
    }

    @Override
    public PreferenceStore getSharedFileUtils() {
        Logger.e(TAG, "getSharedFileUtils: ");
        return null;
    }

    @Override
    public void getUiShowDataText(UiShowData uiShowData) {
        Logger.e(TAG, "getUiShowDataText: ");

    }

    @Override
    public void loginAgain() {
        Logger.e(TAG, "loginAgain: ");

    }

    @Override
    public void notifyActiveResult(UiShowData uiShowData) {
        Logger.e(TAG, "notifyActiveResult: ");

    }

    @Override
    public void notiyQuitResult(int reason) {
        Logger.e(TAG, "notiyQuitResult: ");
        // Final step of the chain freeze-frame → quit unit → this callback.
        finishDetector();
    }

    @Override
    public void onLoadMenuXmlDataResult(List<VehicleMenu> menuXmlDatas) {
        Logger.e(TAG, "onLoadMenuXmlDataResult: menuXmlDatas.size():" + menuXmlDatas.size());
        // Expects a non-empty list; get(0) throws on an empty one.
        menuXmlDatas.get(0).getChilds();
        // 车型菜单加载完成
        callback.onMenuLoaded();
        // The stored value is the program path in baseUrl, not a VIN.
        AppConfig.vinCode = baseUrl; // 记录路径
    }

    protected void stopReadScheduler() {
        if (readScheduler != null) {
            // shutdownNow also interrupts a tick in progress; readEnabled is left unchanged.
            readScheduler.shutdownNow();
            readScheduler = null;
        }
    }

    @Override
    public void onFinish() {
        // Completion of the firmware update started in openImsDialog, forwarded as status 1.
        callback.onStatusChanged(1);
    }

    @Override
    public void scanErrorMessage(String errorMsg) {
        Logger.e(TAG, "scanErrorMessage errorMsg：" + errorMsg);
    }

    @Override
    public void scanFinish(ScanResult scanResult) {
        // 找不到对应的车型
        if (scanResult == null || scanResult.getActivateInfoList() == null || scanResult.getActivateInfoList().size() == 0) {
            reportError(VciStatus.UNABLE_IDENTIFY_VEHICLE);
        } else {
            // Only the first identified vehicle is used.
            activateInfo = scanResult.getActivateInfoList().get(0);
            ActivateFunctionPath activateFunctionPath = activateInfo.getActivateFunctionPath();
            checkPathCaption(activateFunctionPath);
            // A fresh list, so a repeated scan does not add to earlier entries.
            this.dataStreamInfos = new ArrayList<>();
            if (activateInfo.getAnCheDataStreamInfoList() != null && activateInfo.getAnCheDataStreamInfoList().size() > 0) {
                noDataStream = false;
                dataStreamInfos.addAll(activateInfo.getAnCheDataStreamInfoList());
                callback.onStartRead(); // 已识别车型, 开始读取数据
                dataStreamUnit = FunctionList.GetFunctionUnitById("ID_FUNCTION_READ_DATASTREAM");
                dtcUnit = FunctionList.GetFunctionUnitById("ID_FUNCTION_READ_DTC");
                freezeUnit = FunctionList.GetFunctionUnitById("ID_FUNCTION_FREEZE_DATA");
                quitUnit = FunctionList.GetFunctionUnitById("quit_function");
                // Registered before the loop starts, so that this detector is the presenter's
                // callback when the first request goes out.
                diagnosisManager.registerCallback(this);
                startReadLoop();
            } else {
                noDataStream = true;
                // Reports without quitting; a later quitDetector finishes at once because
                // noDataStream is set.
                callback.onError(VciStatus.NO_DATA_STREAM);
            }
        }
    }

    @Override
    public void scanOnPause(ScanResult scanResult) {
        Logger.e(TAG, "scanOnPause");
    }

    @Override
    public void scanProgress(String currentProgress, ScanResult scanResult, int currentNum, int total) {
        int onePercent = 0;
        if (total > 0) {
            // Integer percentage, for example 3 of 8 gives 300 / 8 = 37; with total 0 or less, the
            // previous value is kept.
            onePercent = currentNum * 100 / total;
            scanProgress = onePercent;

            if (scanProgress > 100) {
                scanProgress = 100;
            }
        }
        Logger.e(TAG, "scanProgress：mScanProgress：" + scanProgress);
    }

    @Override
    public void showScanDialog(UiShowData uiShowData, int type) {
        showDialogMsg(uiShowData, type);
    }

    @Override
    public void showDialogMsg(UiShowData uiShowData, int i) {
        Logger.e(TAG, "showDialogMsg: ");
        // Processing of the dialog continues after this report.
        if (BluetoothConnector.getInstance().isConnecting() == false) {
            reportError(VciStatus.VCI_DISCONNECTED);
        }
        // Ends the DTC phase when there are no codes: it acknowledges the dialog, clears the flag,
        // then either carries out a pending quit or resumes reading, and shows an empty DTC list.
        if ("no_dtc".equals(uiShowData.getLabel())) {
            // 确认提示框
            confirmDialog(uiShowData);
            Logger.e(TAG, "showDialogMsg: " + uiShowData.getLabel());
            noDtcPending = false; // 已读完
            if (quitPending) {
                stopReadScheduler();
                quitPending = false;
                // 读取冻结帧后退出
                startQuitFunction();
            } else {
                setReadEnabled(true); // 恢复数据流读取
            }
            callback.showDtcs(new ArrayList<Dtc>()); // 无故障码
        } else if ("no_freeze_ds".equals(uiShowData.getLabel())) {
            Logger.e(TAG, "showDialogMsg: " + uiShowData.getLabel());
            confirmDialog(uiShowData);
            callback.showDataStreams(new ArrayList<DataStreamInfo>());
            notifyEcuQuit(); // 通知汽车电脑退出
        }
    }

    @Override
    public void showListMsg(UiShowData uiShowData) {
        Logger.e(TAG, "showListMsg: ");
    }

    @Override
    public void showMenuLoading() {
        Logger.e(TAG, "showMenuLoading: ");
    }

    @Override
    public void showUIMsg(UiShowData uiShowData) {
        Logger.e(TAG, "showUIMsg: uiShowData.getType():" + uiShowData.getType());
        // Reply to a data-stream request. A pending quit wins unless a DTC phase is due. At the
        // end of a pass the DTC unit runs, and a quit raised meanwhile waits for the DTC reply.
        // Otherwise reading resumes.
        if (uiShowData.getType() == 4) { // 刷新数据流
            updateDataStreams(uiShowData);
            if (quitPending && noDtcPending == false) {  // 退出系统
                stopReadScheduler();
                quitPending = false;
                // 读取冻结帧后退出
                startQuitFunction();
            } else if (dtcUnit != null && noDtcPending) { // 读取DTC
                Logger.e(TAG, "showUIMsg: mDtcFunctionUnit:");
                diagnosisManager.runStep(dtcUnit);
            } else { // 继续读取数据流
                Logger.e(TAG, "showUIMsg: setReadEnable:");
                // Reached also at the end of a pass when there is no DTC unit; clearing the flag
                // starts the next pass.
                noDtcPending = false;
                setReadEnabled(true);
            }
        } else if (uiShowData.getType() == 0) {
            // 解析DTC并在视图上显示
            parseDtcs(uiShowData, "zh_CN");
            // Flags are updated at once, while parseDtcs is still decoding on its own thread.
            noDtcPending = false; // 已读完
            if (quitPending) {
                stopReadScheduler();
                quitPending = false;
                // 读取冻结帧后退出
                startQuitFunction();
            } else {
                Logger.e(TAG, "showUIMsg: ST_SHOW_DTC setReadEnable:");
                setReadEnabled(true);
            }
        } else if (uiShowData.getType() == 2) {
            // Freeze-frame reply: values are shown, and then the quit unit ends the session
            // through notiyQuitResult.
            showDataStreamValues(uiShowData);
            notifyEcuQuit();
        }
    }

    @Override
    public void updateControlState(UiShowData uiShowData) {
        Logger.e(TAG, "updateControlState: ");
    }

    @Override
    public void updateUIMsg(UiShowData uiShowData) {
        Logger.e(TAG, "updateUIMsg: ");
    }

    protected void startQuitFunction() {
        // Begins quitting with the freeze-frame step; its reply (type 2 or "no_freeze_ds") runs
        // the quit unit. A missing unit only reports an error and does not tear down.
        if (freezeUnit != null
                && diagnosisManager != null) {
            diagnosisManager.runStep(freezeUnit);
        } else {
            callback.onError(VciStatus.NOT_STARTED_OR_FINISHED);
        }
    }

    protected boolean isReadEnabled() {
        return readEnabled;
    }

    /**
     * Builds the freeze-frame list. Each block pair gives an id and a value, and caption, group,
     * range and unit are filled from the first freeze-frame group that holds the id. The callback
     * gets the list even when it is empty.
     */
    public void showDataStreamValues(UiShowData uiShowData) {
        List<DataStreamInfo> result = new ArrayList<>();
        if (uiShowData != null) {
            for (int i = 0; i < uiShowData.getVectorValue().size(); i++) {
                ParamInfo paramInfo = ConfigStore.parseParamInfo(uiShowData.getVectorValue().get(i));

                if (paramInfo.getType() == 0) {
                    Vector<Byte> vectorByte = DataCache.getBytes(paramInfo.getValue());

                    if (vectorByte == null) {
                        // A missing byte vector stops the loop, so items after it are skipped.
                        break;
                    }
                    int bytesLen = vectorByte.size();
                    FrameHeader frameHeader = new FrameHeader();
                    Vector<DataBlockPair> vectorByteAry = new Vector<>();
                    if (ConfigStore.parseFrames(vectorByte, frameHeader, vectorByteAry)) {
                        int vectorSize = vectorByteAry.size();
                        for (int j = 0; j < vectorSize; ++j) {
                            DataStreamInfo tempDsInfo = new DataStreamInfo();
                            String strId = ConfigStore.toHexString(vectorByteAry.get(j).getFirst().getData());
                            tempDsInfo.setStrID(strId);

                            // 在冻结帧数据流分组当中找到匹配的数据流
                            DataStream tempStream = null;
                            Map<String, DataStreamGroup> map = FunctionList.getMapFreezeFrameDataStreamGroup();
                            if (map != null) {
                                // Groups are searched in the map's iteration order; ids found in
                                // no group keep only id and value.
                                for (String key : map.keySet()) {
                                    DataStreamGroup group = map.get(key);
                                    tempStream = group.getMapDataStream().get(strId);
                                    if (tempStream != null) {
                                        tempDsInfo.setStrGroup(group.getStrCaption());
                                        tempDsInfo.setStrCaption(tempStream.getCaption());
                                        tempDsInfo.setStrMinValue(tempStream.getMinValue());
                                        tempDsInfo.setStrMaxValue(tempStream.getMaxValue());
                                        break;
                                    }
                                }
                            }

                            String strValue = ConfigStore.lookupStatus(ConfigStore.toHexString(
                                    vectorByteAry.get(j).getSecond().getData()), FunctionList.getMapStrTable());


                            if (tempStream != null) {
                                tempDsInfo.setStrUnit(tempStream.getUnit());
                            }
                            tempDsInfo.setStrValue(strValue);
                            result.add(tempDsInfo);
                        }
                    }
                }
            }
        }
        callback.showDataStreams(result);
    }
}
