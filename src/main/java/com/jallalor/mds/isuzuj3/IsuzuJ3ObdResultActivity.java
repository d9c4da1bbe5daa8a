/*
 * Runs an OBD scan of a vehicle over Bluetooth, asks the user to confirm the VIN, shows the
 * results in five switchable lists, and stores and uploads them as an inspection record. Control
 * runs from onCreate through menu loading, either from the local menu database or through the
 * loader callback, to choosing the first child menu. If that menu's key is "auto" or "scan",
 * control passes through the Bluetooth and update-manager checks into the auto-scan manager, whose
 * callbacks report progress and the final result. scanFinish keeps the first activation result and
 * opens the VIN dialog. onVinInput then creates a per-inspection database, fills the views, writes
 * every section and the vehicle details, adds a row to the shared records table and uploads. Steps
 * share selectedMenu, routeMenu, activateInfo, recordDir, checkTime and dbFileName; recordDir is
 * set only in startScan, so onVinInput relies on a scan having started.
 */
package com.jallalor.mds.isuzuj3;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.b.vciload.AnalysePresenter;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.database.DtcDatabase;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.isuzuj3.DBIsuzuJ3CheckRecordsManager;
import com.jallalor.mds.sdk.isuzuj3.DBIsuzuJ3OdbDataManager;
import com.jallalor.mds.sdk.isuzuj3.EngineControlData;
import com.jallalor.mds.sdk.isuzuj3.EngineControlInfo;
import com.jallalor.mds.sdk.isuzuj3.IIsuzuJ3UploadRecordView;
import com.jallalor.mds.sdk.isuzuj3.IsuzuJ3CarMsg;
import com.jallalor.mds.sdk.isuzuj3.IsuzuJ3DataStreamData;
import com.jallalor.mds.sdk.isuzuj3.IsuzuJ3DtcData;
import com.jallalor.mds.sdk.isuzuj3.IsuzuJ3EcuInfoData;
import com.jallalor.mds.sdk.isuzuj3.IsuzuJ3FreezeFrameData;
import com.jallalor.mds.sdk.isuzuj3.IsuzuJ3RecordInfo;
import com.jallalor.mds.sdk.isuzuj3.IsuzuJ3UploadRecordPresenter;
import com.jallalor.mds.sdk.isuzuj3.IsuzuJ3UploadRespond;
import com.jallalor.mds.sdk.isuzuj3.OnBroadTestData;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.ECUInfo;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton;
import com.jallalor.mds.sdk.presenter.DynamicMenuLoader;
import com.jallalor.mds.sdk.scan.bean.ActivateInfo;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.scan.manager.AutoScanManager;
import com.jallalor.mds.sdk.scan.manager.IAutoScanManagerCallback;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.update.VciUpdateManager2;
import com.jallalor.mds.sdk.upgrade.command.Callback2;
import com.jallalor.mds.sdk.util.AesUtil;
import com.jallalor.mds.sdk.util.DebugModeChecker;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.view.MenuView;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the callback target for the auto-scan manager, the menu loader (MenuView), the update
 * manager (Callback2.onFinish), the tab buttons, the VIN dialog and the upload presenter, so
 * results from all of these arrive on this one object.
 */
public class IsuzuJ3ObdResultActivity extends AnalyseActivity implements IAutoScanManagerCallback, MenuView, Callback2, View.OnClickListener, VinInputListener, IIsuzuJ3UploadRecordView {
    /**
     * Result lists. onClick keeps exactly one of them visible, and onVinInput reveals the
     * vehicle-info list first.
     */
    private RecyclerView vehicleInfoList, dtcList, dataStreamList, freezeFrameList, engineControlList;
    /**
     * Tab bar that stays hidden until onVinInput has stored the results.
     */
    private RadioGroup obdItemGroup;
    private RadioButton vehicleInfoRadio;

    /**
     * Records table for all inspections. It is bound to recordDir in startScan and used by
     * saveRecordInfo and uploadRecords.
     */
    private DBIsuzuJ3CheckRecordsManager checkRecordsManager;
    private IsuzuJ3UploadRecordPresenter uploadPresenter;
    private VinInputDialog vinDialog;

    /**
     * private 成员 column
     */
    private VehicleMenu selectedMenu;//选择的车型菜单
    /**
     * Index of the top-level menu passed in by the caller. It picks the child menu list in both
     * loading paths and, in saveCarMsg, picks the engine type (0 gives gasoline, anything else
     * gives diesel).
     */
    private int selectItem;
    /**
     * Supplies the country and brand for the scan. startScanIfReady does nothing while it is null.
     */
    private RouteMenuTable routeMenu;

    /**
     * autoScan column
     */
    private AutoScanManager autoScanManager;
    private String baseDiagnosisProgramPath;
    private String diagnosisProgramPath;//诊断软件地址
    private boolean readDataStream = false;//是否读数据流
    protected AnalysePresenter diagnosisEngine;
    private BluetoothConnector bluetoothConnector;//维护核心库与手机的蓝牙连接
    private DynamicMenuLoader menuPresenter;//读取菜单数据
    private List<VehicleMenu> menuList;
    private DtcDatabase menuManager;//读取菜单数据
    private boolean quitSent = false;//只执行一次退出指令
    private boolean activateFailed = false;//记录激活失败的状态，提示框消失后才finish
    private StepSequence quitFunction;//活动退出指令
    /**
     * True unless the debug-file check passes for the program path. It is passed both to the menu
     * database open and to the dynamic menu loader.
     */
    private boolean needDownload = false;
    private ActivateInfo activateInfo;
    /**
     * Result of opening the local menu database in initDate. It decides which branch loadMenu
     * takes.
     */
    private boolean useLocalMenu = false;

    private DataStreamAdapter dataStreamAdapter, freezeFrameAdapter;
    private DtcAdapter dtcAdapter;
    private EngineControlAdapter engineControlAdapter;
    private EcuAdapter ecuAdapter;

    //车辆信息
    private String plateNum;//车牌号
    private String odoMeter;//车辆里程表
    private String registerTime;//车辆注册时间
    private String manufacture;//生产厂家
    private String vehicleCode;//车辆型号
    private String checkStation;//检测单位

    //数据库
    private String recordDir;
    /**
     * Built in createDatabase as vehicleCode_vin_checkTime.db and stored in the record row as part
     * of the full path.
     */
    private String dbFileName;
    /**
     * Fourteen-digit timestamp (yyyyMMddHHmmss) taken once per VIN entry. The same value goes into
     * the file name, the vehicle message and the record row, so all three match.
     */
    private String checkTime;
    /**
     * Per-inspection database opened by createDatabase. Every save method writes to it, so it must
     * be opened before displayScanResult and saveCarMsg run.
     */
    private DBIsuzuJ3OdbDataManager odbDataManager;

    // life cycle column
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before initDate and loadMenu, because menu loading can reach a scan
        // and its callbacks, which use the dialogs and lists.
        initView();
        initDate();
        // Starts the chain that can end in a scan. With a local menu this happens synchronously;
        // otherwise it continues in onLoadMenuXmlDataResult.
        loadMenu();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_isuzu_j3_obd_result;
    }

    @Override
    public Dialog getHttpRequestProgress() {
        return null;
    }

    /**
     * 扫描之前需要做的准备
     */
    private void startAutoScan() {
        setupScanSettings();
    }

    /**
     * 创建读取扫描的配置
     */
    private void setupScanSettings() {
        //设置升级操作
        VciUpdateManager2 vuMan = VciUpdateManager2.getInstance();
        // Registers this activity so that the update manager's onFinish can start the scan once an
        // update ends.
        vuMan.setCallback(this);
        vuMan.setActivity(getActivity());

        // Clears any listener a previous screen left on the shared diagnosis engine before this
        // scan begins.
        diagnosisEngine.setListener(null);
        //设置核心库与手机连接
        if (bluetoothConnector.isConnected()) {
            // While the VCI update manager is updating, the scan is not started here. It waits for
            // onFinish.
            if (!vuMan.isUpdating()) {
                //开始扫描
                startScanIfReady();
            }
        } else {
            // 没连接的情况
            String deviceString = mSharedFileUtils.getIsuzuJ3Vci();
            // With no saved device string, connect() is called after the address, connect address
            // and pin are set to fixed placeholder values.
            if (TextUtils.isEmpty(deviceString)) {
                //自动扫描和连接
                bluetoothConnector.setDisconnected(false);
                bluetoothConnector.setDeviceAddress("00000000");
                bluetoothConnector.setConnectAddress("00000000");
                bluetoothConnector.setPinCode("0000");
                bluetoothConnector.connect();
            } else {
                // The saved string is expected as serial;address;pin. Index 1 serves as both the
                // device address and the connect address, and index 2 is the pin.
                String[] params = deviceString.split(";");
                bluetoothConnector.setDisconnected(false);

                bluetoothConnector.setSerialNumber(params[0]);
                bluetoothConnector.setDeviceAddress(params[1]);
                bluetoothConnector.setConnectAddress(params[1]);
                bluetoothConnector.setPinCode(params[2]);
                //开始自动扫描
                bluetoothConnector.connect();
            }
        }
    }

    /**
     * 解析选择的菜单
     */
    private void selectMenuItem(List<VehicleMenu> menuList, int selectItem) {
        try {
            // Only the "auto" and "scan" keys lead anywhere. Any other key leaves selectedMenu
            // unchanged, and no scan starts from this call.
            if (menuList.get(selectItem).getVw_key().equals("auto") || menuList.get(selectItem).getVw_key().equals("scan")) {//选择全自动扫描
                selectedMenu = menuList.get(selectItem);
                startAutoScan();
            }
        } catch (Exception e) {
            // Any failure while reading the menu, including an index out of range, ends here: the
            // user sees a toast and a Message with what = 110 is posted on the default EventBus
            // for whoever listens for it.
            e.printStackTrace();
            ToastUtil.showToastWithDuration(getActivity(), "解析出现异常！", Toast.LENGTH_SHORT);
            Message message = new Message();
            message.what = 110;
            EventBus.getDefault().post(message);
        }
    }


    @Override
    public void onLoadMenuXmlDataResult(List<VehicleMenu> vehicleMenus) {
        //关闭loading界面
        if (vehicleMenus == null || vehicleMenus.size() == 0) {
            // An empty or null result ends the flow in a tip dialog, and no scan starts.
            LoadingDialog.dismiss();
            //解析菜单错误的提示弹出窗
            tipDialog(getString(R.string.str_alert_info_caption), "解析菜单错误，可能缺少密钥文件，可尝试删除诊断软件重新到升级管理界面下载。", Gravity.CENTER);
            return;
        }
        LoadingDialog.dismiss();
        // The caller's index picks the top-level menu, and its first child is the one handed to
        // selectMenuItem.
        menuList = vehicleMenus.get(selectItem).getChilds();
        selectMenuItem(menuList, 0);
    }

    private void loadMenu() {
        if (useLocalMenu) {
            // Local path: reads the menus for the current database version and keeps only those
            // whose flag is "0", "2" or empty. The filtered list is what selectItem indexes, so
            // the caller's index must match this filtered order.
            List<VehicleMenu> allMenu = menuManager.getVehicleMenus(DtcDatabase.dbVersion);
            List<VehicleMenu> menus = new ArrayList<>();
            // 只保留flag为0、2或空的菜单
            for (VehicleMenu menu : allMenu) {
                if (menu.getFlag().equals("0") || menu.getFlag().equals("2") || TextUtils.isEmpty(menu.getFlag())) {
                    menus.add(menu);
                }
            }
            menuList = menus;
            LoadingDialog.dismiss();
            // Children are read through the chosen menu's forward value, and the first child is
            // then checked for the "auto" or "scan" key.
            List<VehicleMenu> childrenMenus = menuManager.getVehicleMenus(menuList.get(selectItem).getForward());
            selectMenuItem(childrenMenus, 0);
        } else {
            showMenuLoading();
            //获取车型菜单数据
            menuPresenter = new DynamicMenuLoader(getApplicationContext(), this);
            // Remote path: the loader reports back through onLoadMenuXmlDataResult on this
            // activity. The same program path is passed for both path arguments.
            menuPresenter.startLoading(diagnosisProgramPath, diagnosisProgramPath, needDownload, false);
        }
    }

    /**
     * 显示lodding进度条
     */
    @Override
    public void showMenuLoading() {
        LoadingDialog.show(getActivity(), getString(R.string.wait_hint), false, false, null);
    }

    // 回调时检查是否可以开始扫描
    @Override
    public void onFinish() {
        // Called by the update manager when it is done, so a scan held back while an update was
        // running starts here if a menu and route are set.
        startScanIfReady();
    }

    //显示扫描异常 提示框
    @Override
    public void showScanDialog(UiShowData uiShowData, int ecuType) {
        // Any scan dialog request from the scan manager is handled as a connection fault: the user
        // sees a toast and the activity closes.
        LoadingDialog.dismiss();
        //显示扫描异常 提示框
        ToastUtil.showToastWithDuration(getActivity(), "连接出现异常!请确保蓝牙稳定连接。", Toast.LENGTH_SHORT);
        finish();
    }

    @Override
    public void autoScanActivateOBDEcu(UiShowData uiShowData) {
        //关闭loading界面
        LoadingDialog.dismiss();
    }

    public void showProgress(String msg) {
        LoadingDialog.showCustom(getActivity(), msg, false, false, null, R.layout.progress_custom);
    }

    //系统匹配错误提示
    @Override
    public void chooseMatchInfo(MatchPathInfo args) {
        //关闭loading界面
        LoadingDialog.dismiss();
        tipDialog(getString(R.string.str_alert_info_caption), "系统匹配错误。请到升级界面升级诊断软件！", Gravity.CENTER);
    }

    //扫描异常
    @Override
    public void scanErrorMessage(String message) {
        //关闭loading界面
        LoadingDialog.dismiss();
        // Clearing the stored scan protocol makes the next startScan fall back to the singleton's
        // general protocol.
        AnCheSingleton.getInstance().setScanProtocol("");
    }

    @Override
    public void tidDialogDismissCallback() {
        // Closing the activity is deferred to the moment the tip dialog is dismissed, and only
        // after an activation failure in scanFinish.
        if (activateFailed) {
            finish();
        }
    }

    private void startScan() {
        // The progress dialog stays up until scanFinish, scanOnPause or another callback dismisses
        // it, and scanProgress replaces its text.
        showProgress("正在扫描系统，请稍后...");
        //设置自动扫描的配置
        autoScanManager.setReadDataStream(readDataStream);
        autoScanManager.setBaseDiagnosisProgramPath(baseDiagnosisProgramPath);
        autoScanManager.setManualBrand(routeMenu.getEnBrand());
        // A previously stored scan protocol takes priority over the general protocol. For example,
        // after scanErrorMessage cleared it to "", getProtocol() is used instead.
        if (!TextUtils.isEmpty(AnCheSingleton.getInstance().getScanProtocol())) {
            autoScanManager.setScanProtocol(AnCheSingleton.getInstance().getScanProtocol());
        } else {
            autoScanManager.setScanProtocol(AnCheSingleton.getInstance().getProtocol());
        }

        // Reset before each scan so that scanFinish handles the new result instead of returning
        // early.
        quitSent = false;

        //创建存储记录目录
        recordDir = StoragePaths.customerDir + File.separator + "Records";
        // The records table is bound here, before any VIN is entered, so saveRecordInfo and
        // uploadRecords have a table ready in onVinInput.
        checkRecordsManager = DBIsuzuJ3CheckRecordsManager.getInstance().init(recordDir);

        autoScanManager.setOBDFastTest(AnCheSingleton.getInstance().isOBDFastTest());
        // The scan does not wait for a VIN. The VIN comes back inside the activation info and is
        // confirmed later in the dialog.
        autoScanManager.scanByNoAttentionToVin(routeMenu.getEnCountry(), routeMenu.getEnBrand(), selectedMenu.getScanVin());
    }

    // 满足条件时开始扫描
    public void startScanIfReady() {
        // The "auto" and "scan" keys both start a scan, matching selectMenuItem. This is also
        // reached from onFinish, so a scan can start either right away or once the VCI is ready.
        if (selectedMenu != null && (selectedMenu.getVw_key().equals("scan") || selectedMenu.getVw_key().equals("auto")) && routeMenu != null) {
            startScan();
        }
    }

    @Override
    public void scanProgress(String message, ScanResult scanResult, int current, int total) {
        if (total > 0) {
            final int percent = ((current * 100) / total);
        }
        // The scan manager's message is shown with a "please wait" suffix in a progress dialog
        // that replaces the previous text.
        message = message + "，请稍等！";
        LoadingDialog.showCustom(getActivity(), message, false, false, null, R.layout.progress_custom);
    }

    @Override
    public void scanFinish(ScanResult result) {
        // After the quit command has been sent once, any later result from the same scan is
        // ignored, so the VIN dialog opens only once per scan.
        if (quitSent) return;//避免多次弹窗
        if (result != null && result.getActivateInfoList() != null && result.getActivateInfoList().size() != 0) {
            activateFailed = false;
            LoadingDialog.dismiss();
            // Only the first activation entry is kept. Its lists feed displayScanResult after the
            // VIN is entered.
            activateInfo = result.getActivateInfoList().get(0);
            showVinDialog(activateInfo.getVin());

            // The quit function is looked up and sent right after the result arrives, while the
            // VIN dialog is already open. quitSent is set only when both the function and the
            // engine exist.
            quitFunction = FunctionList.GetFunctionUnitById("quit_function");
            if (quitFunction != null && diagnosisEngine != null) {
                quitSent = true;
                diagnosisEngine.executeFunction(quitFunction);
            }
        } else {
            LoadingDialog.dismiss();//对话框被关闭
            // Marks the failure so that dismissing the tip dialog closes the activity through
            // tidDialogDismissCallback.
            activateFailed = true;
            tipDialog(getString(R.string.str_alert_info_caption), "系统激活失败，请确认车辆是否启动或开启电门！");
        }

    }

    @Override
    public void scanOnPause(ScanResult result) {
        // A paused scan is treated as a lost Bluetooth link: the user sees a toast, the dialog
        // closes and the activity finishes.
        ToastUtil.showToastWithDuration(getActivity(), getString(R.string.bluetooth_disconnected), Toast.LENGTH_SHORT);
        LoadingDialog.dismiss();
        finish();
    }

    //读取传入参数并初始化
    private void initDate() {
        Intent intent = getIntent();
        // All values come from the launching intent. The bundle is read without a null check, so
        // the caller must always supply extras.
        Bundle bundle = intent.getExtras();
        diagnosisProgramPath = bundle.getString("DiagnosisProgramPath");
        baseDiagnosisProgramPath = bundle.getString("BaseDiagnosisProgramPath");
        readDataStream = false;
        // The vehicle fields below are read as plain string extras. Any of them may be null and
        // are stored as they come.
        selectItem = bundle.getInt("select_item");
        routeMenu = bundle.getParcelable("routeMenu");
        plateNum = intent.getStringExtra("plateNum");
        odoMeter = intent.getStringExtra("odoMeter");
        registerTime = intent.getStringExtra("registerTime");
        manufacture = intent.getStringExtra("manufacture");
        vehicleCode = intent.getStringExtra("vehicleCode");
        checkStation = intent.getStringExtra("checkStation");

        // needDownload must be computed before the database open and the menu loader, because both
        // receive it.
        needDownload = !DebugModeChecker.getInstance().checkDebugFile(diagnosisProgramPath);
        menuManager = DtcDatabase.getInstance();
        AesUtil.getAuthStatus(diagnosisProgramPath);
        // The return value of open decides whether loadMenu uses the local menus or the dynamic
        // loader.
        useLocalMenu = menuManager.open(diagnosisProgramPath, needDownload);
        diagnosisEngine = AnalysePresenter.getInstance();
        bluetoothConnector = BluetoothConnector.getInstance();
        DiagnoseLogManager logManager = C90Application.getInstance().getFeedbackService().getDiagnoseLogManager();
        // Scan results and progress come back to this activity through the
        // IAutoScanManagerCallback methods.
        autoScanManager = new AutoScanManager(getActivity(), "IMS_HJG_C60", logManager, mSharedFileUtils, this, false);
        uploadPresenter = new IsuzuJ3UploadRecordPresenter(getApplicationContext());
    }

    private void initView() {
        // The lead view is hidden, and the tabs get click listeners. The tab group itself stays
        // hidden until onVinInput.
        mLead.setVisibility(View.GONE);
        mTitleBar.setTitleText("车辆OBD信息");
        vehicleInfoRadio = findViewById(R.id.tvVehicleInfo);
        vehicleInfoRadio.setOnClickListener(this);
        findViewById(R.id.tvDtcInfo).setOnClickListener(this);
        findViewById(R.id.tvDataStreamInfo).setOnClickListener(this);
        findViewById(R.id.tvFreezeFrameInfo).setOnClickListener(this);
        findViewById(R.id.tvEngineControlInfo).setOnClickListener(this);
        vehicleInfoList = findViewById(R.id.rvVehicleInfo);
        dtcList = findViewById(R.id.rvDtcInfo);
        dataStreamList = findViewById(R.id.rvDataStreamInfo);
        freezeFrameList = findViewById(R.id.rvFreezeFrameInfo);
        engineControlList = findViewById(R.id.rvEngineControlInfo);
        obdItemGroup = findViewById(R.id.rgObdItem);
    }

    @Override
    public void onClick(View v) {
        // Each tab shows its own list and hides the other four, so exactly one result list is
        // visible after a click.
        switch (v.getId()) {
            case R.id.tvEngineControlInfo:
                engineControlList.setVisibility(View.VISIBLE);
                dtcList.setVisibility(View.GONE);
                dataStreamList.setVisibility(View.GONE);
                freezeFrameList.setVisibility(View.GONE);
                vehicleInfoList.setVisibility(View.GONE);
                break;
            case R.id.tvVehicleInfo:
                vehicleInfoList.setVisibility(View.VISIBLE);
                dtcList.setVisibility(View.GONE);
                dataStreamList.setVisibility(View.GONE);
                freezeFrameList.setVisibility(View.GONE);
                engineControlList.setVisibility(View.GONE);

                break;
            case R.id.tvDtcInfo:
                dtcList.setVisibility(View.VISIBLE);
                vehicleInfoList.setVisibility(View.GONE);
                dataStreamList.setVisibility(View.GONE);
                freezeFrameList.setVisibility(View.GONE);
                engineControlList.setVisibility(View.GONE);
                break;
            case R.id.tvDataStreamInfo:
                dataStreamList.setVisibility(View.VISIBLE);
                dtcList.setVisibility(View.GONE);
                vehicleInfoList.setVisibility(View.GONE);
                freezeFrameList.setVisibility(View.GONE);
                engineControlList.setVisibility(View.GONE);
                break;
            case R.id.tvFreezeFrameInfo:
                freezeFrameList.setVisibility(View.VISIBLE);
                dtcList.setVisibility(View.GONE);
                dataStreamList.setVisibility(View.GONE);
                vehicleInfoList.setVisibility(View.GONE);
                engineControlList.setVisibility(View.GONE);
                break;
        }
    }

    //    扫描结果显示并保存
    private void displayScanResult() {

        // Freeze frame, ECU and DTC data each use only the first group's list. When a group is
        // missing, the view is not set up and the save call gets null, which returns without
        // writing.
        if (activateInfo.getFreezeFrameDataStreamList() != null && activateInfo.getFreezeFrameDataStreamList().size() > 0) {
            setupFreezeFrameView(activateInfo.getFreezeFrameDataStreamList().get(0).getDataStreamList());
            saveFreezeFrameData(activateInfo.getFreezeFrameDataStreamList().get(0).getDataStreamList(), odbDataManager);
        } else {
            saveFreezeFrameData(null, odbDataManager);
        }


        if (activateInfo.getAnCheEcuInfoList() != null && activateInfo.getAnCheEcuInfoList().size() > 0) {
            setupEcuView(activateInfo.getAnCheEcuInfoList().get(0).getECUInfoList());
            saveEcuInfoData(activateInfo.getAnCheEcuInfoList().get(0).getECUInfoList(), odbDataManager);
        } else {
            saveEcuInfoData(null, odbDataManager);
        }
        // Data stream and engine-control lists are passed as they are. Their views always get at
        // least the header row, even when the list is null.
        setupDataStreamView(activateInfo.getAnCheDataStreamInfoList());
        saveDataStreamData(activateInfo.getAnCheDataStreamInfoList(), odbDataManager);
        if (activateInfo.getDtcInfoList() != null && activateInfo.getDtcInfoList().size() > 0) {
            setupDtcView(activateInfo.getDtcInfoList().get(0).getDtcList());
            saveDtcData(activateInfo.getDtcInfoList().get(0).getDtcList(), odbDataManager);
        } else {
            saveDtcData(null, odbDataManager);
        }
        setupEngineControlView(activateInfo.getEngineControlInfos());
        saveEngineControlData(activateInfo.getEngineControlInfos(), odbDataManager);

    }

    //扫描之后弹出对话框，输入VIN
    private void showVinDialog(String vin) {
        // The dialog is prefilled with the scanned VIN. The confirmed value returns through
        // onVinInput.
        vinDialog = new VinInputDialog(IsuzuJ3ObdResultActivity.this, vin, this);
        vinDialog.show();
    }

    // 保存扫描数据流数据
    private void saveDataStreamData(List<DataStreamInfo> dataStreamInfoList, DBIsuzuJ3OdbDataManager dbManager) {
        // A null list writes nothing. An empty list still reaches insertData with an empty list.
        if (dataStreamInfoList == null) {
            return;
        }
        List<IsuzuJ3DataStreamData> dataStreamLists = new ArrayList<>();
        // Maps caption, value, unit and ID to the stored name, current value, unit and pid.
        // Minimum and maximum values are not stored.
        for (DataStreamInfo info : dataStreamInfoList) {
            IsuzuJ3DataStreamData dataStreamData = new IsuzuJ3DataStreamData();
            dataStreamData.setName(info.getStrCaption());
            dataStreamData.setCurValue(info.getStrValue());
            dataStreamData.setUnit(info.getStrUnit());
            dataStreamData.setPid(info.getStrID());
            dataStreamLists.add(dataStreamData);
        }
        // A failed insert is only printed, so the remaining sections and the upload still go
        // ahead.
        try {
            dbManager.insertData(dataStreamLists);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 保存扫描的故障码数据
    private void saveDtcData(List<Dtc> dtcInfoList, DBIsuzuJ3OdbDataManager dbManager) {
        List<IsuzuJ3DtcData> dtcLists = new ArrayList<>();
        if (dtcInfoList == null) {
            return;
        }
        // Stores the description, fault code and status of each code. The header row built in
        // setupDtcView never reaches this list.
        for (Dtc dtc : dtcInfoList) {
            IsuzuJ3DtcData dtcData = new IsuzuJ3DtcData();
            dtcData.setDesc(dtc.getDescription());
            dtcData.setFaultCode(dtc.getFaultCode());
            dtcData.setStatue(dtc.getStatus());
            dtcLists.add(dtcData);
        }
        try {
            dbManager.insertData(dtcLists);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 保存ecu信息
    private void saveEcuInfoData(List<ECUInfo> ecuInfoList, DBIsuzuJ3OdbDataManager dbManager) {
        if (ecuInfoList == null) {
            return;
        }
        List<IsuzuJ3EcuInfoData> ecuInfoLists = new ArrayList<>();
        // The ECU caption becomes the function name and its information text the function value,
        // keyed by its ID.
        for (ECUInfo info : ecuInfoList) {
            IsuzuJ3EcuInfoData ecuInfoData = new IsuzuJ3EcuInfoData();
            ecuInfoData.setFunctionName(info.getStrCaption());
            ecuInfoData.setFunctionValue(info.getStrInformation());
            ecuInfoData.setPid(info.getStrId());
            ecuInfoLists.add(ecuInfoData);
        }
        try {
            dbManager.insertData(ecuInfoLists);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 保存车辆信息
    private void saveCarMsg(String vin, DBIsuzuJ3OdbDataManager dbManager) {
        // Vehicle details come from the launching intent, while the VIN is the one confirmed in
        // the dialog, which may differ from the scanned one.
        IsuzuJ3CarMsg carMsg = new IsuzuJ3CarMsg();
        carMsg.setCheckTime(checkTime);
        carMsg.setPlateNum(plateNum);
        carMsg.setRegisterTime(registerTime);
        carMsg.setVehicleCode(vehicleCode);
        carMsg.setVehicleVin(vin);
        carMsg.setManufacture(manufacture);
        carMsg.setOdoMeter(odoMeter);
        carMsg.setCheckStation(checkStation);
        // The engine type depends on which top-level menu was chosen: index 0 is recorded as
        // gasoline and any other index as diesel.
        if (selectItem == 0) {
            carMsg.setEngineType("汽油");
        } else {
            carMsg.setEngineType("柴油");
        }
        try {
            dbManager.insertData(carMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds one row for this inspection to the shared records table, pointing at the per-inspection
     * database file by its full path.
     */
    private void saveRecordInfo(DBIsuzuJ3CheckRecordsManager checkRecordsManager, String vin, boolean isSpecial) {
        IsuzuJ3RecordInfo info = new IsuzuJ3RecordInfo();
        info.setVehicleVin(vin);
        info.setCheckTime(checkTime);
        info.setVehicleCode(vehicleCode);
        info.setPlateNum(plateNum);
        info.setRegisterTime(registerTime);
        info.setCheckStation(checkStation);
        info.setFileName(recordDir + File.separator + dbFileName);
        // Rows for special vehicles get an upload flag of false, and all other rows get true.
        if (isSpecial) {
            info.setUpload(false);
        } else {
            info.setUpload(true);
        }

        // 插入失败时重建表后再插入，表中待上传的记录先读出，重建后一并插回
        if (!checkRecordsManager.insertData(info)) {
            // Recovery path: the existing rows are read before the table is dropped, then put back
            // after re-init, so earlier records survive. If the drop fails, nothing more happens
            // and the new row is not stored.
            List<IsuzuJ3RecordInfo> waiting = checkRecordsManager.getRecordData();
            if (checkRecordsManager.dropTable()) {
                checkRecordsManager.init(recordDir);
                try {
                    checkRecordsManager.insertData(waiting);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The new row is inserted last, after the old rows have been restored.
                checkRecordsManager.insertData(info);
            }
        }
    }

    /**
     * Reads the records table after saveRecordInfo has written to it, so the row just added is
     * part of what is read.
     */
    private void uploadRecords(DBIsuzuJ3CheckRecordsManager checkRecordsManager) {
        List<IsuzuJ3RecordInfo> tmp = checkRecordsManager.getRecordData();
        if (tmp == null || tmp.size() <= 0) {
            // With nothing to upload, uploadResult is called directly with an empty code, which
            // shows the "uploaded" message.
            uploadResult("", null);
            return;
        }
        // The presenter reports back through uploadResult on this activity.
        uploadPresenter.uploadRecordData(tmp, this);
    }

    //创建数据库
    private void createDatabase(String vin) {
        // The timestamp has second resolution. Two entries in the same second for the same vehicle
        // code and VIN would produce the same file name, for example <code>_<vin>_<14 digits>.db.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        checkTime = format.format(new Date(System.currentTimeMillis()));
        dbFileName = vehicleCode + "_" + vin + "_" + checkTime + ".db";
        // recordDir must already be set by startScan, or the path starts with "null".
        odbDataManager = DBIsuzuJ3OdbDataManager.getInstance().init(recordDir, dbFileName);
    }

    @Override
    public void onVinInput(String vin) {
        // Order matters: the database must exist before the sections and car message are saved,
        // and the record row must be written before uploadRecords reads the table.
        LoadingDialog.showCustom(getActivity(), "正在上传检测报告", false, false, null, R.layout.progress_custom);
        createDatabase(vin);
        displayScanResult();
        saveCarMsg(vin, odbDataManager);
        // The special check runs on the entered VIN, so an empty entry falls back to the vehicle
        // code.
        boolean isSpecial = isSpecialVehicle(vin, vehicleCode);
        saveRecordInfo(checkRecordsManager, vin, isSpecial);
        uploadRecords(checkRecordsManager);
        // The database file is processed only for vehicles that are not special, after the upload
        // request has been made.
        if (!isSpecial) {
            FileUtils2.processFile(recordDir + File.separator + dbFileName);
        }
        // Once the data is stored, the tabs become visible and the vehicle-info tab is checked,
        // matching the visible list.
        obdItemGroup.setVisibility(View.VISIBLE);
        findViewById(R.id.dividerView).setVisibility(View.VISIBLE);
        vehicleInfoList.setVisibility(View.VISIBLE);
        RadioButton button = findViewById(R.id.tvVehicleInfo);
        button.setChecked(true);
    }

    @Override
    public void uploadResult(String res, IsuzuJ3UploadRespond respond) {
        LoadingDialog.dismiss();
        // An empty code, including the no-records path from uploadRecords, shows "uploaded". The
        // code "10000" shows success. Anything else tells the user to upload by hand from the
        // records page.
        if (TextUtils.isEmpty(res)) {
            tipDialog(getString(R.string.str_alert_info_caption), "检测报告已上传！", Gravity.CENTER);
        } else if (res.equals("10000")) {
            tipDialog(getString(R.string.str_alert_info_caption), "检测报告上传成功！", Gravity.CENTER);
        } else {
            tipDialog(getString(R.string.str_alert_info_caption), "检测报告上传失败。请到记录页面手动上传！", Gravity.CENTER);
        }

    }

    /**
     * VIN为空时按车型代码前缀"JXW"判断，否则按VIN前缀"LET"判断。
     *
     * @return 为true时记录标记为不上传
     */
    private boolean isSpecialVehicle(String vin, String vehicleCode) {
        // The prefix test needs more than three characters. For example, VIN "let0..." is special,
        // an empty VIN with code "jxw1" is special, and an empty VIN with code "JXW" alone is not.
        if (TextUtils.isEmpty(vin)) { // 识别不到VIN，只看车型
            if (vehicleCode.length() > 3 && "JXW".equalsIgnoreCase(vehicleCode.substring(0, 3))) {
                return true;
            }
        } else {
            if (vin.length() > 3 && "LET".equalsIgnoreCase(vin.substring(0, 3))) {
                return true;
            }
        }
        return false;
    }

    // 设置数据流view
    private void setupDataStreamView(List<DataStreamInfo> dataStreamInfoList) {
        // The first row is a header built from a DataStreamInfo holding column captions. The
        // adapter therefore always has at least one row, and data rows start at position 1.
        DataStreamInfo captionInfo = new DataStreamInfo();
        captionInfo.setStrCaption("名称");
        captionInfo.setStrValue("值");
        captionInfo.setStrMinValue("最小值");
        captionInfo.setStrMaxValue("最大值");
        captionInfo.setStrUnit("单位");
        List<DataStreamInfo> tmpLst = new ArrayList<>();
        tmpLst.add(captionInfo);
        if (dataStreamInfoList != null && dataStreamInfoList.size() > 0) {
            tmpLst.addAll(dataStreamInfoList);
        }
        dataStreamAdapter = new DataStreamAdapter(this, tmpLst);
        dataStreamList.setLayoutManager(new LinearLayoutManager(this));
        // A divider is added each time this method runs. Setup runs once per VIN entry.
        dataStreamList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        dataStreamList.setAdapter(dataStreamAdapter);
    }

    // 设置故障码view
    private void setupDtcView(List<Dtc> dtcInfoList) {
        // The header row holds the captions for fault code and description. Real codes follow it
        // when the list is not empty.
        Dtc captionInfo = new Dtc();
        captionInfo.setFaultCode("故障码");
        captionInfo.setDescription("故障码描述");
        List<Dtc> tmpLst = new ArrayList<>();
        tmpLst.add(captionInfo);
        if (dtcInfoList != null && dtcInfoList.size() > 0) {
            tmpLst.addAll(dtcInfoList);
        }
        dtcAdapter = new DtcAdapter(this, tmpLst);
        dtcList.setLayoutManager(new LinearLayoutManager(this));
        dtcList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        dtcList.setAdapter(dtcAdapter);
    }

    //设置ECU view
    private void setupEcuView(List<ECUInfo> ecuInfoList) {
        // The ECU list shares the vehicle-info RecyclerView, so the vehicle-info tab shows ECU
        // captions and values under a header row.
        ECUInfo captionInfo = new ECUInfo();
        captionInfo.setStrCaption("单元名称");
        captionInfo.setStrInformation("值");
        List<ECUInfo> tmpLst = new ArrayList<>();
        tmpLst.add(captionInfo);
        if (ecuInfoList != null && ecuInfoList.size() > 0) {
            tmpLst.addAll(ecuInfoList);
        }
        ecuAdapter = new EcuAdapter(this, tmpLst);
        vehicleInfoList.setLayoutManager(new LinearLayoutManager(this));
        vehicleInfoList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        vehicleInfoList.setAdapter(ecuAdapter);
    }

    // 保存发动机数据
    private void saveEngineControlData(List<EngineControlInfo> engineControlInfos, DBIsuzuJ3OdbDataManager dbManager) {
        List<OnBroadTestData> broadTestDatas = new ArrayList<>();
        if (engineControlInfos == null) {
            return;
        }
        // Each monitor, unit and test ID is split into its value, stored as the ID, and its string
        // ID, stored as the description. A missing ID becomes two empty strings.
        for (EngineControlInfo info : engineControlInfos) {
            OnBroadTestData data = new OnBroadTestData();
            if (info.getMonitorId() != null) {
                data.setMonitorId(info.getMonitorId().getValue());
                data.setMonitorDesc(info.getMonitorId().getStrId());
            } else {
                data.setMonitorId("");
                data.setMonitorDesc("");
            }
            if (info.getUnitId() != null) {
                data.setUnitId(info.getUnitId().getValue());
                data.setUnitDesc(info.getUnitId().getStrId());
            } else {
                data.setUnitId("");
                data.setUnitDesc("");
            }
            if (info.getTestId() != null) {
                data.setTestId(info.getTestId().getValue());
                data.setTestDesc(info.getTestId().getStrId());
            } else {
                data.setTestId("");
                data.setTestDesc("");
            }
            // Current, minimum and maximum values are copied as given. The result field shown in
            // the view is not stored.
            data.setCurrentValue(info.getCurrent());
            data.setMinValue(info.getMin());
            data.setMaxValue(info.getMax());
            broadTestDatas.add(data);
        }
        try {
            dbManager.insertData(broadTestDatas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveFreezeFrameData(List<DataStreamInfo> freezeFrameDataStreamInfoList, DBIsuzuJ3OdbDataManager dbManager) {
        // A null list writes nothing. displayScanResult passes null when the scan has no
        // freeze-frame group.
        if (freezeFrameDataStreamInfoList == null) {
            return;
        }
        List<IsuzuJ3FreezeFrameData> dataStreamLists = new ArrayList<>();
        for (DataStreamInfo info : freezeFrameDataStreamInfoList) {
            IsuzuJ3FreezeFrameData freezeFrameData = new IsuzuJ3FreezeFrameData();
            freezeFrameData.setName(info.getStrCaption());
            freezeFrameData.setCurrentValue(info.getStrValue());
            freezeFrameData.setUnit(info.getStrUnit());
            freezeFrameData.setPid(info.getStrID());
            dataStreamLists.add(freezeFrameData);
        }
        try {
            dbManager.insertData(dataStreamLists);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //设置废气排放view
    private void setupEngineControlView(List<EngineControlInfo> engineControlInfos) {
        // The header row is an EngineControlInfo whose monitor ID carries the caption pair and
        // whose test and unit IDs carry empty descriptions, so the adapter can render it like a
        // data row.
        EngineControlInfo captionInfo = new EngineControlInfo();
        captionInfo.setMonitorId(new EngineControlData("MonitorId", "注释"));
        captionInfo.setTestId(new EngineControlData("TestId", ""));
        captionInfo.setUnitId(new EngineControlData("UnitId", ""));
        captionInfo.setCurrent("测试值");
        captionInfo.setMin("最小值");
        captionInfo.setMax("最大值");
        captionInfo.setResult("结果");
        List<EngineControlInfo> tmpLst = new ArrayList<>();
        tmpLst.add(captionInfo);
        if (engineControlInfos != null && engineControlInfos.size() > 0) {
            tmpLst.addAll(engineControlInfos);

        }
        engineControlAdapter = new EngineControlAdapter(this, tmpLst);
        engineControlList.setLayoutManager(new LinearLayoutManager(this));
        engineControlList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        engineControlList.setAdapter(engineControlAdapter);
    }

    //设置冻结帧view
    private void setupFreezeFrameView(List<DataStreamInfo> freezeFrameDataStreamInfoList) {
        DataStreamInfo captionInfo = new DataStreamInfo();
        captionInfo.setStrCaption("名称");
        captionInfo.setStrValue("值");
        captionInfo.setStrMinValue("最小值");
        captionInfo.setStrMaxValue("最大值");
        captionInfo.setStrUnit("单位");
        List<DataStreamInfo> tmpLst = new ArrayList<>();
        tmpLst.add(captionInfo);
        if (freezeFrameDataStreamInfoList != null && freezeFrameDataStreamInfoList.size() > 0) {
            tmpLst.addAll(freezeFrameDataStreamInfoList);
        }
        // Freeze frames reuse the data-stream adapter with the same header, and their rows are
        // shown in their own list.
        freezeFrameAdapter = new DataStreamAdapter(this, tmpLst);
        freezeFrameList.setLayoutManager(new LinearLayoutManager(this));
        freezeFrameList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        freezeFrameList.setAdapter(freezeFrameAdapter);
    }
}
