/*
 * Runs one OBD diagnosis session on top of the shared AnalysePresenter: it loads the function
 * menu, picks and builds the data stream list, polls live values, reads fault codes and freeze
 * frame data, and finally runs the quit step. Callbacks from AnalysePresenter and the menu and
 * stream presenters arrive through the implemented view interfaces, mainly showFunctionList,
 * showDataStreamList, showUIMsg and showDialogMsg. The work is steered by three shared flags:
 * isReadEnable admits one outstanding read at a time, readDtcFlag makes each data update chain
 * into a DTC read, and isExitRequest turns DTC completion into the freeze frame, result and quit
 * steps. Parsing of DTC and ECU frames runs on a thread pool and posts message codes back to the
 * handler, which forwards readings to AnCheSocket or web uploaders according to
 * mBuildConfigFlavor.
 */
package com.jallalor.mds.sdk.obdproject.obdpresenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.b.vciload.AnalysePresenter;
import com.jallalor.mds.sdk.b.vciview.DiagnosisView;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.HexUtils;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.database.DtcDatabase;
import com.jallalor.mds.sdk.store.dtc.PrivateLibRecord;
import com.jallalor.mds.sdk.store.dtc.PublicLibRecord;
import com.jallalor.mds.sdk.store.dtc.StrTableRecord;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.datastream2.DataStreamListView;
import com.jallalor.mds.sdk.datastream2.DataStreamLookup;
import com.jallalor.mds.sdk.datastream2.DataStreamPresenter;
import com.jallalor.mds.sdk.function.menu.FunctionMenuPresenter;
import com.jallalor.mds.sdk.function.menu.FunctionMenuView;
import com.jallalor.mds.sdk.function.menu.FunctionTreeNode;
import com.jallalor.mds.sdk.protocol.DataBlockPair;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.FrameHeader;
import com.jallalor.mds.sdk.protocol.ListResult;
import com.jallalor.mds.sdk.protocol.ProtocolLibLoader;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.step.dtc.DtcLibrary;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.model.ChildInfo;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.ECUInfo;
import com.jallalor.mds.sdk.model.GroupInfo;
import com.jallalor.mds.sdk.model.TreeNode;
import com.jallalor.mds.sdk.obdproject.anche.AnCheReportData;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSocket;
import com.jallalor.mds.sdk.obdproject.chidaobdapi.bean.ChiDaOBDCheckBean;
import com.jallalor.mds.sdk.obdproject.chidaobdapi.presenter.ChiDaOBDCheckPresenter;
import com.jallalor.mds.sdk.obdproject.chidaobdapi.views.IChiDaOBDCheckView;
import com.jallalor.mds.sdk.obdproject.jbtobd.presenter.UploadOBDInformationPresenter;
import com.jallalor.mds.sdk.obdproject.jbtobd.view.IUploadOBDInformationView;
import com.jallalor.mds.sdk.obdproject.view.IOBDDataStreamAndDTCView;
import com.jallalor.mds.sdk.obdproject.webservice.presenter.WebServiceHBObdRTDataPresenter;
import com.jallalor.mds.sdk.obdproject.webservice.view.IHBObdRTDataView;
import com.jallalor.mds.sdk.xml.model.DataStream;
import com.jallalor.mds.sdk.xml.model.DataStreamGroup;
import com.jallalor.mds.sdk.xml.model.EcuInfo;
import com.jallalor.mds.sdk.xml.model.EcuInformationGroup;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.ParamInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OBDDataStreamAndDTCPresenter implements DiagnosisView, IChiDaOBDCheckView,
        DataStreamListView, FunctionMenuView, IHBObdRTDataView, IUploadOBDInformationView {
    /**
     * Must be an Activity, because getActivity casts it and the loading dialogs and quit step need
     * one.
     */
    private Context mContext;
    private String mBuildConfigFlavor;
    private PreferenceStore mSharedFileUtils;
    /**
     * The list is held by reference, not copied: startBuildDataStreamList appends rows to it,
     * updateDataStreamData writes values into it, and the uploads and handleReceiveData read it.
     */
    private ArrayList<DataStreamInfo> mDataStreamInfos;
    protected ArrayList<TreeNode> mDataTreeNode;
    /**
     * Delay in milliseconds between sending the final result data and the scheduled quit message.
     */
    private final static int DELAY_TIME = 5000;
    /**
     * Single-thread scheduler that drives polling; null means no polling timer exists, which
     * readDataStreamTimerTask checks before creating one.
     */
    private ScheduledExecutorService executorService;
    /**
     * Round-robin cursor into mDataStreamInfos used by setReadDataStream; it wraps to 0 after the
     * last row.
     */
    protected int currentIndex = 0;
    /**
     * This id and carSpeedId are put at the head of every polling request built by
     * setReadDataStream.
     */
    private String engineRetationRateId = "";
    private String carSpeedId = "";
    private String ymkd = "";
    /**
     * Stream id whose value updateDataStreamData copies into milxslcMILValue, which then goes out
     * with the result data.
     */
    private String milIndicatorId = "";
    private String milxslcMILValue = "";
    /**
     * Read gate: true means no data stream request is in flight, so the next timer tick may start
     * one.
     */
    private boolean isReadEnable = true;
    private boolean startFlag = false;
    /**
     * While true, each completed data stream update starts a DTC read instead of reopening the
     * read gate.
     */
    private boolean readDtcFlag = true;
    /**
     * Set by host command 21 in handleReceiveData and cleared by dataStreamFinishFrames; it
     * decides whether updates are pushed as JSON over the socket.
     */
    private boolean sendDataStreamBl = false;
    /**
     * Marks that the session is being closed, so DTC completion moves on to freeze frame data or
     * quit rather than back to polling.
     */
    private boolean isExitRequest = false;
    /**
     * Time of the last HANDLE_MSG_CHI_DA_OBD_SEND_DATA_STREAM upload, used by sendDataStream to
     * space uploads at least 400 ms apart.
     */
    private long startTime = 0;
    private IOBDDataStreamAndDTCView mIOBDDataStreamAndDTCView;
    private DtcDatabase dbResourcesManager;
    private ExecutorService cachedThreadPool;
    private AnalysePresenter mAnalysePresenter;
    private DataStreamPresenter mSelectDataStreamPresenter;
    private WebServiceHBObdRTDataPresenter mWebServiceHBObdRTDataPresenter;
    private FunctionMenuPresenter mChooseFunctionPresenter;
    private UploadOBDInformationPresenter mUploadOBDInformationPresenter;
    private ChiDaOBDCheckPresenter mChiDaOBDCheckPresenter;
    /**
     * Latest decoded fault codes; replaced as a whole by getDtcFromResourceDB or getDtcFromXml on
     * a pool thread and read by the uploads.
     */
    private List<Dtc> mDtcs = new ArrayList<Dtc>();
    private boolean isPcbuCode = true;
    /**
     * Freeze frame rows built by buildFreezeFrameDataStream and sent in the result data;
     * quitSystem empties it.
     */
    private List<DataStreamInfo> mFreezeFrameDataStreamInfos = new ArrayList<>();
    /**
     * Upload counters shown through updateTextView, one for accepted uploads and one for failed or
     * rejected ones.
     */
    private int updateSuccess = 0, updateFiled = 0;
    private long mTime = 0;
    /**
     * Becomes true after the first full pass of the polling cursor, after which setReadDataStream
     * also leaves out a set of show numbers.
     */
    private boolean isReadDown = false;
    /**
     * One-shot guard so sendDataStreamStartFrames sends the start frames only once per presenter.
     */
    private boolean isSendDataStreamStartFrames = true;
    private String chiDaCheckStatus, strFunctionID, strLabel;
    /**
     * Freeze frame indices as strings, "0" to "n-1", built by getParameter and sent one at a time
     * by startReadFrameDataStream.
     */
    private List<String> mDTCList = null;
    private int mDTCCurrentIndex = 0;
    private boolean mIsFrameDTC = false;
    /**
     * Vehicle information rows (ECUInfo) built from the ECU info frames; handleReceiveData command
     * 3 reads the row at index 1.
     */
    private List<Object> mVehicleInfos = new ArrayList<>();
    /**
     * Group ids taken from type 5 "group" parameters in parseEcuData; they filter the top level in
     * parseEcuInfo.
     */
    private List<String> mChooseGroup = new ArrayList<>();
    private boolean isShowGroup = false;
    /**
     * Step sequences looked up by function id in showFunctionList or startReadDataStream; any of
     * them may be null, and each caller checks before running one.
     */
    private StepSequence mFunctionUnit, mDataStreamFunctionUnit, mDtcFunctionUnit, mFreezeFrameDataStreamFunctionUnit, mReadVINFunctionUnit, mQuitFunctionUnit;
    private FileOutputStream out;

    public OBDDataStreamAndDTCPresenter(Context context, ArrayList<DataStreamInfo> dataStreamInfos, String buildConfigFlavor,
                                        PreferenceStore sharedFileUtils, IOBDDataStreamAndDTCView iobdDataStreamAndDTCView) {
        mContext = context;
        mIOBDDataStreamAndDTCView = iobdDataStreamAndDTCView;
        mBuildConfigFlavor = buildConfigFlavor;
        mDataStreamInfos = dataStreamInfos;
        mSharedFileUtils = sharedFileUtils;
        init();
    }

    /**
     * Handler built with the no-argument constructor, so it is bound to the Looper of the thread
     * that created the presenter; pool threads post message codes here to get back onto that
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Pushes a snapshot of all live stream rows over AnCheSocket.
                case HANDLE_MSG_SEND_DATA_STREAM:
                    /*发送实时数据流*/
                    String sendStr = AnCheReportData.getInstance().saveRealTimeDataStream(mDataStreamInfos);
                    // The string is built from mDataStreamInfos at the moment the message is
                    // handled, not when it was posted.
                    AnCheSocket.getInstance().sendRealTimeDataStreamMsg(sendStr);
                    break;
                // Scheduled by sendDataStreamResultData after DELAY_TIME; clearing isExitRequest
                // first lets the later quit callbacks run normally.
                case HANDLE_MSG_QUIT_DATA_STREAM:
                    /*处理退出数据流后的 UI 操作*/
                    isExitRequest = false;
                    quitSystem();
                    break;
                // Posted after DTC parsing finishes: it reopens the read gate and stops chaining
                // further DTC reads, so polling resumes unless an exit is pending.
                case HANDLE_MSG_ANALYZE_DTC:
                    /*解析 DTC*/
                    setReadEnable(true);
                    readDtcFlag = false;
                    if (isExitRequest) {
                        // On exit, the listed flavors, IMS_ANCHE among them, quit at once; every
                        // other flavor first reads freeze frame data, which then leads to the
                        // result data and quit.
                        if ("IMS_ANCHE".equals(mBuildConfigFlavor)
                                || "".equals(mBuildConfigFlavor)
                                || "".equals(mBuildConfigFlavor)
                                || "".equals(mBuildConfigFlavor)
                                || "".equals(mBuildConfigFlavor)
                                || "".equals(mBuildConfigFlavor)) {
                            quitSystem();
                        } else {
                            readFreezeFrameDataStream();
                        }
                    }
                    break;
                // Builds a report from the live rows, the current fault codes and two localized
                // fuel type labels, and posts it to the web service under
                // AppConfig.webServiceNamespace.
                case HANDLE_MSG_HUA_YAN_SEND_DATA_STREAM:
                    /*华颜项目新增需求*/
                    String hyDataStreamSendStr = AnCheReportData.getInstance().saveHuaYanRealTimeDataStream(mDataStreamInfos, mDtcs,
                            mContext.getString(R.string.an_che_str_obd_type_gasoline), mContext.getString(R.string.an_che_str_obd_type_Diesel));
                    mWebServiceHBObdRTDataPresenter.requestOrderList(AppConfig.webServiceNamespace, hyDataStreamSendStr);
                    break;
                // ECU information has been parsed on the pool thread, so polling can start;
                // readDataStreamTimerTask does nothing if the timer already runs.
                case HANDLE_MSG_ANALYZE_ECU_INFO:
                    readDataStreamTimerTask();
                    break;
                // Stamping startTime before the upload lets sendDataStream measure the gap to the
                // next one.
                case HANDLE_MSG_CHI_DA_OBD_SEND_DATA_STREAM:
                    startTime = System.currentTimeMillis();
                    String chiDaDataStreamSendStr = AnCheReportData.getInstance().saveChiDaRealTimeDataStream(
                            mDataStreamInfos, chiDaCheckStatus, mContext.getString(R.string.an_che_str_obd_type_gasoline), mContext.getString(R.string.an_che_str_obd_type_Diesel));
                    mChiDaOBDCheckPresenter.uploadChiDaOBDCheck(chiDaDataStreamSendStr, "1");
                    break;
                // Sends live rows, fault codes and vehicle info rows as one JSON string over the
                // socket.
                case HANDLE_MSG_JBT_OBD_SEND_JSON_DATA_STREAM:
                    /*通过ws发送数据流到上位机*/
                    String jsonStr = AnCheReportData.getInstance().saveJBTRealTimeDataStream(mDataStreamInfos, mDtcs, mVehicleInfos);
                    AnCheSocket.getInstance().sendJbtRealTimeDataStream(jsonStr);
                    break;
                // Uploads live rows with type "2", the hardware and software versions held by
                // AnCheSingleton, and the session start time.
                case HANDLE_MSG_SEND_NEW_ENERGY_DATA_STREAM:
                    /*发送新能源数据流到服务器*/
                    String newEnergyDataStreamString = AnCheReportData.getInstance().saveNewEnergyRealTimeDataStream(mDataStreamInfos);
                    mUploadOBDInformationPresenter.uploadOBDInformation(newEnergyDataStreamString, "2", AnCheSingleton.getInstance().getHardVersion(), AnCheSingleton.getInstance().getSoftVersion(), AnCheReportData.getInstance().getStartTime(), "");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Message codes for the handler; each send site posts one of these with sendEmptyMessage or
     * sendEmptyMessageDelayed.
     */
    private static final int HANDLE_MSG_SEND_DATA_STREAM = 0;
    private static final int HANDLE_MSG_QUIT_DATA_STREAM = 1;
    private static final int HANDLE_MSG_ANALYZE_DTC = 2;
    private static final int HANDLE_MSG_HUA_YAN_SEND_DATA_STREAM = 3;
    private static final int HANDLE_MSG_ANALYZE_ECU_INFO = 4;
    private static final int HANDLE_MSG_CHI_DA_OBD_SEND_DATA_STREAM = 5;
    private static final int HANDLE_MSG_SHOW_LOADING = 6;
    private static final int HANDLE_MSG_JBT_OBD_SEND_JSON_DATA_STREAM = 8;
    private static final int HANDLE_MSG_SEND_NEW_ENERGY_DATA_STREAM = 9;

    /*解析冻结帧数据流*/
    private void buildFreezeFrameDataStream(UiShowData ds) {
        // Builds freeze frame rows from a type 2 UI message: each type 0 parameter points at
        // cached bytes, which parseFrame splits into (id, value) pairs, and each pair becomes one
        // DataStreamInfo with its caption, limits and unit taken from the freeze frame
        // definitions.
        ParamInfo mParamInfo = null;
        Vector<Byte> bvect = null;
        int nSize;
        int nSubSize;
        // A null message leaves mFreezeFrameDataStreamInfos as the caller left it (showUIMsg has
        // just cleared it).
        if (ds != null) {
            nSize = ds.getVectorValue().size();
            for (int i = 0; i < nSize; i++) {
                mParamInfo = ConfigStore.parseObject(ds.getVectorValue().get(i));
                if (mParamInfo.getType() == 0) {
                    bvect = DataCache.getBytes(mParamInfo.getValue());
                    // Missing cached bytes end the whole method, so parameters after this one are
                    // not parsed either.
                    if (bvect == null) {
                        return;
                    }
                    FrameHeader mFrameHeader = new FrameHeader();
                    Vector<DataBlockPair> vtDataBlockPair = new Vector<DataBlockPair>();
                    if (ConfigStore.parseFrame(bvect, mFrameHeader, vtDataBlockPair)) {
                        nSubSize = vtDataBlockPair.size();
                        for (int j = 0; j < nSubSize; j++) {
                            DataStream mDataStream;
                            DataStreamInfo mDataStreamInfo = new DataStreamInfo();
                            String strInfo = ConfigStore.bytesToString(vtDataBlockPair.get(j).getFirst().getData());
                            mDataStreamInfo.setStrID(strInfo);
                            mDataStream = null;
                            String strValue;
                            // Groups are searched in the map's key order and the first group that
                            // defines the id supplies group, caption and limits; an id found in no
                            // group keeps only its id and value.
                            Map<String, DataStreamGroup> mGroup = FunctionList.getMapFreezeFrameDataStreamGroup();
                            if (mGroup != null) {
                                Set<String> key = mGroup.keySet();
                                for (Iterator<String> it = key.iterator(); it.hasNext(); ) {
                                    String s = it.next();
                                    DataStreamGroup streamGroup = mGroup.get(s);
                                    // The cast is needed because getMapDataStream returns untyped
                                    // values.
                                    mDataStream = (DataStream) streamGroup.getMapDataStream().get(strInfo);
                                    if (mDataStream != null) {
                                        mDataStreamInfo.setStrGroup(streamGroup.getStrCaption());
                                        mDataStreamInfo.setStrCaption(mDataStream.getCaption());
                                        mDataStreamInfo.setStrMinValue(mDataStream
                                                .getMinValue());
                                        mDataStreamInfo.setStrMaxValue(mDataStream
                                                .getMaxValue());
                                        break;
                                    }
                                }
                            }
                            strValue = ConfigStore.bytesToString(vtDataBlockPair.get(j)
                                    .getSecond().getData());
                            //判断值是否是str_Table
                            strValue = ConfigStore.translateStrTable(strValue, FunctionList.getMapStrTable());
                            if (mDataStream != null) {
                                mDataStreamInfo.setStrUnit(mDataStream.getUnit());
                            }
                            mDataStreamInfo.setStrValue(strValue);
                            // Rows are appended, so repeated freeze frame parameters add up in one
                            // list until it is cleared.
                            mFreezeFrameDataStreamInfos.add(mDataStreamInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rewrites a hex DTC id into a letter-prefixed code: the top two bits of the first byte pick a
     * prefix character, the low six bits are written again as one hex byte, and the rest of the id
     * after its first two hex digits is appended in upper case.
     */
    private String changeDtcIdToPcbuStr(String dtcId) {
        if (dtcId == null) {
            return "";
        }
        // The id must be even-length hex, because the first decoded byte is read right away.
        byte[] bid = HexUtils.hexToBytes(dtcId);
        // Example: first byte 0x41 gives index 0x41 / 64 = 1 and low bits 0x41 & 0x3F = 0x01;
        // first byte 0xC3 gives index 3 and low bits 0x03.
        int i = (bid[0] & 0xFF) / 64;
        int first = (bid[0] & 0x3F);
        return ("".charAt(i) + HexUtils.byteToHex((byte) first) + dtcId.substring(2))
                .toUpperCase();
    }

    /**
     * shutdownNow interrupts the polling task, and nulling the field lets readDataStreamTimerTask
     * create a new scheduler later.
     */
    private void cleanSendTimerTask() {
        if (null != executorService) {
            executorService.shutdownNow();
            executorService = null;
        }
    }

    /**
     * For the listed flavors, stops JSON streaming and tells the socket peer that the data stream
     * has ended.
     */
    private void dataStreamFinishFrames() {
        if ("".equals(mBuildConfigFlavor) || "".equals(mBuildConfigFlavor)
                || "".equals(mBuildConfigFlavor)
                || "".equals(mBuildConfigFlavor)
                || "".equals(mBuildConfigFlavor)
                || "".equals(mBuildConfigFlavor)
                || "".equals(mBuildConfigFlavor)
                || "IMS_BEIJING_D91".equals(mBuildConfigFlavor)) {
            sendDataStreamBl = false;
            AnCheSocket.getInstance().sendDataStreamFinishFrames();
        }
    }

    /**
     * Returns a group node followed by all its checked leaves and non-empty subgroups in
     * pre-order; a leaf is returned only when checked. Example: group G with checked A and
     * unchecked B gives [G, A]; with neither checked it gives [].
     */
    private ArrayList<TreeNode> getCheckedNode(TreeNode node) {
        ArrayList<TreeNode> nodes = new ArrayList<>();
        try {
            // A group is added before its children are visited, so it always comes right before
            // its own descendants in the result.
            if (node.getHasChild()) {
                nodes.add(node);
                ArrayList<TreeNode> nodes_temp = node.getChildNodes();

                for (int i = 0; i < nodes_temp.size(); i++) {
                    ArrayList<TreeNode> tempnode = getCheckedNode(nodes_temp.get(i));
                    if (tempnode.size() != 0) {
                        nodes.addAll(tempnode);
                    }
                }
            } else {
                if (node.getChildInfo().isbChecked()) {
                    nodes.add(node);
                }
            }
            // Only the group itself was collected, meaning nothing under it is checked, so it is
            // dropped; callers rely on this so that every returned group is followed by at least
            // one more node.
            if (nodes.size() == 1) {
                if (node.getHasChild()){
                    nodes.remove(nodes.size() - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nodes;
    }

    /**
     * Decodes fault codes from a type 0 UI message and looks up their text in the SQLite DTC
     * database: private library records first, then public ones, then string records by id. Codes
     * that match nothing keep their raw id, reformatted by changeDtcIdToPcbuStr when possible.
     */
    private void getDtcFromResourceDB(UiShowData osgDtcResult, String strVal) {
        if (osgDtcResult == null) {
            return;
        }
        // mDtcs is rebuilt on every call; a null message leaves the previous codes in place.
        mDtcs.clear();
        List<Dtc> mDTCList = new ArrayList<>();
        List<String> dtcIdList = new ArrayList<>();
        for (int i = 0; i < osgDtcResult.getVectorValue().size(); i++) {
            ParamInfo param = ConfigStore.parseObject(osgDtcResult.getVectorValue().get(i));
            int name_key = param.getType();
            // Type 1 and type 2 parameters carry no codes and are skipped; only type 0 frames are
            // decoded.
            if (name_key == 1 || name_key == 2) {
            } else if (name_key == 0) {
                Vector<Byte> bvect = DataCache.getBytes(param.getValue());
                int nSize = bvect.size();
                FrameHeader mFrameHeader = new FrameHeader();
                Vector<DataBlockPair> vtDataBlockPair = new Vector<>();
                if (ConfigStore.parseFrame(bvect, mFrameHeader, vtDataBlockPair)) {
                    int nSubSize = vtDataBlockPair.size();
                    for (int j = 0; j < nSubSize; j++) {
                        Dtc dtc = new Dtc();
                        // Ids count from 1 within each frame and start again for every type 0
                        // parameter.
                        dtc.setId(String.valueOf(j + 1));

                        String dtcId = ConfigStore.bytesToString(vtDataBlockPair.get(j).getFirst().getData());
                        dtc.setFaultCode(dtcId);
                        String dtcStatus = ConfigStore.bytesToString(vtDataBlockPair.get(j).getSecond().getData());
                        String dtcStatusTable = null;
                        if (!TextUtils.isEmpty(dtcStatus)) {
                            dtcStatusTable = ConfigStore.translateStrTable(dtcStatus, FunctionList.getMapStrTable());
                        }
                        // If the status is not a string table key, or translates to empty text,
                        // the raw status is kept.
                        dtc.setStatus(TextUtils.isEmpty(dtcStatusTable) ? dtcStatus : dtcStatusTable);
                        mDTCList.add(dtc);
                        dtcIdList.add(dtcId);
                    }
                }
            }
        }

        // find dtc text in the sqlite database, private library first, then public library.
        final String strpath = dbResourcesManager.getPath();
        // activePath must start with the database path: that many leading characters are cut off
        // so the query uses a path relative to the database.
        int begin_index = strpath.length();

        String activePath = osgDtcResult.getActivePath();
        // Double slashes are turned into the platform separator before the prefix is cut, so the
        // cut length is counted on the normalized path.
        activePath = activePath.replaceAll("//", File.separator);
        activePath = activePath.substring(begin_index);
        activePath = FileUtils2.formatPath(activePath);

        List<Long> strIdList = new ArrayList<>(); //record all Str_ID

        // strIdList collects the string ids of every private and public record so that a single
        // query can fetch all texts.
        List<PrivateLibRecord> plibRecords = dbResourcesManager.queryDtcEntries(dtcIdList, activePath);

        for (PrivateLibRecord record : plibRecords) {
            strIdList.add(record.getStrTableId());
        }

        List<PublicLibRecord> pulibRecords = new ArrayList<>();
        // Public records are only queried when the private library returned fewer records than
        // there are codes.
        if (plibRecords.size() < mDTCList.size()) {
            pulibRecords.addAll(dbResourcesManager.queryDtcEntriesOrPublic(
                    dtcIdList, activePath));

            for (PublicLibRecord record : pulibRecords) {
                Log.i("", record.toString());
                strIdList.add(record.getStrTableId());
            }
        }

        // records is the shared text pool for both libraries; if it is null or empty, no code gets
        // a description and all of them fall through to the raw-id handling below.
        List<StrTableRecord> records = dbResourcesManager.queryDtcStrings(strIdList);

        // Each code is resolved on its own: a private record with the same id whose string id is
        // in records wins, otherwise the same search runs over the public records.
        for (Dtc dtc : mDTCList) {
            boolean isFound = false;
            // Type 0 marks a private match and type 1 a public match; the record caption replaces
            // the raw fault code as the shown code.
            if (records != null && records.size() > 0) {
                for (PrivateLibRecord pRecord : plibRecords) {
                    if (pRecord.getDtcId().equals(dtc.getFaultCode())) {
                        for (StrTableRecord sRecord : records) {
                            if (pRecord.getStrTableId() == sRecord.getStrId()) {
                                // strVal picks between the English and the Chinese text of the
                                // string record.
                                if (strVal.equals("")) {
                                    dtc.setDescription(sRecord.getEnglish());
                                } else {
                                    dtc.setDescription(sRecord.getChinese());
                                }
                                dtc.setFaultCode(pRecord.getCaption());
                                dtc.setType(0);
                                isFound = true;
                                break;
                            }
                        }
                        // The search stops at the first private record with this id, even when its
                        // text was not found; the public search then gets a chance.
                        break;
                    }
                }

                // The public search only runs when the private search found nothing for this code.
                if (!isFound) {
                    for (PublicLibRecord pRecord : pulibRecords) {
                        if (pRecord.getDtcId().equals(dtc.getFaultCode())) {
                            for (StrTableRecord sRecord : records) {
                                if (pRecord.getStrTableId() == sRecord.getStrId()) {
                                    if (strVal.equals("")) {
                                        dtc.setDescription(sRecord.getEnglish());
                                    } else {
                                        dtc.setDescription(sRecord.getChinese());
                                    }
                                    dtc.setType(1);
                                    dtc.setFaultCode(pRecord.getCaption());
                                    isFound = true;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            }

            // Unresolved codes longer than two characters are reformatted; shorter or null codes
            // are left as they are.
            if (!isFound && isPcbuCode && dtc.getFaultCode() != null) {
                if (dtc.getFaultCode().length() > 2) {
                    dtc.setFaultCode(changeDtcIdToPcbuStr(dtc.getFaultCode()));
                }
            }

            // Guarantees a non-null description for display and for the report builders.
            if (dtc.getDescription() == null) {
                dtc.setDescription("");
            }

            mDtcs.add(dtc);
        }
    }

    /**
     * Decodes fault codes like getDtcFromResourceDB but looks them up through DtcLibrary and the
     * XML DTC map, with optional hyphen sub-codes that are resolved and joined separately.
     */
    private void getDtcFromXml(UiShowData osgDtcResult, String strVal) {
        if (osgDtcResult == null)
            return;

        // mDtcs is cleared before decoding, so a frame that fails to parse leaves an empty list.
        mDtcs.clear();

        Dtc mDTC;
        ParamInfo mParamInfo;
        Vector<Byte> bvect = null;
        int nSize;
        int nSubSize;

        DtcLibrary mDtcLibrary = DtcLibrary.getInstance();

        for (int i = 0; i < osgDtcResult.getVectorValue().size(); i++) {
            mParamInfo = ConfigStore.parseObject(osgDtcResult.getVectorValue().get(i));
            int name_key = mParamInfo.getType();
            // Type 1 and type 2 parameters carry no codes; only type 0 frames are decoded.
            if (name_key == 1) {

            } else if (name_key == 2) {

            } else if (name_key == 0) {
                bvect = DataCache.getBytes(mParamInfo.getValue());
                nSize = bvect.size();

                FrameHeader mFrameHeader = new FrameHeader();
                Vector<DataBlockPair> vtDataBlockPair = new Vector<DataBlockPair>();
                if (ConfigStore.parseFrame(bvect, mFrameHeader, vtDataBlockPair)) {
                    nSubSize = vtDataBlockPair.size();
                    for (int j = 0; j < nSubSize; j++) {
                        mDTC = new Dtc();
                        // Ids count from 1 within each frame.
                        mDTC.setId(String.valueOf(j + 1));

                        String dtcCode = ConfigStore.bytesToString(vtDataBlockPair.get(j).getFirst().getData());
                        mDTC.setFaultCode(dtcCode);

                        String dtcSubCode = null;
                        List<String> dtcSubCodeList = new ArrayList<>();
                        // With sub-code splitting on, a code such as "P0100-1A-2B" gives the base
                        // "P0100" and the sub-codes ["1A", "2B"]; otherwise the whole code is the
                        // base.
                        if (mDtcLibrary.isSplitSubCode() && dtcCode.contains("-")) {
                            String[] dtcCodeStr = dtcCode.split("-");
                            dtcSubCode = dtcCodeStr[0];
                            for (int k = 1; k < dtcCodeStr.length; k++) {
                                dtcSubCodeList.add(dtcCodeStr[k]);
                            }
                        } else {
                            dtcSubCode = dtcCode;
                        }

                        Dtc dtcContent = null;
                        boolean isFromPublic = false;
                        // The private library, when present, takes the place of the XML DTC map;
                        // the public library is only tried if that lookup finds nothing.
                        if (mDtcLibrary.hasPrivateLibrary()) {
                            dtcContent = mDtcLibrary.findPrivateDtc(dtcSubCode, strVal);
                        } else {
                            dtcContent = (Dtc) FunctionList.getMapDTC().get(dtcSubCode);
                        }

                        // isFromPublic is set only when the public lookup was tried, and is
                        // cleared again below if it also found nothing, so type 1 means a real
                        // public match.
                        if (dtcContent == null) {
                            if (mDtcLibrary.hasPublicLibrary()) {
                                dtcContent = mDtcLibrary.findPublicDtc(dtcSubCode, strVal);
                                isFromPublic = true;
                            }
                        }

                        // A resolved base code takes the library's code and text, then each
                        // sub-code is appended with "-", resolved when the sub-code table knows
                        // it, raw otherwise.
                        if (dtcContent != null) {
                            mDTC.setFaultCode(dtcContent.getFaultCode());
                            mDTC.setDescription(dtcContent.getDescription());
                            for (String dtcEx : dtcSubCodeList) {
                                Dtc dtcExContent = mDtcLibrary.findSubDtc(dtcEx, strVal);
                                if (dtcExContent != null) {
                                    mDTC.setFaultCode(mDTC.getFaultCode() + "-" + dtcExContent.getFaultCode());
                                    // A sub-code description is only appended when it holds more
                                    // than whitespace, so no trailing "-" is left.
                                    if (!TextUtils.isEmpty(dtcExContent.getDescription().trim())) {
                                        mDTC.setDescription(mDTC.getDescription() + "-" + dtcExContent.getDescription());
                                    }
                                } else {
                                    mDTC.setFaultCode(mDTC.getFaultCode() + "-" + dtcEx);
                                }
                            }
                        } else {
                            // Unresolved split codes keep the original hyphenated code; unresolved
                            // plain codes longer than two characters are reformatted.
                            if (mDtcLibrary.isSplitSubCode() && dtcCode.contains("-")) {
                                mDTC.setFaultCode(dtcCode);
                            } else {
                                if (isPcbuCode && dtcCode != null && dtcCode.length() > 2) {
                                    mDTC.setFaultCode(changeDtcIdToPcbuStr(dtcCode));
                                }
                            }
                            isFromPublic = false;
                        }

                        String dtcStatus = ConfigStore.bytesToString(vtDataBlockPair.get(j).getSecond().getData());
                        // The status is always passed through the string table, unlike the
                        // database path, which keeps the raw status when the translation is empty.
                        mDTC.setStatus(ConfigStore.translateStrTable(dtcStatus, FunctionList.getMapStrTable()));
                        if (isFromPublic) {
                            mDTC.setType(1);
                        } else {
                            mDTC.setType(0);
                        }

                        mDtcs.add(mDTC);
                    }
                }
            }
        }
    }

    /**
     * Depth-first search for an ECU information entry by id: at each group the direct entries are
     * checked before its subgroups, and the first hit in map key order is returned, or null.
     */
    private EcuInfo getEcuInfoByID(Map<String, EcuInformationGroup> ecugroup, final String strID) {
        EcuInfo info = null;
        EcuInformationGroup ecu = null;
        Set<String> list = ecugroup.keySet();
        Map<String, EcuInfo> map = null;
        for (Iterator<String> it = list.iterator(); it.hasNext(); ) {
            ecu = ecugroup.get(it.next());
            map = ecu.getMapEcuInfo();
            if (null != map) {
                info = map.get(strID);
                if (info != null) {
                    break;
                }
            }
            Map<String, EcuInformationGroup> subGroup = null;
            subGroup = ecu.getMapSubEcuInformationGroup();
            // The recursive result is assigned to info, so a miss in the subgroups leaves null and
            // the loop moves on to the next group.
            if (null != subGroup) {
                info = getEcuInfoByID(subGroup, strID);
                if (info != null) {
                    break;
                }
            }
        }
        return info;
    }

    /*构建车辆信息列表*/
    private void getListView(UiShowData ds) {
        // Builds the vehicle information rows for a type 6 message: group ids listed for this
        // function in DataCache.listCache select a scan-filtered tree, otherwise the groups from
        // parseEcuData are used, and the checked leaves of the tree become rows in mVehicleInfos.
        Map<String, List<String>> tmp = DataCache.listCache;
        boolean isNoGroup = false;
        List<String> list = new ArrayList<>();
        if (tmp != null) {
            List<String> showList = tmp.get(ds.getFunctionID());
            if (showList != null) {
                for (int i = 0; i < showList.size(); i++) {
                    String showString = showList.get(i);
                    // Each entry has the form "key=a-b=c"; every part after the first "=" is split
                    // on "-", so "group=1-2=5" gives the ids [1, 2, 5].
                    String[] data = showString.split("=");
                    List<String> ids = new ArrayList<>();
                    for (int j = 1; j < data.length; j++) {
                        String[] idArray = data[j].split("-");
                        for (int k = 0; k < idArray.length; k++) {
                            ids.add(idArray[k]);
                        }
                    }
                    // Only the "group" entry feeds the group list; the other entries are used by
                    // parseScanEcuInfo through the whole map as the leaf lists of a group.
                    if (data[0].equals("group")) {
                        list.addAll(ids);
                    }
                }
            }
        }
        // Without scan groups the tree comes from parseEcuInfo filtered by mChooseGroup, or
        // unfiltered if that list is empty.
        isNoGroup = list.size() == 0;
        ArrayList<TreeNode> mEcuInfoList = null;
        Map<String, EcuInformationGroup> ecuInformationMap = FunctionList.getMapECUInformation();
        if (!isNoGroup) {
            isShowGroup = true;
            mEcuInfoList = parseScanEcuInfo(ecuInformationMap, 0, list, tmp);
        } else {
            mEcuInfoList = parseEcuInfo(ecuInformationMap, 0, mChooseGroup);
        }
        /*获取被选中的车辆信息单元*/
        List<TreeNode> checkedNodes = new ArrayList<>();
        // Only groups with checked descendants and the checked leaves survive getCheckedNode, so
        // each group in checkedNodes is followed by its content.
        for (int i = 0; i < mEcuInfoList.size(); i++) {
            ArrayList<TreeNode> nodes = getCheckedNode(mEcuInfoList.get(i));
            if (nodes.size() != 0) {
                checkedNodes.addAll(nodes);
            }
        }
        // isShowGroup can also have been set by parseEcuData, so grouped display does not require
        // the scan path.
        if (!isShowGroup) {
            showNotSetGroupInfo(checkedNodes, ecuInformationMap, ds);
        } else {
            showSetGroupInfo(checkedNodes, ecuInformationMap, ds);
        }
    }

    /*解析参数并读取冻结帧数据流*/
    private void getParameter(UiShowData ds) {
        // Reads freeze frame parameters: type 1 gives the function to run, type 2 the list label,
        // and each type 0 frame adds one index per data pair; the first index is then requested. A
        // null message or no pairs only closes the loading dialog.
        if (ds == null) {
            LoadingDialog.dismiss();
            return;
        }
        // The index list is replaced on each call, so indices from an earlier message are dropped.
        mDTCList = null;
        mIsFrameDTC = true;
        mDTCList = new ArrayList<>();
        for (int i = 0; i < ds.getVectorValue().size(); i++) {
            ParamInfo param = ConfigStore.parseObject(ds
                    .getVectorValue().get(i));
            // The last type 1 and type 2 parameters win when several are present.
            if (param.getType() == 1) {
                strFunctionID = param.getValue();
            } else if (param.getType() == 2) {
                strLabel = param.getLabel();
            } else if (param.getType() == 0) {
                Vector<Byte> bvect = DataCache.getBytes(param.getValue());
                FrameHeader mFrameHeader = new FrameHeader();
                Vector<DataBlockPair> vtDataBlockPair = new Vector<DataBlockPair>();
                if (ConfigStore.parseFrame(bvect, mFrameHeader, vtDataBlockPair)) {
                    int nSubSize = vtDataBlockPair.size();
                    for (int j = 0; j < nSubSize; j++) {
                        // Indices are numbered across all type 0 frames in order: two frames with
                        // 3 and 2 pairs give "0","1","2","0","1".
                        mDTCList.add(String.valueOf(j));
                    }
                }
            }
        }
        // With no indices there is nothing to request, so the flow stops here with the dialog
        // closed.
        if (mDTCList.size() == 0) {
            LoadingDialog.dismiss();
            return;
        }
        // startReadFrameDataStream sends the selected index and runs the function named by the
        // type 1 parameter.
        startReadFrameDataStream(0);
    }

    /**
     * Builds one vehicle information row for a checked leaf: the caption and show number come from
     * the ECU information definitions, and the value is the data pair whose id is numerically
     * equal to the leaf's id. Returns null when the id has no definition, the message has no
     * values, or no pair matches.
     */
    private ECUInfo getProtocelReturnEcuInfoItem(TreeNode checkedNode, Map<String, EcuInformationGroup> ecuInformationMap, UiShowData ds) {
        String checkedNodeID = checkedNode.getChildInfo().getStrID();
        // The definition lookup comes first, so leaves without a definition are left out even when
        // their value is present.
        EcuInfo ecuInfo = getEcuInfoByID(ecuInformationMap, checkedNodeID);
        if (ecuInfo != null) {
            ECUInfo ecuItem = new ECUInfo();
            ecuItem.setStrId(checkedNodeID);
            ecuItem.setStrCaption(ecuInfo.getStrCaption());
            ecuItem.setShowNum(ecuInfo.getShowNum());
            if (ds.getVectorValue() == null) {
                return null;
            } else {
                for (int i = 0; i < ds.getVectorValue().size(); i++) {
                    ParamInfo param = ConfigStore.parseObject(ds.getVectorValue().get(i));
                    if (param.getType() == 0) {
                        Vector<Byte> bvect = DataCache.getBytes(param.getValue());
                        FrameHeader mFrameHeader = new FrameHeader();
                        Vector<DataBlockPair> vtDataBlockPair = new Vector<DataBlockPair>();

                        if (ConfigStore.parseFrame(bvect, mFrameHeader, vtDataBlockPair)) {
                            int nSubSize = vtDataBlockPair.size();
                            for (int j = 0; j < nSubSize; j++) {
                                ECUInfo tempNode = new ECUInfo();
                                tempNode.setStrId(String.valueOf(j + 1));
                                String idStr = ConfigStore.bytesToString(vtDataBlockPair.get(j).getFirst().getData());
                                // An empty pair id is read as 0; any other id must be a decimal
                                // integer or parseInt throws NumberFormatException.
                                if ("".equals(idStr)) {
                                    idStr = "0";
                                }
                                // Ids are compared as integers, so "007" and "7" match.
                                idStr = String.valueOf(Integer.parseInt(idStr));
                                if ("".equals(checkedNodeID)) {
                                    checkedNodeID = "";
                                }
                                checkedNodeID = String.valueOf(Integer.parseInt(checkedNodeID));
                                // The first matching pair wins and its value is passed through the
                                // string table before it is stored.
                                if (checkedNodeID.equals(idStr)) {
                                    String numStr = ConfigStore.bytesToString(vtDataBlockPair.get(j).getSecond().getData());
                                    numStr = ConfigStore.translateStrTable(numStr, FunctionList.getMapStrTable());
                                    ecuItem.setStrInformation(numStr);
                                    return ecuItem;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same collection as getCheckedNode, used for the data stream tree: leaves without ChildInfo
     * are skipped instead of ending the walk, and exceptions are not caught.
     */
    private ArrayList<TreeNode> getRollCheckedNode(TreeNode node) {
        ArrayList<TreeNode> nodes = new ArrayList<TreeNode>();
        if (node.getHasChild()) {
            nodes.add(node);
            ArrayList<TreeNode> nodes_temp = node.getChildNodes();
            for (int i = 0; i < nodes_temp.size(); i++) {
                ArrayList<TreeNode> tempnode = getRollCheckedNode(nodes_temp.get(i));
                if (tempnode.size() != 0) {
                    nodes.addAll(tempnode);
                }
            }
        } else {
            if(node.getChildInfo() != null){
                if (node.getChildInfo().isbChecked()) {
                    nodes.add(node);
                }
            }
        }
        // A group with nothing checked under it is dropped, so startBuildDataStreamList can rely
        // on a following node after each group.
        if (nodes.size() == 1) {
            if (node.getHasChild()) {
                nodes.remove(nodes.size() - 1);
            }
        }
        return nodes;
    }

    /**
     * Registers this presenter as the view of the shared AnalysePresenter, so its diagnosis
     * callbacks land in this class, and creates the helper presenters with this as their view.
     */
    private void init() {
        mAnalysePresenter = AnalysePresenter.getInstance();
        mAnalysePresenter.setView(this);
        mSelectDataStreamPresenter = new DataStreamPresenter(this);
        mWebServiceHBObdRTDataPresenter = new WebServiceHBObdRTDataPresenter(this);
        mUploadOBDInformationPresenter = new UploadOBDInformationPresenter(this);
        mChiDaOBDCheckPresenter = new ChiDaOBDCheckPresenter(this);
        dbResourcesManager = DtcDatabase.getInstance();
        // Cached pool for DTC and ECU frame parsing, which showUIMsg moves off the handler's
        // thread.
        cachedThreadPool = Executors.newCachedThreadPool();
    }

    /**
     * Read by the polling task on the scheduler thread and by onClickQuit.
     */
    private boolean isReadEnable() {
        return this.isReadEnable;
    }

    /**
     * Builds a tree of group nodes with ECU information leaves, recursing into subgroups; at level
     * 0 only groups whose id is in list are returned, or all groups when list is null or empty.
     * Leaves start checked and groups unchecked.
     */
    private ArrayList<TreeNode> parseEcuInfo(Map<String, EcuInformationGroup> ecugroup, int nLevel, List<String> list) {
        ArrayList<TreeNode> nodes = new ArrayList<TreeNode>();
        Map<String, EcuInfo> ecumap = null;

        if (ecugroup == null) {
            return nodes;
        }
        Map<String, EcuInformationGroup> subGroup = null;
        Set<String> keyList = ecugroup.keySet();
        for (Iterator<String> it = keyList.iterator(); it.hasNext(); ) {
            String tempStr = it.next();
            EcuInformationGroup group = ecugroup.get(tempStr);
            GroupInfo info = new GroupInfo();
            info.setStrID(group.getID());
            info.setStrCaption(group.getCaption());
            info.setbChecked(false);
            TreeNode node = new TreeNode(info.getStrCaption());
            node.setLevel(nLevel);
            node.setGroupInfo(info);

            // The filter applies only to the top level: subgroups of a kept group are always
            // attached.
            if (nLevel == 0) {
                if (list != null && list.size() != 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).equals(info.getStrID())) {
                            nodes.add(node);
                            break;
                        }
                    }
                } else if (list == null || list.size() == 0) {
                    nodes.add(node);
                }
            } else {
                nodes.add(node);
            }

            // Each leaf holds the ECU entry's id and caption and a link to its group node.
            ecumap = group.getMapEcuInfo();
            if (null != ecumap) {
                Set<String> key = ecumap.keySet();
                for (Iterator<String> its = key.iterator(); its.hasNext(); ) {
                    String item = its.next();
                    EcuInfo ecu = ecumap.get(item);
                    ChildInfo ecuInfo = new ChildInfo();
                    ecuInfo.setStrID(ecu.getnID());
                    ecuInfo.setStrCaption(ecu.getStrCaption());
                    // Leaves start checked, so getCheckedNode keeps every leaf of every kept
                    // group.
                    ecuInfo.setbChecked(true);
                    TreeNode treeNode = new TreeNode(ecuInfo.getStrCaption());
                    treeNode.setHasParent(true);
                    treeNode.setLevel(nLevel + 1);
                    treeNode.setChildInfo(ecuInfo);
                    treeNode.setParentNode(node);
                    node.addChild(treeNode);
                }
            }
            // Subgroups are built one level deeper with the same list and then re-linked under
            // this node.
            subGroup = group.getMapSubEcuInformationGroup();
            if (null != subGroup) {
                ArrayList<TreeNode> cnode = parseEcuInfo(subGroup, nLevel + 1, list);
                Iterator<TreeNode> itlist = cnode.iterator();
                while (itlist.hasNext()) {
                    TreeNode cnewNode = itlist.next();
                    cnewNode.setParentNode(node);
                    cnewNode.setHasParent(true);
                    node.addChild(cnewNode);
                }
            }
        }
        return nodes;
    }

    /**
     * Like parseEcuInfo but driven by the scan map: at each level a group is kept only when its id
     * is in list, and the matched id then selects, from map, both the leaf ids shown for that
     * group and the list used to filter its subgroups.
     */
    private ArrayList<TreeNode> parseScanEcuInfo(Map<String, EcuInformationGroup> ecugroup, int nLevel, List<String> list, Map<String, List<String>> map) {
        ArrayList<TreeNode> nodes = new ArrayList<>();
        Map<String, EcuInfo> ecumap = null;
        Map<String, EcuInformationGroup> subGroup = null;
        Set<String> keyList = ecugroup.keySet();
        for (Iterator<String> it = keyList.iterator(); it.hasNext(); ) {
            String tempStr = it.next();
            EcuInformationGroup group = ecugroup.get(tempStr);
            String scanId = "";
            GroupInfo info = new GroupInfo();
            info.setStrID(group.getID());
            info.setStrCaption(group.getCaption());
            info.setbChecked(false);
            TreeNode node = new TreeNode(info.getStrCaption());
            node.setLevel(nLevel);
            node.setGroupInfo(info);

            // scanId stays at its initial value when the group is not in list, and that value is
            // still used below to look up leaf and subgroup lists.
            if (list != null && list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).equals(info.getStrID())) {
                        nodes.add(node);
                        // The matched group id becomes the key for this group's leaves and
                        // subgroups in map.
                        scanId = info.getStrID();
                        break;
                    }
                }
            } else if (list == null || list.size() == 0) {
                nodes.add(node);
            }

            ecumap = group.getMapEcuInfo();
            if (ecumap != null) {
                Set<String> key = ecumap.keySet();
                // A group without a scan list shows all its ECU entries; with one, it shows only
                // entries whose id appears in it.
                List<String> scanArray = map.get(scanId);
                for (Iterator<String> its = key.iterator(); its.hasNext(); ) {
                    String item = its.next();
                    EcuInfo ecu = ecumap.get(item);
                    // One leaf is added per matching scan entry, so an id listed twice gives two
                    // leaves.
                    if (scanArray == null || scanArray.size() == 0) {
                    } else {
                        for (int i = 0; i < scanArray.size(); i++) {
                            if (ecu.getnID().equals(scanArray.get(i))) {
                                ChildInfo ecuInfo = new ChildInfo();
                                ecuInfo.setStrID(ecu.getnID());
                                ecuInfo.setStrCaption(ecu.getStrCaption());
                                ecuInfo.setbChecked(true);
                                TreeNode treeNode = new TreeNode(ecuInfo.getStrCaption());
                                treeNode.setHasParent(true);
                                treeNode.setLevel(nLevel + 1);
                                treeNode.setChildInfo(ecuInfo);
                                treeNode.setParentNode(node);
                                node.addChild(treeNode);
                            }
                        }
                        // Skips the add-all code below, which is only for groups without a scan
                        // list.
                        continue;
                    }
                    ChildInfo ecuInfo = new ChildInfo();
                    ecuInfo.setStrID(ecu.getnID());
                    ecuInfo.setStrCaption(ecu.getStrCaption());
                    ecuInfo.setbChecked(true);
                    TreeNode treeNode = new TreeNode(ecuInfo.getStrCaption());
                    treeNode.setHasParent(true);
                    treeNode.setLevel(nLevel + 1);
                    treeNode.setChildInfo(ecuInfo);
                    treeNode.setParentNode(node);
                    node.addChild(treeNode);
                }
            }
            subGroup = group.getMapSubEcuInformationGroup();
            if (subGroup != null) {
                // Subgroups are filtered by this group's own scan list instead of the parent list.
                ArrayList<TreeNode> cnode = parseScanEcuInfo(subGroup, nLevel + 1, map.get(scanId), map);
                Iterator<TreeNode> itlist = cnode.iterator();
                while (itlist.hasNext()) {
                    TreeNode cnewNode = itlist.next();
                    cnewNode.setParentNode(node);
                    cnewNode.setHasParent(true);
                    node.addChild(cnewNode);
                }
            }
        }
        return nodes;
    }

    /**
     * @Description:退出系统
     */
    private void quitSystem() {
        // Closes any dialog, drops freeze frame rows and cancels a pending delayed quit so it
        // cannot fire a second time.
        LoadingDialog.dismiss();
        mFreezeFrameDataStreamInfos.clear();
        handler.removeMessages(HANDLE_MSG_QUIT_DATA_STREAM);
        // With no quit step, or once showTipPopupWindow has cleared it, only the clean-up above
        // happens; otherwise the quit step runs and its result comes back through notiyQuitResult.
        if (mQuitFunctionUnit != null && mAnalysePresenter != null) {
            LoadingDialog.show(getActivity(), "正在退出系统...", false, false, null);
            mAnalysePresenter.runFunction(mQuitFunctionUnit);
        }
    }

    /**
     * Starts polling once; later calls do nothing while a scheduler exists, so it can be called
     * from several callbacks.
     */
    private void readDataStreamTimerTask() {
        if (null != executorService) {
            return;
        }
        // One thread keeps ticks in order, and every tick checks the read gate first.
        executorService = new ScheduledThreadPoolExecutor(1);
        // Ticks every 10 ms from time 0; the gate, not the period, sets the real rate, one request
        // per completed update.
        executorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The gate is closed before the request, and updateDataStreamData, the
                // HANDLE_MSG_ANALYZE_DTC case or showDialogMsg opens it again.
                if (isReadEnable()) {
                    setReadEnable(false);
                    readDataStream();
                }
            }
        }, 0,
                10, TimeUnit.MILLISECONDS
        );
    }

    /*读取故障码，无法读取时退出系统*/
    private void readDtc() {
        // Starts a DTC read when the step exists and chaining is allowed; otherwise the session
        // goes straight to quit.
        if (null != mDtcFunctionUnit && readDtcFlag) {
            mAnalysePresenter.runFunction(mDtcFunctionUnit);
        } else {
            quitSystem();
        }
    }

    /**
     * Replaces any open dialog with a new one while the freeze frame step runs; without that step
     * or without AnalysePresenter, the session quits.
     */
    private void readFreezeFrameDataStream() {
        // Without this dismiss a second dialog would be shown on top of the first.
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        if (mFreezeFrameDataStreamFunctionUnit != null && mAnalysePresenter != null) {
            LoadingDialog.show(getActivity(), "", false, false, null);
            mAnalysePresenter.runFunction(mFreezeFrameDataStreamFunctionUnit);
        } else {
            quitSystem();
        }
    }

    /**
     * With a VIN step the VIN is read first and polling starts from a later callback, such as type
     * 6 ECU information handling; without one, polling starts at once.
     */
    private void readVIN() {
        if (mReadVINFunctionUnit != null) {
            mAnalysePresenter.runFunction(mReadVINFunctionUnit);
        } else {
            readDataStreamTimerTask();
        }
    }

    /**
     * Answers the presenter's pending dialog: the UI message type is passed as the count, its
     * label as the message, and one item as the selection.
     */
    private void selectDialogOk(UiShowData ds) {
        ListResult listResult = new ListResult();
        // The count carries the dialog type unchanged, for example 4 or 5 from showDialogMsg.
        listResult.setCount(ds.getType());
        listResult.setMessage(ds.getLabel());
        Vector<String> value = new Vector<>();
        value.add("");
        listResult.setItems(value);
        mAnalysePresenter.getDialogManager().setDialogResult(listResult);
    }

    /**
     * Spaces the next upload at least 400 ms after the previous one: if startTime was 150 ms ago,
     * the message is delayed 250 ms; after 600 ms it is posted at once.
     */
    private void sendDataStream() {
        mTime = System.currentTimeMillis() - startTime;
        if (mTime < 400) {
            handler.sendEmptyMessageDelayed(HANDLE_MSG_CHI_DA_OBD_SEND_DATA_STREAM, 400 - mTime);
        } else {
            handler.sendEmptyMessage(HANDLE_MSG_CHI_DA_OBD_SEND_DATA_STREAM);
        }
    }

    /**
     * For the listed flavors, sends the final report of freeze frame rows, fault codes and the MIL
     * value, then schedules quit after DELAY_TIME; other flavors quit at once.
     */
    private void sendDataStreamResultData() {
        if ("".equals(mBuildConfigFlavor) || "".equals(mBuildConfigFlavor)
                || "".equals(mBuildConfigFlavor)
                || "".equals(mBuildConfigFlavor)
                || "".equals(mBuildConfigFlavor)
                || "".equals(mBuildConfigFlavor)
                || "IMS_BEIJING_D91".equals(mBuildConfigFlavor)) {
            LoadingDialog.dismiss();
            LoadingDialog.show(mContext, mContext.getString(R.string.an_che_str_data_stream_result_data), false, false, null);
            // The delayed message goes to the HANDLE_MSG_QUIT_DATA_STREAM case, which clears
            // isExitRequest before quitSystem; quitSystem removes any copy still pending.
            handler.sendEmptyMessageDelayed(HANDLE_MSG_QUIT_DATA_STREAM, DELAY_TIME);
            // The report is built from the rows present now, so buildFreezeFrameDataStream must
            // have run first.
            String resultData = AnCheReportData.getInstance().saveDataStreamResultData(mFreezeFrameDataStreamInfos, mDtcs, milxslcMILValue, mBuildConfigFlavor);
            AnCheSocket.getInstance().sendJbtDataStreamResultData(resultData);
        } else {
            quitSystem();
        }
    }

    /**
     * Announces the start of streaming to the socket peer for the listed flavors.
     */
    private void sendDataStreamStartFrames() {
        if ("".equals(mBuildConfigFlavor) || "".equals(mBuildConfigFlavor)
                || "".equals(mBuildConfigFlavor)
                || "".equals(mBuildConfigFlavor)
                || "".equals(mBuildConfigFlavor)
                || "IMS_HONGYAN_D92".equals(mBuildConfigFlavor)
                || "".equals(mBuildConfigFlavor)
                || "".equals(mBuildConfigFlavor)
                || "IMS_BEIJING_D91".equals(mBuildConfigFlavor)) {
            // Sent once per presenter even though DTC completion and dialog callbacks call this
            // repeatedly.
            if (isSendDataStreamStartFrames) {
                AnCheSocket.getInstance().sendDataStreamStartFrames();
                isSendDataStreamStartFrames = false;
            }
        }
    }

    /**
     * Marks every node of the given trees as checked, groups and leaves alike.
     */
    private void setAllChecked(ArrayList<TreeNode> nodes) {
        for (int i = 0; i < nodes.size(); i++) {
            setGroupChecked(nodes.get(i));
        }
    }

    /**
     * Checks a whole subtree through setRollChecked.
     */
    private void setGroupChecked(TreeNode node) {
        setRollChecked(node, true);
    }

    /**
     * 组装需要读取数据
     */
    private void setReadDataStream(Vector<String> value) {
        // Builds one polling request: the two fixed ids, then the first row with show number 0100,
        // then the next eligible row at the cursor. Example with rows 0 to 4 where row 2 is 0101:
        // calls add rows 0, 1, 3 and 4, and the fourth call wraps the cursor to 0 and sets
        // isReadDown.
        value.add(engineRetationRateId);
        value.add(carSpeedId);

        // Only the first row with show number 0100 is added, and it is added on every request, not
        // just in its turn.
        for (DataStreamInfo dataStream : mDataStreamInfos) {
            if ("0100".equals(dataStream.getShowNum())) {
                value.add(dataStream.getStrID());
                break;
            }
        }
        int length = 0;
        // The loop stops after one row is added, so each request carries one rotating row besides
        // the fixed ids.
        for (int i = currentIndex; i < mDataStreamInfos.size(); i++) {
            String showNum = mDataStreamInfos.get(i).getShowNum();
            if (showNum == null) {
                currentIndex++;
                continue;
            }
            // Group and title rows from startBuildDataStreamList have an empty show number and are
            // skipped here.
            if (TextUtils.isEmpty(showNum)) {
                currentIndex++;
                continue;
            }
            // These show numbers are never added by the rotation: 0100 is already added above, and
            // the rest are skipped.
            if (showNum.equals("0101") || showNum.equals("0103")
                    || showNum.equals("0204") || showNum.equals("0205")
                    || showNum.equals("0100")) {
                currentIndex++;
                continue;
            }
            // After the first full pass, rows with the listed show numbers, 0110 and 0111 among
            // them, are skipped too; the cursor moves on and the loop keeps looking for another
            // row.
            if (isReadDown) {
                if (!showNum.equals("") && !showNum.equals("")
                        && !showNum.equals("0110") && !showNum.equals("")
                        && !showNum.equals("0111") && !showNum.equals("")) {
                    value.add(mDataStreamInfos.get(i).getStrID());
                    length++;
                }
            } else {
                value.add(mDataStreamInfos.get(i).getStrID());
                length++;
            }
            currentIndex++;
            // Only reached after a row was added, because skipped rows use continue and filtered
            // rows leave length at 0.
            if (length >= 1) {
                break;
            }
        }
        // Wrapping here means the next request starts from the first row again.
        if (currentIndex >= mDataStreamInfos.size()) {
            currentIndex = 0;
            isReadDown = true;
        }
    }

    /**
     * Written from the handler's thread, the pool and the scheduler thread, and read by the
     * polling task.
     */
    private void setReadEnable(boolean readEnable) {
        isReadEnable = readEnable;
    }

    /**
     * Sets a group's flag and then every node below it; leaves without ChildInfo are left alone.
     */
    private void setRollChecked(TreeNode node, boolean check) {
        if (node.getHasChild()) {
            node.getGroupInfo().setbChecked(check);
            ArrayList<TreeNode> nodes_temp = node.getChildNodes();
            for (int i = 0; i < nodes_temp.size(); i++) {
               TreeNode tempnode = nodes_temp.get(i);
                setRollChecked(tempnode, check);
            }
        } else {
            if(node.getChildInfo() != null){
                node.getChildInfo().setbChecked(check);
            }
        }
    }

    /*显示未设置组信息*/
    private void showNotSetGroupInfo(List<TreeNode> list, Map<String, EcuInformationGroup> ecugroup, UiShowData ds) {
        // Vehicle information without groups: one title row for the attribute and value headings,
        // then one row per checked leaf that has a value.
        ECUInfo attribute = new ECUInfo();
        attribute.setStrId("title");
        attribute.setStrCaption(mContext.getString(R.string.ecu_information_attribute));
        attribute.setStrInformation(mContext.getString(R.string.ecu_information_value));

        // Rows are appended, so each type 6 message adds another title row and leaf rows to the
        // same list.
        mVehicleInfos.add(attribute);
        for (int i = 0; i < list.size(); i++) {
            TreeNode checkedNode = list.get(i);
            if (!checkedNode.getHasChild()) {
                ECUInfo ecuInfoData = getProtocelReturnEcuInfoItem(checkedNode, ecugroup, ds);
                if (ecuInfoData != null) {
                    mVehicleInfos.add(ecuInfoData);
                }
            }
        }
    }

    /**
     * Grouped vehicle information: each group adds a header row, and a title row when a leaf
     * follows it; leaf rows follow in tree order.
     */
    private void showSetGroupInfo(List<TreeNode> list, Map<String, EcuInformationGroup> ecugroup, UiShowData ds) {
        for (int i = 0; i < list.size(); i++) {
            TreeNode checkedNode = list.get(i);
            if (!checkedNode.getHasChild()) {
                ECUInfo ecuInfoData = getProtocelReturnEcuInfoItem(checkedNode, ecugroup, ds);
                if (ecuInfoData != null) {
                    mVehicleInfos.add(ecuInfoData);
                }
            } else {
                // A group row carries only the group's title and the id "group".
                ECUInfo group = new ECUInfo();
                group.setStrId("group");
                group.setStrCaption(checkedNode.getTitle());
                mVehicleInfos.add(group);
                // getCheckedNode only returns a group together with later nodes, so the node at i
                // + 1 exists for any group in this list.
                TreeNode node = list.get(i + 1);
                if (!node.getHasChild()) {
                    ECUInfo attribute = new ECUInfo();
                    attribute.setStrId("title");
                    attribute.setStrCaption(mContext.getString(R.string.ecu_information_attribute));
                    attribute.setStrInformation(mContext.getString(R.string.ecu_information_value));
                    mVehicleInfos.add(attribute);
                }
            }
        }
    }

    /**
     * Ends the session for the view: clearing the quit step keeps quitSystem from running it
     * again, and isExitRequest blocks further upload retries.
     */
    private void showTipPopupWindow(String message, int requestType) {
        // Set before the Activity check, so the quit step stays cleared even when there is no
        // Activity to notify.
        mQuitFunctionUnit = null;
        LoadingDialog.dismiss();
        if (getActivity() == null) {
            return;
        }
        isExitRequest = true;
        mIOBDDataStreamAndDTCView.OBDQuitSystemSuccess(message, requestType);
    }

    /**
     * Turns checked tree nodes into display rows: each leaf found in the stream definitions and
     * under a group with an id becomes a value row numbered from 1, and each group adds a "group"
     * row plus a "title" row when isOBD and a leaf comes next.
     */
    private void startBuildDataStreamList(ArrayList<TreeNode> list, Map<String, DataStreamGroup> mGroup, boolean isOBD) {
        int nShowNum = 0;
        for (int i = 0; i < list.size(); i++) {
            TreeNode checkedNode = list.get(i);
            if (!checkedNode.getHasChild()) {
                String strID = checkedNode.getChildInfo().getStrID();
                DataStream mDataStream = null;
                DataStreamInfo mDataStreamInfo = null;
                mDataStream = DataStreamLookup.findDataStream(mGroup, strID);
                if (mDataStream != null) {
                    // Leaves whose parent group has no id are left out, and they do not use up a
                    // display number.
                    if (checkedNode.getParentNode().getGroupInfo().getStrID() != null) {
                        mDataStreamInfo = new DataStreamInfo();
                        mDataStreamInfo.setStrID(strID);
                        mDataStreamInfo.setStrValue("");
                        mDataStreamInfo.setStrGroup(checkedNode.getParentNode().getGroupInfo().getStrCaption());
                        mDataStreamInfo.setStrGroupNum(checkedNode.getParentNode().getGroupInfo().getStrID());
                        // Display numbers count only value rows: with rows A, B under G1 and C
                        // under G2, they get 1, 2 and 3.
                        mDataStreamInfo.setIntShowNum(++nShowNum);
                        mDataStreamInfo.setStrCaption(mDataStream.getCaption());
                        mDataStreamInfo.setStrUnit(mDataStream.getUnit());
                        mDataStreamInfo.setStrMaxValue(mDataStream.getMaxValue());
                        mDataStreamInfo.setStrMinValue(mDataStream.getMinValue());
                        mDataStreamInfo.setShowNum(mDataStream.getShowNum());
                        mDataStreamInfos.add(mDataStreamInfo);
                    }
                }
            } else {
                // Group and title rows have empty show numbers, which setReadDataStream and
                // handleReceiveData use to leave them out.
                DataStreamInfo mDataStreamInfo = new DataStreamInfo();
                mDataStreamInfo.setStrID("group");
                mDataStreamInfo.setStrGroup("");
                mDataStreamInfo.setShowNum("");
                mDataStreamInfos.add(mDataStreamInfo);
                // getRollCheckedNode returns a group only together with a later node, so
                // list.get(i + 1) exists for any group here.
                if (isOBD && !list.get(i + 1).getHasChild()) {
                    mDataStreamInfo = new DataStreamInfo();
                    mDataStreamInfo.setStrID("title");
                    mDataStreamInfo.setStrCaption("");
                    mDataStreamInfo.setStrValue("");
                    mDataStreamInfo.setShowNum("");
                    mDataStreamInfos.add(mDataStreamInfo);
                }
            }
        }
    }

    /**
     * Requests one freeze frame by index: the index is sent as the single selected item with the
     * label from getParameter and count 2, then the function with id strFunctionID runs.
     */
    private void startReadFrameDataStream(int index) {
        ListResult listResult = new ListResult();
        listResult.setMessage(strLabel);
        listResult.setCount(2);
        Vector<String> value = new Vector<String>();
        // index must be within mDTCList, which getParameter has checked is non-empty.
        value.add(mDTCList.get(index));
        listResult.setItems(value);
        mDTCCurrentIndex += 1;
        mAnalysePresenter.setListResult(listResult);

        // The function is looked up each time from the id saved by getParameter; the result
        // arrives as another UI message.
        StepSequence funcUnit = FunctionList.GetFunctionUnitById(strFunctionID);
        mAnalysePresenter.runFunction(funcUnit);
    }

    /**
     * Applies a type 4 update: each data pair's id is padded to four digits and its value goes
     * into the matching row, then the flavor's upload is triggered and the next step is chosen.
     */
    private void updateDataStreamData(UiShowData ds) {
        if (ds != null) {
            int nSize = ds.getVectorValue().size();
            if (nSize == 0) {
            } else {
                for (int i = 0; i < nSize; i++) {
                    ParamInfo mParamInfo = ConfigStore
                            .parseObject(ds.getVectorValue().get(i));
                    if (mParamInfo.getType() == 0) {
                        Vector<Byte> bvect = DataCache
                                .getBytes(mParamInfo.getValue());
                        FrameHeader mFrameHeader = new FrameHeader();
                        Vector<DataBlockPair> vtDataBlockPair = new Vector<DataBlockPair>();
                        if (ConfigStore.parseFrame(bvect, mFrameHeader,
                                vtDataBlockPair)) {
                            int nSubSize = vtDataBlockPair.size();
                            for (int j = 0; j < nSubSize; j++) {
                                String strInfo = ConfigStore
                                        .bytesToString(vtDataBlockPair.get(j).getFirst()
                                                .getData());
                                String strValue = ConfigStore
                                        .bytesToString(vtDataBlockPair.get(j).getSecond()
                                                .getData());
                                strValue = ConfigStore.translateStrTable(strValue, FunctionList.getMapStrTable());
                                // Pads short ids to four characters: "5" becomes "0005" and "12"
                                // becomes "0012"; ids of four or more characters stay as they are.
                                if (strInfo.length() == 1) {
                                    strInfo = "000" + strInfo;
                                } else if (strInfo.length() == 2) {
                                    strInfo = "00" + strInfo;
                                } else if (strInfo.length() == 3) {
                                    strInfo = "0" + strInfo;
                                }
                                for (DataStreamInfo dataInfo : mDataStreamInfos) {
                                    if (null != dataInfo) {
                                        // Group and title rows share their ids with no stream and
                                        // must not receive values.
                                        if (dataInfo.getStrID().equals("title") || dataInfo.getStrID().equals("group")) {
                                            continue;
                                        }
                                        if (dataInfo.getStrID().equals(strInfo)) {
                                            // The MIL indicator value is kept apart for the final
                                            // result report.
                                            if (milIndicatorId.equals(strInfo)) {
                                                milxslcMILValue = strValue;
                                            }
                                            dataInfo.setStrValue(strValue);
                                            // The view is refreshed once per matched value, not
                                            // once per update.
                                            mIOBDDataStreamAndDTCView.updateView();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Each flavor has its own upload path, and JSON streaming also waits until the host has
        // enabled it with command 21.
        if ("IMS_ANCHE".equals(mBuildConfigFlavor) || "".equals(mBuildConfigFlavor)
                || "".equals(mBuildConfigFlavor)) {
            handler.sendEmptyMessage(HANDLE_MSG_SEND_DATA_STREAM);
        } else if ("IMS_HUAYAN_D91".equals(mBuildConfigFlavor) || "".equals(mBuildConfigFlavor)) {
            handler.sendEmptyMessage(HANDLE_MSG_HUA_YAN_SEND_DATA_STREAM);
        } else if ("".equals(mBuildConfigFlavor) || "".equals(mBuildConfigFlavor)
                || "".equals(mBuildConfigFlavor)
                || "".equals(mBuildConfigFlavor)
                || "IMS_BEIJING_D91".equals(mBuildConfigFlavor)) {
            if (sendDataStreamBl) {
                handler.sendEmptyMessage(HANDLE_MSG_JBT_OBD_SEND_JSON_DATA_STREAM);
            }
        } else if ("IMS_NEWENERGY_D91".equals(mBuildConfigFlavor)) {
            // This flavor never chains DTC reads, so every update reopens the read gate and
            // polling keeps running.
            readDtcFlag = false;
            handler.sendEmptyMessage(HANDLE_MSG_SEND_NEW_ENERGY_DATA_STREAM);
        }

        // While readDtcFlag is set, the gate stays closed until the DTC result reaches the
        // HANDLE_MSG_ANALYZE_DTC case; otherwise polling may send the next request at once.
        if (null != mDtcFunctionUnit && readDtcFlag) {
            mAnalysePresenter.runFunction(mDtcFunctionUnit);
        } else {
            setReadEnable(true);
        }
    }

    /**
     * A failed upload counts as a failure and is retried at once, unless the session is closing.
     */
    @Override
    public void chiDaOBDCheckFailure() {
        if (!isExitRequest) {
            updateFiled++;
            mIOBDDataStreamAndDTCView.updateTextView(updateSuccess, updateFiled);
            // Removing any pending upload first keeps a delayed one from sending a second time
            // alongside this retry.
            handler.removeMessages(HANDLE_MSG_CHI_DA_OBD_SEND_DATA_STREAM);
            handler.sendEmptyMessage(HANDLE_MSG_CHI_DA_OBD_SEND_DATA_STREAM);
        }
    }

    /**
     * Any reply schedules the next upload through the 400 ms spacing; the status is stored for
     * that next report.
     */
    @Override
    public void chiDaOBDCheckSuccess(ChiDaOBDCheckBean bean) {
        if (!isExitRequest) {
            chiDaCheckStatus = bean.getData().getZt();
            // Status "1" counts as a success; "0" and any other value count as a failure.
            if (chiDaCheckStatus.equals("1")) {
                sendDataStream();
                updateSuccess++;
            } else if (chiDaCheckStatus.equals("0")) {
                sendDataStream();
                updateFiled++;
            } else {
                sendDataStream();
                updateFiled++;
            }
            mIOBDDataStreamAndDTCView.updateTextView(updateSuccess, updateFiled);
        }
    }

    /**
     * Entry point of the menu flow: the menu presenter loads the function tree for the message's
     * path and reports back through callbacks such as showFunctionList.
     */
    public void directReadDataStream(final UiShowData ds) {
        mChooseFunctionPresenter = new FunctionMenuPresenter(ds.getActivePath(), ds.getQuitFunction(), false, this);
        mChooseFunctionPresenter.startLoading();
    }

    /**
     * Throws ClassCastException if the context given to the constructor is not an Activity.
     */
    @Override
    public Activity getActivity() {
        return (Activity) mContext;
    }

    @Override
    public PreferenceStore getSharedFileUtils() {
        return mSharedFileUtils;
    }

    /**
     * Handles commands from the socket peer: data[0] is the command code, and for commands 1 and 2
     * the show numbers start at index 3, two bytes each. Every command except the disconnected
     * case is answered or acted on right away.
     */
    public void handleReceiveData(byte[] data) {
        // While the Bluetooth link is not connecting, every command gets error "0000" and nothing
        // else happens.
        if (!BluetoothConnector.getInstance().isConnecting()) {
            AnCheSocket.getInstance().sendErrorDataMsg("0000");
            return;
        }
        // Command 1 asks for one stream by show number, for example bytes 0x01 0x0C at index 3 for
        // "010C"; the match ignores case.
        if (data[0] == 1) {// 单个发送
            String mShowNum = HexUtils.bytesToHex(data, 3, 2);
            DataStreamInfo dataInfo = null;
            for (DataStreamInfo mInfo : mDataStreamInfos) {
                if (mShowNum.equalsIgnoreCase(mInfo.getShowNum())) {
                    dataInfo = mInfo;
                    break;
                }
            }
            if (dataInfo != null) {
                AnCheSocket.getInstance().sendSingleDataStream(dataInfo);
            } else {
                // Unknown show numbers are answered with a row whose value is the text "null", so
                // the peer still gets one reply per request.
                DataStreamInfo errorInfo = new DataStreamInfo();
                errorInfo.setShowNum(mShowNum);
                errorInfo.setStrValue("null");
                AnCheSocket.getInstance().sendSingleDataStream(errorInfo);
            }
        } else if (data[0] == 2) {
            // 组装数据流
            List<String> tempSendList = new ArrayList<>();
            // Two bytes per show number from index 3 onward; a lone trailing byte is ignored.
            for (int i = 3; i + 1 < data.length; i = i + 2) {
                String sendStr = HexUtils.bytesToHex(data, i, 2);
                tempSendList.add(sendStr);
            }
            // 返回值
            List<DataStreamInfo> mDataStreams = new ArrayList<>();
            for (String showStr : tempSendList) {
                boolean isFound = false;
                for (DataStreamInfo mInfo : mDataStreamInfos) {
                    if (!showStr.equalsIgnoreCase(mInfo.getShowNum())) {
                        continue;
                    }
                    isFound = true;
                    mDataStreams.add(mInfo);
                    break;
                }// end for
                // Replies keep the request order, with unknown show numbers as "null" rows in
                // place.
                if (!isFound) {
                    DataStreamInfo info = new DataStreamInfo();
                    info.setShowNum(showStr);
                    info.setStrValue("null");
                    mDataStreams.add(info);
                }// end if
            }// end for
            AnCheSocket.getInstance().sendDataStreams(mDataStreams);
        } else if (data[0] == 3) {// 全部发送
            List<DataStreamInfo> mDataStream = new ArrayList<>();
            for (DataStreamInfo mInfo : mDataStreamInfos) {
                if (!TextUtils.isEmpty(mInfo.getShowNum())) {
                    mDataStream.add(mInfo);
                }
            }
            // Index 1 is the first row after the title row that showNotSetGroupInfo adds at index
            // 0; the cast needs that row to be an ECUInfo.
            if (mVehicleInfos != null && mVehicleInfos.size() >= 2) {
                DataStreamInfo mVDSInfo = new DataStreamInfo();
                ECUInfo ecuInfo = (ECUInfo) mVehicleInfos.get(1);
                mVDSInfo.setStrID(ecuInfo.getStrId());
                mVDSInfo.setShowNum(ecuInfo.getShowNum());
                mVDSInfo.setStrCaption(ecuInfo.getStrCaption());
                mVDSInfo.setStrValue(ecuInfo.getStrInformation());
                if (!TextUtils.isEmpty(ecuInfo.getShowNum())) {
                    mDataStream.add(mVDSInfo);
                }
            }
            if (mDataStream.size() > 0) {
                AnCheSocket.getInstance().sendDataStreams(mDataStream);
            }
        } else if (data[0] == 14) {// 停止发送报文并退出
            cleanSendTimerTask();
            LoadingDialog.dismiss();
            quitSystem();
        } else if (data[0] == 17) {// 发送DTC
            String sendStr = AnCheReportData.getInstance()
                    .saveJbtRealTimeDtcData(mDtcs);
            AnCheSocket.getInstance().sendJbtRealTimeDtcData(sendStr);
        } else if (data[0] == 21) {// 开启发送数据流
            sendDataStreamBl = true;
        }
    }

    /**
     * The quit step has finished: the shared presenter is stopped and released and the protocol
     * library is deleted before the view is told, with request type -10.
     */
    @Override
    public void notiyQuitResult(int error) {
        mAnalysePresenter.setRunning(false);
        mAnalysePresenter.release();
        ProtocolLibLoader.getInstance().deleteLibrary();
        showTipPopupWindow("", -10);
    }

    /**
     * User quit: stops polling, marks the exit and ends streaming, then reads DTCs once more
     * before the freeze frame, result and quit steps.
     */
    public void onClickQuit() {
        cleanSendTimerTask();
        // Must be set before any DTC result arrives so that the HANDLE_MSG_ANALYZE_DTC case goes
        // on to the exit steps.
        isExitRequest = true;
        dataStreamFinishFrames();
        // This flavor does no final DTC read and quits at once.
        if ("IMS_NEWENERGY_D91".equals(mBuildConfigFlavor)) {
            quitSystem();
        } else {
            // With no read in flight the DTC read starts now; otherwise setting readDtcFlag makes
            // the update in flight chain into it through updateDataStreamData.
            if (isReadEnable()) {
                readDtcFlag = true;
                readDtc();
            } else {
                // The dialog stays up until the chained DTC read and the steps after it replace or
                // close it.
                readDtcFlag = true;
                LoadingDialog.show(getActivity(), "正在退出环保排放检测...", false, false, null);
            }
        }
    }

    /**
     * Gathers group ids from type 5 parameters labelled "group" (comma-separated) into
     * mChooseGroup, then builds the vehicle information rows; it runs on the pool thread.
     */
    public void parseEcuData(UiShowData ds) {
        if (ds == null)
            return;
        for (int i = 0; i < ds.getVectorValue().size(); i++) {
            ParamInfo param = ConfigStore.parseObject(ds.getVectorValue().get(i));
            // Any group id found here switches the rows to grouped display in getListView.
            if (param.getType() == 5) {
                if (param.getLabel() != null && param.getLabel().equals("group")) {
                    if (param.getValue() != null) {
                        String[] tempStr = param.getValue().toString().split(",");
                        for (int j = 0; j < tempStr.length; j++) {
                            mChooseGroup.add(tempStr[j]);
                            isShowGroup = true;
                        }
                    }
                }
            }
        }
        // getListView runs even when no group was found, and then uses the scan groups or an
        // unfiltered tree.
        getListView(ds);
    }

    /**
     * Sends one polling request with count 2, message "data_stream_id" and the chosen stream ids
     * as items; without rows nothing is sent, and the caller's gate then stays closed.
     */
    public void readDataStream() {
        if (mDataStreamInfos == null || mDataStreamInfos.size() == 0)
            return;
        ListResult listResult = new ListResult();
        listResult.setCount(2);
        listResult.setMessage("data_stream_id");

        Vector<String> value = new Vector<String>();

        // This flavor asks for every row with a show number in one request instead of rotating
        // through them.
        if ("IMS_NEWENERGY_D91".equals(mBuildConfigFlavor)) {
            for (DataStreamInfo dataInfo : mDataStreamInfos) {
                if (dataInfo.getShowNum() != null) {
                    if (!TextUtils.isEmpty(dataInfo.getShowNum())) {
                        value.add(dataInfo.getStrID());
                    }
                }
            }
        } else {
            setReadDataStream(value);
        }

        listResult.setItems(value);

        // Without the read step nothing is sent and the gate stays closed, which stops polling.
        if (mFunctionUnit != null && mAnalysePresenter != null) {
            mAnalysePresenter.setListResult(listResult);
            mAnalysePresenter.runFunction(mFunctionUnit);
        }
    }

    /**
     * Called with the data stream tree: every node is checked, the checked nodes are collected and
     * turned into rows, and then the VIN read or polling starts, depending on flavor.
     */
    @Override
    public void showDataStreamList(ArrayList<TreeNode> nodes, String conStr, String viewStr, String updateString) {
        LoadingDialog.dismiss();

        // Everything is checked first, so every leaf of a group with content is collected below.
        if (nodes != null) {
            setAllChecked(nodes);
        }
        List<TreeNode> checkedNodes = new ArrayList<>();

        for (int i = 0; i < nodes.size(); i++) {
            ArrayList<TreeNode> tempnode = getRollCheckedNode(nodes.get(i));
            if (tempnode.size() != 0) {
                checkedNodes.addAll(tempnode);
            }
        }

        // With no nodes the view is only told that there is no data stream, and nothing is
        // started.
        if (null == checkedNodes || checkedNodes.size() <= 0) {
            LoadingDialog.dismiss();
            mIOBDDataStreamAndDTCView.isHaveDataStream(false);
        } else {
            mIOBDDataStreamAndDTCView.isHaveDataStream(true);
            mDataTreeNode = (ArrayList<TreeNode>) checkedNodes;

            //OBD启动数据流
            mFunctionUnit = FunctionList.GetFunctionUnitById("ID_FUNCTION_READ_DATASTREAM");
            // Rows are appended to the list shared with the caller.
            Map<String, DataStreamGroup> mGroup = FunctionList.getMapDataStreamGroup();
            startBuildDataStreamList(mDataTreeNode, mGroup, true);

            // Depending on flavor, the VIN is read first or the upload loop and polling start at
            // once.
            if ("" != mBuildConfigFlavor && "" != mBuildConfigFlavor) {
                readVIN();
            } else {
                startFlag = true;
                handler.sendEmptyMessage(HANDLE_MSG_CHI_DA_OBD_SEND_DATA_STREAM);
                readDataStreamTimerTask();
            }
        }
    }

    /**
     * Dialog messages from the diagnosis steps: types 4 and 5 are answered and end the session,
     * and other types are told apart by their label.
     */
    @Override
    public void showDialogMsg(UiShowData ds, int nType) {

        // Types 5 and 4 take the same path: answer the dialog, then end the session through
        // showTipPopupWindow.
        if (5 == ds.getType()) {
            selectDialogOk(ds);
            showTipPopupWindow("", ds.getType());
        } else if (4 == ds.getType()) {
            selectDialogOk(ds);
            showTipPopupWindow("", ds.getType());
        } else {
            // This label ends a DTC read like the HANDLE_MSG_ANALYZE_DTC case: chaining stops, the
            // gate reopens, the start frames go out, and a pending exit moves on.
            if ("".equals(ds.getLabel())) {
                readDtcFlag = false;
                selectDialogOk(ds);
                setReadEnable(true);
                sendDataStreamStartFrames();
                // The flavors listed, IMS_ANCHE among them, quit at once; others read freeze frame
                // data first.
                if (isExitRequest) {
                    if ("IMS_ANCHE".equals(mBuildConfigFlavor) || "".equals(mBuildConfigFlavor)
                            || "".equals(mBuildConfigFlavor)
                            || "".equals(mBuildConfigFlavor)
                            || "".equals(mBuildConfigFlavor)
                            || "".equals(mBuildConfigFlavor)) {
                        quitSystem();
                    } else {
                        readFreezeFrameDataStream();
                    }
                }
            } else if ("no_freeze_ds".equals(ds.getLabel())) {
                // No freeze frame data exists, so the final result goes out with the rows built so
                // far.
                selectDialogOk(ds);
                sendDataStreamResultData();
            } else if ("".equals(ds.getLabel())) {
                selectDialogOk(ds);
                readDataStreamTimerTask();
            }
        }
    }

    /**
     * The menu is loaded: all step sequences the session needs are resolved by function id, and
     * the data stream function runs, which leads to a type 3 UI message.
     */
    @Override
    public void showFunctionList(List<FunctionTreeNode> list, String breadcrumb) {
        mDataStreamFunctionUnit = FunctionList.GetFunctionUnitById("ID_FUNCTION_DATASTREAM");
        mDtcFunctionUnit = FunctionList.GetFunctionUnitById("ID_FUNCTION_READ_DTC");
        mFreezeFrameDataStreamFunctionUnit = FunctionList.GetFunctionUnitById("ID_FUNCTION_FREEZE_DATA");
        mReadVINFunctionUnit = FunctionList.GetFunctionUnitById("ID_FUNCTION_ECU_READ_VIN");
        mQuitFunctionUnit = FunctionList.GetFunctionUnitById("quit_function");
        // Without the data stream function the loading dialog is closed and the flow stops.
        if (mDataStreamFunctionUnit != null) {
            mAnalysePresenter.setMenuId("ID_MENU_DATA_STREAM");
            mAnalysePresenter.runFunction(mDataStreamFunctionUnit);
        } else {
            LoadingDialog.dismiss();
        }
    }

    /**
     * Shows a loading dialog for the helper presenters.
     */
    @Override
    public void showLoading() {
        LoadingDialog.show(mContext, "", false, false, null);
    }

    /**
     * Routes UI messages by type: 3 selects streams, 4 updates values, 0 decodes fault codes, 2
     * builds freeze frames, 1 reads freeze frame parameters, 6 builds vehicle information.
     */
    @Override
    public void showUIMsg(final UiShowData ds) {
        // The stream presenter answers through showDataStreamList.
        if (ds.getType() == 3) {// 选择数据流
            mSelectDataStreamPresenter.startLoading(ds);
        } else if (ds.getType() == 4) {// 更新数据流
            updateDataStreamData(ds);
        } else if (ds.getType() == 0) {// 处理DTC报文
            // Decoding runs off the handler's thread; the database is used when open, else the XML
            // libraries, and the result is posted back as HANDLE_MSG_ANALYZE_DTC.
            cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (dbResourcesManager.isOpened()) {
                        getDtcFromResourceDB(ds, "");
                    } else {
                        getDtcFromXml(ds, "");
                    }

                    sendDataStreamStartFrames();
                    handler.sendEmptyMessage(HANDLE_MSG_ANALYZE_DTC);
                }
            });
        } else if (ds.getType() == 2) {// 冻结帧数据流
            // Freeze frame rows are rebuilt from scratch for each type 2 message before the result
            // is sent.
            mFreezeFrameDataStreamInfos.clear();
            buildFreezeFrameDataStream(ds);
            sendDataStreamResultData();
        } else if (ds.getType() == 1) {
            // Leads to startReadFrameDataStream for the first freeze frame index.
            getParameter(ds);
        } else if (ds.getType() == 6) {// 车辆信息单元解析
            // Parsing runs on the pool and then posts HANDLE_MSG_ANALYZE_ECU_INFO, which starts
            // polling.
            cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    parseEcuData(ds);
                    handler.sendEmptyMessage(HANDLE_MSG_ANALYZE_ECU_INFO);
                }
            });
        }
    }

    /**
     * Entry point that skips the menu and stream selection: it resolves the step sequences and
     * starts reading, using whatever rows mDataStreamInfos already holds.
     */
    public void startReadDataStream() {
        LoadingDialog.dismiss();
        mFunctionUnit = FunctionList.GetFunctionUnitById("ID_FUNCTION_READ_DATASTREAM");
        mDtcFunctionUnit = FunctionList.GetFunctionUnitById("ID_FUNCTION_READ_DTC");
        mFreezeFrameDataStreamFunctionUnit = FunctionList.GetFunctionUnitById("ID_FUNCTION_FREEZE_DATA");
        mReadVINFunctionUnit = FunctionList.GetFunctionUnitById("ID_FUNCTION_ECU_READ_VIN");
        mQuitFunctionUnit = FunctionList.GetFunctionUnitById("quit_function");
        // Same flavor split as showDataStreamList: read the VIN first, or start the upload loop
        // and polling at once.
        if (!"".equals(mBuildConfigFlavor) && !"".equals(mBuildConfigFlavor)) {
            readVIN();
        } else {
            startFlag = true;
            handler.sendEmptyMessage(HANDLE_MSG_CHI_DA_OBD_SEND_DATA_STREAM);
            readDataStreamTimerTask();
        }
    }

    @Override
    public void uploadObdRTDataSuccess(String result) {
    }

    @Override
    public void uploadObdRTDataFailed(Exception e) {
    }

    @Override
    public void uploadOBDInformationFailure() {

    }

    @Override
    public void uploadOBDInformationSuccess() {

    }

    @Override
    public void loginAgain() {

    }

    @Override
    public void callBeginReadDs(UiShowData ds) {
    }

    @Override
    public void closeDialogMsg(Message msg) {

    }

    @Override
    public void getUiShowDataText(UiShowData ds) {

    }

    @Override
    public void notifyActiveResult(UiShowData acResult) {

    }

    @Override
    public void callEndReadDs(UiShowData ds) {
    }

    @Override
    public void showListMsg(UiShowData ds) {

    }

    @Override
    public void updateControlState(UiShowData ds) {

    }

    @Override
    public void updateFunctionList(List<FunctionTreeNode> list) {

    }

    @Override
    public void updateUIMsg(UiShowData ds) {

    }

    public void showMeasuredupdate(UiShowData ds) {
    }

    public void callFunction(UiShowData ds) {
    }

    public void showDataStreamData(UiShowData ds) {
    }
}
