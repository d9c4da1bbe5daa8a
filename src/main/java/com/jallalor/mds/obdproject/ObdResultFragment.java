/*
 * Runs one OBD check: it loads the vehicle menu, connects the VCI Bluetooth device, scans the
 * vehicle and lists the grouped results, then sends the user on to the check-result pages.
 * onCreateView chains initView, initDate and loadMenus. The chosen "auto" or "scan" menu entry
 * then leads through loadCarTypeNum, checkDeviceConnection and checkAndScan to AutoScanManager.
 * Scan callbacks feed OBDResultPresenter, which reports back through showLoadFinish. Protocol,
 * lamp, connection and success-story flags are shared through AnCheSingleton, and numbered
 * EventBus Message objects tell the host screen what happened. Upload replies arrive as local
 * broadcasts, and a delayed handler message offers a resend when no reply comes within 8 seconds.
 */
package com.jallalor.mds.obdproject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.activity.LoginActivity;
import com.jallalor.mds.dialog2.InformationDialog;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.obdwait.QuestionPopup;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.util2.BluetoothUtils;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.database.DtcDatabase;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.obdproject.OBDParametersList;
import com.jallalor.mds.sdk.obdproject.anche.AnCheGroupResult;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSocket;
import com.jallalor.mds.sdk.obdproject.anche.bean.CheckListDataBean;
import com.jallalor.mds.sdk.obdproject.anche.presenter.QuerySuccessStoriesPresenter;
import com.jallalor.mds.sdk.obdproject.anche.view.IQuerySuccessStoriesView;
import com.jallalor.mds.sdk.obdproject.obdpresenter.OBDResultPresenter;
import com.jallalor.mds.sdk.obdproject.view.IOBDResultView;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.presenter.DynamicMenuLoader;
import com.jallalor.mds.sdk.scan.bean.ActivateFunctionPath;
import com.jallalor.mds.sdk.scan.bean.ActivateInfo;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.scan.manager.AutoScanManager;
import com.jallalor.mds.sdk.scan.manager.IAutoScanManagerCallback;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.b.vciload.AnalysePresenter;
import com.jallalor.mds.sdk.uishow.vciload.DataStreamView;
import com.jallalor.mds.sdk.uishow.vciload.VciLoader;
import com.jallalor.mds.sdk.uishow.vciview.ProgressView;
import com.jallalor.mds.sdk.b.vciview.VciView;
import com.jallalor.mds.sdk.update.VciUpdateManager2;
import com.jallalor.mds.sdk.upgrade.command.Callback2;
import com.jallalor.mds.sdk.util.AesUtil;
import com.jallalor.mds.sdk.util.DebugModeChecker;
import com.jallalor.mds.sdk.util.FileLineReader;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.view.MenuView;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * OBD 结果界面
 */
public class ObdResultFragment extends OBDBaseFragment implements View.OnClickListener, MenuView, VciView, Callback2,
        ProgressView, IAutoScanManagerCallback, IQuerySuccessStoriesView ,IOBDResultView {
    /**
     * Holds whichever of the activation-note dialog or the emission dialog was built last; both
     * methods overwrite it.
     */
    protected Dialog infoDialog = null;

    /**
     * Stays hidden until scanFinish receives at least one activated ECU. Only then can the user
     * reach the result popup.
     */
    private Button nextButton;
    private ExpandableListView resultList;

    /**
     * Backing list handed to resultAdapter in initView. showLoadFinish appends to this same list
     * and notifies the adapter, so the reference must not be replaced with a new list.
     */
    private List<AnCheGroupResult> groupResults;
    private OBDResultAdapter resultAdapter;
    /**
     * Header labels, filled once by initDate from AnCheSingleton and OBDParametersList.
     */
    private TextView snView, appVersionView, diagnosisVersionView, plateView, fuelView;
    /**
     * caption, brandPath, actionPath, country and brand are set together by
     * applyActivateFunctionPath after a successful scan. showDataStreamResult forwards them, and
     * they stay null if no scan has succeeded.
     */
    private String caption;
    private String brandPath;
    private String actionPath;
    private String country;
    private String brand;

    /**
     * diagnosisProgramPath is the folder for the menu database, the menu loader and the
     * Car_Type_Num files. The base path goes to the scan manager and prefixes brandPath.
     */
    private String baseDiagnosisProgramPath;
    private String diagnosisProgramPath;
    private RouteMenuTable routeMenuTable;
    /**
     * Set to the negation of the debug-file check on the program path. It is passed both to the
     * database open and to the dynamic menu loader.
     */
    private boolean isLocalDiagnosis = false;
    private QuestionPopup scanPopup;
    private DtcDatabase vehicleMenuManager;
    /**
     * Result of DtcDatabase.open. It picks between the cached-menu branch and the XML-loading
     * branch in loadMenus.
     */
    private boolean hasCachedMenu = false;
    private DataStreamView checkPresenter;
    private VciLoader scanPresenter;
    private BluetoothConnector vciManager;
    /**
     * Set in dispatchMenuItem only for entries keyed "auto" or "scan". checkAndScan does nothing
     * while it is null, and startScan reads its scan VIN.
     */
    private VehicleMenu selectedMenu;
    private DynamicMenuLoader menuPresenter;
    /**
     * In the cached branch this holds the filtered top-level systems. After XML loading it holds
     * the children of the selected system.
     */
    private List<VehicleMenu> menuList;
    protected AnalysePresenter obdSession;
    /**
     * Read from the "is_emission_check" argument. It turns on data-stream reading during the scan,
     * and on a failed scan it replaces the connection popup with showEmissionDialog.
     */
    private boolean isEmissionCheck = false;

    /**
     * Second comma-separated field of the first line of the car type file. It stays null when
     * neither file exists, and it is checked by scanPresenter.checkCarTypeNum before any scan.
     */
    private String carTypeNum;

    private AutoScanManager autoScanManager;
    /**
     * Last shown percentage. It is kept between callbacks so that a callback with cur 0 shows the
     * previous value again.
     */
    private int scanProgress;
    /**
     * vehicleBrand and vehicleModel are filled with the waiting-check server address and port from
     * sharedFileUtils, in the success-stories dialog.
     */
    private String vehicleBrand;
    private String vehicleModel;
    /**
     * Defaults to true and is replaced by each showLoadFinish call. The result popup copies it
     * into AnCheSingleton before acting on any button.
     */
    private boolean hasDataStream = true;
    /**
     * Index into the top-level menu list, used in both loadMenus branches. It must be within that
     * list's size or get throws.
     */
    private int selectItem;

    private QuerySuccessStoriesPresenter successStoriesPresenter;
    private String uploadData;
    /**
     * Gson form of dataStreams, rebuilt in showLoadFinish and passed as "data_stream" to the
     * data-stream result page.
     */
    private String dataStreamJson;
    private ArrayList<DataStreamInfo> dataStreams = new ArrayList<>();
    /**
     * Registered in onResume and unregistered in onPause, so replies only arrive while the
     * fragment is resumed.
     */
    private BroadcastReceiver dataStreamReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast first cancels the pending timeout message 1, so the resend dialog
            // cannot follow a reply, even before the action is checked.
            messageHandler.removeMessages(1);
            if (intent.getAction().equals("DATA_STREAM_REQUEST")) {
                byte[] data;
                data = intent.getByteArrayExtra("data");
                handleUploadResult(data);
            }
        }
    };
    /**
     * Shared by showAlertDialog, showServerNoResponseDialog and showSuccessStoriesDialog. The
     * latter two return early while it is showing, so they never stack on top of one another.
     */
    private QuestionDialog alertDialog = null;

    /**
     * Holds the permission dialog from showPermissionDialog; toLogin dismisses it.
     */
    private InformationDialog loginDialog = null;

    /**
     * Assigned in initView, before initDate first uses it.
     */
    private AnCheSingleton anCheSingleton;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.dismiss();
            if (msg.what == 1) {
                // 重传
                showServerNoResponseDialog(getString(R.string.an_che_str_server_no_response),
                        getString(R.string.an_che_str_button_yes), getString(R.string.an_che_str_button_no));
            }
        }
    };

    /**
     * 获取布局文件id
     *
     * @return
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_obd_result;
    }

    /**
     * Must run before initDate, which writes into these text views and uses anCheSingleton.
     */
    private void initView(View view) {
        anCheSingleton = AnCheSingleton.getInstance();
        nextButton = view.findViewById(R.id.btNextView);
        nextButton.setVisibility(View.GONE);
        nextButton.setOnClickListener(this);
        resultList = view.findViewById(R.id.elvResultList);
        groupResults = new ArrayList<>();
        // The adapter is given groupResults itself, so later additions show after
        // notifyDataSetChanged.
        resultAdapter = new OBDResultAdapter(getContext(), groupResults);
        resultList.setAdapter(resultAdapter);
        snView = view.findViewById(R.id.tvSN);
        appVersionView = view.findViewById(R.id.tvAPPVersion);
        diagnosisVersionView = view.findViewById(R.id.tvDiagnosisVersion);
        plateView = view.findViewById(R.id.tvLicensePlate);
        fuelView = view.findViewById(R.id.tvFuel);

    }

    /**
     * Reads the fragment arguments with casts. "is_emission_check" and "select_item" are unboxed
     * to primitives, so a missing key throws a NullPointerException here.
     */
    private void initDate() {
        diagnosisProgramPath = (String) getArguments().get("DiagnosisProgramPath");
        baseDiagnosisProgramPath = (String) getArguments().get("BaseDiagnosisProgramPath");
        isEmissionCheck = (boolean) getArguments().get("is_emission_check");
        selectItem = (int) getArguments().get("select_item");
        routeMenuTable = (RouteMenuTable) getArguments().get("routeMenu");

        String countryName = (String) getArguments().get("CountryName");

        // Local diagnosis means the debug file check on the program path returned false.
        isLocalDiagnosis = !DebugModeChecker.getInstance().checkDebugFile(diagnosisProgramPath);
        vehicleMenuManager = DtcDatabase.getInstance();
        AesUtil.getAuthStatus(diagnosisProgramPath);

        // The boolean result decides whether loadMenus reads the cached menus or parses XML.
        hasCachedMenu = vehicleMenuManager.open(diagnosisProgramPath, isLocalDiagnosis);

        checkPresenter = new DataStreamView(this);
        scanPresenter = new VciLoader(this);
        obdSession = AnalysePresenter.getInstance();
        vciManager = BluetoothConnector.getInstance();

        successStoriesPresenter = new QuerySuccessStoriesPresenter(this);
        // The success-stories flag starts true and is only changed by the query callbacks below.
        anCheSingleton.setHaveSuccessStories(true); // 默认有成功案例

        showVersionInfo();
        showFuelAndPlate();

        DiagnoseLogManager diagnoseLogManager = C90Application.getInstance().getFeedbackService().getDiagnoseLogManager();
        // This fragment is passed as the scan callback, so results come back through scanProgress,
        // scanFinish, scanErrorMessage and the other IAutoScanManagerCallback methods.
        autoScanManager = new AutoScanManager(getHostActivity(),"IMS_HJG_C60",diagnoseLogManager,sharedFileUtils,this,false);
    }

    /**
     * Both branches end in dispatchMenuItem with index 0. The cached branch dispatches directly,
     * while the XML branch does so later in onLoadMenuXmlDataResult.
     */
    private void loadMenus() {
        if (hasCachedMenu) {
            // 如果有缓存数据 选择缓存数据的路径扫描
            List<VehicleMenu> systemList = vehicleMenuManager.getVehicleMenus(DtcDatabase.dbVersion);
            List<VehicleMenu> list = new ArrayList<>();
            for (VehicleMenu menu : systemList) {
                // Keeps systems whose flag is "0", "2" or empty. With flags "0", "1", "2", "" the
                // list keeps the first, third and fourth, so selectItem 1 then picks the "2"
                // entry.
                if (menu.getFlag().equals("0") || menu.getFlag().equals("2") || TextUtils.isEmpty(menu.getFlag()))
                    list.add(menu);
            }
            menuList = list;
            LoadingDialog.dismiss();
            // Loads the child menus named by the selected system's forward value and dispatches
            // the first of them.
            dispatchMenuItem(vehicleMenuManager.getVehicleMenus(menuList.get(selectItem).getForward()), 0);
        } else {
            // The loader parses asynchronously, and its result arrives in onLoadMenuXmlDataResult.
            showMenuLoading();
            menuPresenter = new DynamicMenuLoader(getContext(), this);
            menuPresenter.startLoading(diagnosisProgramPath, diagnosisProgramPath, isLocalDiagnosis, false);

        }
    }

    // 当菜单xml完成解析后
    @Override
    public void onLoadMenuXmlDataResult(List<VehicleMenu> menuList) {
        // A non-empty result stores the selected system's children as menuList and dispatches the
        // first one. A null or empty result shows the permission dialog, whose button posts
        // message 110.
        if (menuList != null && menuList.size() != 0) {
            LoadingDialog.dismiss();
            dispatchMenuItem((this.menuList = menuList.get(selectItem).getChilds()), 0);
        } else {
            LoadingDialog.dismiss();
            showPermissionDialog("解析菜单错误，可能缺少密钥文件，可尝试删除诊断软件重新到升级管理界面下载。");
        }
    }

    /**
     * 诊断行为
     *
     * @param index
     */
    private void dispatchMenuItem(List<VehicleMenu> menuList, int index) {

        // Only entries keyed "auto" or "scan" do anything; other keys fall through silently. Any
        // exception, such as an index out of range, is caught here, shown as a toast and posted as
        // message 110.
        try {
            if (menuList.get(index).getVw_key().equals("auto") || menuList.get(index).getVw_key().equals("scan")) {
                selectedMenu = menuList.get(index);
                String scanPath;
                if (menuList.get(index).getVw_key().equals("auto")) {
                    scanPath = diagnosisProgramPath + File.separator + "SCAN";
                } else {
                    scanPath = diagnosisProgramPath + File.separator;
                }

                // When checkPresenter is not ready, the selected menu is stored but the flow
                // stops, so no scan starts.
                if (checkPresenter.isReady()) {
                    // 如果有待执行的激活菜单说明，就弹出激活菜单说明信息
                    if (!TextUtils.isEmpty(menuList.get(index).getActiveNote())) {
                        showActivateNoteDialog(menuList.get(index).getActiveNote());
                    } else {
                        loadCarTypeNum();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToastWithDuration(getContext(), "解析出现异常！", Toast.LENGTH_SHORT);
            Message msg = new Message();
            msg.what = 110;
            EventBus.getDefault().post(msg);
        }
    }
    /**
     * 显示激活说明窗口
     *
     * @param activeNote
     */
    private void showActivateNoteDialog(String activeNote) {
        // The dialog is not cancelable, so one of the buttons must be chosen. Cancel just closes
        // it and leaves the flow stopped.
        QuestionDialog.Builder builder = new QuestionDialog.Builder(getHostActivity());
        builder.setTitle(getContext().getString(R.string.str_alert_info_caption));
        builder.setMessage(activeNote);
        builder.setMessageGravity(Gravity.LEFT);
        builder.setPositiveButton(getContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Exceptions are caught here as well, because this click runs outside
                    // dispatchMenuItem's try block.
                    loadCarTypeNum();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToastWithDuration(getContext(), "解析出现异常！", Toast.LENGTH_SHORT);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        infoDialog = builder.create();
        infoDialog.setOwnerActivity(getHostActivity());
        infoDialog.setCancelable(false);
        infoDialog.show();
    }
    /**
     * 获取Car_Type_Num
     */
    private void loadCarTypeNum() {

        // Sends the enter and checksum task before reading files. The debug file is read second,
        // so when both files exist its value wins. For a first line "x,123,y" carTypeNum becomes
        // "123".
        obdSession.sendEnterBppAndCheckSumStepTask(null);
        File configFile = new File(diagnosisProgramPath + File.separator + "Car_Type_Num.txt");
        File configFile_debug = new File(diagnosisProgramPath + File.separator + "Car_Type_Num_Debug.txt");

        if (configFile.exists()) {
            List<String> carTypeNums = FileLineReader.readLinesAsCsv(configFile);
            carTypeNum = carTypeNums.get(0).split(",")[1];
        }
        if (configFile_debug.exists()) {
            List<String> carTypeNums = FileLineReader.readLinesAsCsv(configFile_debug);
            carTypeNum = carTypeNums.get(0).split(",")[1];
        }

        // 设备检查
        checkDeviceConnection();
    }

    /**
     * Three outcomes. With no VCI count it shows the system-bind dialog. With a connected device
     * it scans unless an update is running. Otherwise it connects to the bound device, or shows
     * the bind dialog when no device is bound. After connect() this method returns without
     * scanning.
     */
    private void checkDeviceConnection() {
        if (sharedFileUtils.getVciCount() == 0) {
            showDeviceSysbindDialog();
        } else {
            VciUpdateManager2 manager = VciUpdateManager2.getInstance();
            manager.setCallback(this);
            // While connected, scanning waits during an update. This fragment is the update
            // callback, so onFinish resumes with checkAndScan.
            if (vciManager.isConnected()) {
                if (!manager.isUpdating()) {
                    checkAndScan();
                }
            } else {
                VciDevice record = VciDeviceHelper.getBoundDevice(sharedFileUtils);
                if (record != null) {
                    // Automatic and forced retries are switched off before the address, pin and
                    // serial are set and connect is called.
                    vciManager.setAutoRetry(false);
                    vciManager.setForceRetry(false);
                    vciManager.setDeviceAddress(BluetoothUtils.formatAddress(record.getBluetoothadd()));
                    vciManager.setPinCode(record.getPairingpwd());
                    vciManager.setSerialNumber(record.getVcisn());
                    vciManager.connect();
                } else {
                    showDeviceBindDialog();
                }
            }
        }
    }

    /**
     * 记录扫描到的功能路径和协议
     */
    private void applyActivateFunctionPath(String basePath, ActivateFunctionPath functionPath) {
        brandPath = basePath + functionPath.getCountry() + File.separator + functionPath.getBrand() + File.separator;
        actionPath = functionPath.getActionPath();
        country = functionPath.getCountry();
        caption = functionPath.getCaption();
        brand = functionPath.getBrand();
        anCheSingleton.setProtocol(protocolCodeOf(functionPath.getCaption()));
    }

    /**
     * Configures the scan manager before starting it. A non-empty scanProtocol in AnCheSingleton
     * takes precedence over the stored protocol. scanFinish and scanErrorMessage reset
     * scanProtocol to "", so an override lasts for one scan.
     */
    private void startScan() {
        showProgress("正在扫描系统，请稍后...");
        autoScanManager.setReadDataStream(isEmissionCheck);
        autoScanManager.setBaseDiagnosisProgramPath(baseDiagnosisProgramPath);
        autoScanManager.setManualBrand(routeMenuTable.getEnBrand());
        // 扫描协议为空时使用已设置的协议
        if (!TextUtils.isEmpty(AnCheSingleton.getInstance().getScanProtocol())) {
            autoScanManager.setScanProtocol(AnCheSingleton.getInstance().getScanProtocol());
        }else autoScanManager.setScanProtocol(AnCheSingleton.getInstance().getProtocol());

        autoScanManager.setOBDFastTest(AnCheSingleton.getInstance().isOBDFastTest());
        // Scans with the route table's country and brand and the selected menu's scan VIN.
        // routeMenuTable must be non-null, which checkAndScan ensures.
        autoScanManager.scanByNoAttentionToVin(routeMenuTable.getEnCountry(),routeMenuTable.getEnBrand(),selectedMenu.getScanVin());

    }

    public void checkAndScan() {
        // A failed car type check stops here. The "scan" and "auto" keys start a scan; a null
        // routeMenuTable passes without scanning.
        if (!scanPresenter.checkCarTypeNum(carTypeNum, vciManager.getConnectSn())) {
            return;
        }
        if (selectedMenu != null && (selectedMenu.getVw_key().equals("scan") || selectedMenu.getVw_key().equals("auto"))) {
            if (routeMenuTable != null)
                startScan();
        }
    }

    @Override
    public void onFinish() {
        checkAndScan();
    }
    /**
     * 是否连接VCI设备错误提示信息
     */
    public void showDeviceBindDialog() {

        LoadingDialog.dismiss();
        showAlertDialog(getContext().getString(R.string.str_alert_info_device_bind_dlg), 202,
                2021, getContext().getString(R.string.str_tip_yes_add_vci),
                getContext().getString(R.string.cancle));
    }

    /**
     * 没有连接VCI设备错误提示信息
     */
    public void showDeviceSysbindDialog() {

        LoadingDialog.dismiss();
        showAlertDialog(getContext().getString(R.string.str_alert_info_device_sysbind_dlg), 202,
                2021, getContext().getString(R.string.str_tip_yes_add_vci),
                getContext().getString(R.string.cancle));
    }

    /**
     * 系统设备错误提示信息弹窗
     *
     * @param message 消息内容
     */
    public void showAlertDialog(String message, final int fromView, final int targetView, String okMsg,
                                String cancelMsg) {

        QuestionDialog.Builder builder = new QuestionDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(message);
        builder.setPositiveButton(okMsg, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(cancelMsg, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.setOwnerActivity(getHostActivity());
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // ClickFilter is given 2000 ms; the click is handled only when it returns 1.
        if (ClickFilter.filter(getHostActivity(), 2000L) != 1)
            return;
        switch (v.getId()) {
            case R.id.btNextView:

                showScanPopup(v);
                break;
            default:
                break;
        }
    }
    /**
     * Uses the question variant of the popup. The connection variant is opened from the scan
     * failure callbacks with the same listener.
     */
    public void showScanPopup(View view) {
        scanPopup = new QuestionPopup(getHostActivity(), scanPopupListener);
        scanPopup.showQuestion();
        scanPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
    /**
     * Yes and No record the engine fault lamp state and a "1" or "0" flag, then open the
     * data-stream result page. Success and Failed clear the connection flags and open the check
     * result page with upload true or false.
     */
    private View.OnClickListener scanPopupListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            scanPopup.dismiss();
            // hasDataStream is copied before the switch, so every button stores it.
            anCheSingleton.setHaveDataStream(hasDataStream);
            switch (v.getId()) {
                case R.id.btYes:
                    anCheSingleton.setEngFaultLampOn(true);
                    anCheSingleton.setMilsfdl("1");
                    showDataStreamResult();
                    break;
                case R.id.btNo:
                    anCheSingleton.setEngFaultLampOn(false);
                    anCheSingleton.setMilsfdl("0");
                    showDataStreamResult();
                    break;
                case R.id.btSuccess:
                    anCheSingleton.setAfterConnection(false);
                    anCheSingleton.setCommunicationSucceeded(false);
                    showCheckResult(false,true);
                    break;
                case R.id.btFailed:
                    anCheSingleton.setAfterConnection(false);
                    anCheSingleton.setCommunicationSucceeded(false);
                    showCheckResult(false,false);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * When the first byte is 0x0A, the loading dialog closes and the fifth byte selects a toast:
     * 0x00, 0x01 or 0x02. Any other fifth byte only closes the dialog. A first byte of 0x0E only
     * closes the dialog, and other values are ignored. For example {0x0A, x, x, x, 0x01} shows the
     * JSON-format toast. A 0x0A reply must carry at least five bytes.
     */
    private void handleUploadResult(byte[] data) {
        // 检测数据收发是否成功
        if (data[0] == (byte) 0x0A) {
            LoadingDialog.dismiss();
            if (data[4] == (byte) 0x00){
                ToastUtil.showToastWithDuration(getHostActivity(), "上传成功！", Toast.LENGTH_SHORT);
            }else if (data[4] == (byte) 0x01) {
                ToastUtil.showToastWithDuration(getHostActivity(), "数据Json格式错误！！", Toast.LENGTH_SHORT);
            } else if (data[4] == (byte) 0x02) {
                ToastUtil.showToastWithDuration(getHostActivity(), "上传环保网数据失败！！", Toast.LENGTH_SHORT);
            }
        } else if (data[0] == (byte) 0x0E) {
            LoadingDialog.dismiss();
        }
    }

    /**
     * 重传提示框
     *
     * @param message
     */
    private void showServerNoResponseDialog(String message, String yes, String no) {
        if (alertDialog != null && alertDialog.isShowing())
            return;

        QuestionDialog.Builder builder = new QuestionDialog.Builder(getContext());

        builder.setTitle(getString(R.string.str_alert_info_caption));
        builder.setMessage(message);
        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                AnCheSocket.getInstance().closeSocket();
                AnCheSocket.getInstance().autoConnect();
                AnCheSocket.getInstance().sendResetFrames(); // 复位
                uploadResultData();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.setOwnerActivity(getHostActivity());
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Matches the caption exactly, full-width characters and the "协议" suffix included. For example
     * "SAE J1939" gives "19" but "SAE J1939协议" gives "25". An unmatched caption returns "", and a
     * null caption throws in the switch.
     */
    private String protocolCodeOf(String caption){
        String protocolCode  = "";
        switch (caption) {
            case "ISO 15765 CAN协议":
                protocolCode = "26";
                break;
            case "ISO CAN总线":
                protocolCode = "27";
                break;
            case "ISO 9141-2 ISO地址协议":
                protocolCode = "23";
                break;
            case "ISO CAN总线协议":
                protocolCode = "24";
                break;
            case "ISO 14230-4 KWP地址协议":
                protocolCode = "20";
                break;
            case "ISO 14230-4 KWP快速协议":
                protocolCode = "10";
                break;
            case "ISO 27145(11bit 250K CAN)":
                protocolCode = "13";
                break;
            case "ISO 27145(11bit 500K CAN)":
                protocolCode = "17";
                break;
            case "ISO 27145(29bit 250K CAN)":
                protocolCode = "11";
                break;
            case "ISO 27145(29bit 500K CAN)":
                protocolCode = "15";
                break;
            case "ISO 15765(11bit 250K CAN)":
                protocolCode = "14";
                break;
            case "ISO 15765(11bit 500K CAN)":
                protocolCode = "18";
                break;
            case "ISO 15765(29bit 250K CAN)":
                protocolCode = "12";
                break;
            case "ISO 15765(29bit 500K CAN)":
                protocolCode = "16";
                break;
            case  "ISO 27145(11bit 250K CAN)协议":
                protocolCode = "30";
                break;
            case "ISO 27145(11bit 500K CAN)协议":
                protocolCode = "34";
                break;
            case "ISO 27145(29bit 250K CAN)协议":
                protocolCode = "28";
                break;
            case "ISO 27145(29bit 500K CAN)协议":
                protocolCode = "32";
                break;
            case  "ISO 15765(11bit 250K CAN)协议":
                protocolCode = "31";
                break;
            case "ISO 15765(11bit 500K CAN)协议":
                protocolCode = "35";
                break;
            case "ISO 15765(29bit 250K CAN)协议":
                protocolCode = "29";
                break;
            case "ISO 15765(29bit 500K CAN)协议":
                protocolCode = "33";
                break;
            case "OBD\u2161 ISO 14230-4 KWP协议":
                protocolCode = "09";
                break;

            case  "OBD\u2161 ISO 14230-4 KWP地址协议":
                protocolCode = "03";
                break;
            case "OBD\u2161 ISO 9141-2 ISO地址协议":
                protocolCode = "06";
                break;
            case "OBD\u2161 ISO 14230-4 KWP快速协议":
                protocolCode = "01";
                break;
            case "OBD\u2161 ISO 15765-4 CAN总线":
                protocolCode = "08";
                break;
            case "OBD\u2161 ISO 15765-4 CAN总线协议1":
                protocolCode = "02";
                break;
            case  "OBD\u2161 ISO 15765-4 CAN总线协议2":
                protocolCode = "36";
                break;
            case "OBD\u2161 ISO 15765-4 CAN总线协议3":
                protocolCode = "37";
                break;
            case "OBD\u2161 ISO 15765-4 CAN总线协议4":
                protocolCode = "38";
                break;
            case  "OBD\u2161 ISO 27145-4 CAN总线协议1":
                protocolCode = "39";
                break;
            case "OBD\u2161 ISO 27145-4 CAN总线协议2":
                protocolCode = "40";
                break;
            case "OBD\u2161 ISO 27145-4 CAN总线协议3":
                protocolCode = "41";
                break;
            case "OBD\u2161 ISO 27145-4 CAN总线协议4":
                protocolCode = "42";
                break;
            case  "OBD\u2161 SAE J1850 PWM（脉宽调制）协议":
                protocolCode = "04";
                break;
            case "OBD\u2161 SAE J1850 VPW协议":
                protocolCode = "05";
                break;
            case "OBD\u2161 SAE J1939 协议":
                protocolCode = "07";
                break;
            case "SAE J1850(PWM)":
                protocolCode = "21";
                break;
            case  "SAE J1850(VPW)":
                protocolCode = "22";
                break;
            case "SAE J1939协议":
                protocolCode = "25";
                break;
            case "SAE J1939":
                protocolCode = "19";
                break;
            case  "SAE J1939其他":
                protocolCode = "43";
                break;
        }
        return protocolCode;
    }
    /**
     * Fuel comes from AnCheSingleton and the plate from OBDParametersList's vehicle data.
     */
    private void showFuelAndPlate() {
        fuelView.setText(AnCheSingleton.getInstance().getFuel());
        plateView.setText(OBDParametersList.getVehicleData().getPlateNum());
    }
    private void showVersionInfo() {
        snView.setText(AnCheSingleton.getInstance().getVciSn());
        appVersionView.setText(AnCheSingleton.getInstance().getSoftVersion());
        diagnosisVersionView.setText(AnCheSingleton.getInstance().getHardVersion());
    }
    /**
     * The timeout message is armed before the data is sent. Both run on the handler's thread, so
     * the receiver's removeMessages always finds it.
     */
    private void uploadResultData() {
        LoadingDialog.show(getContext(), getString(R.string.an_che_str_server_upload_data), false, false, null);
        messageHandler.sendEmptyMessageDelayed(1, 8000);
        // 发送数据上传后台

        AnCheSocket.getInstance().sendJbtResultData(uploadData);
    }

    /**
     * Posts message 113, then opens the finish page with "is_success" true.
     */
    private void showSuccessResult() {
        Message msg;
        // 检测结果界面用的标记
        msg = new Message();
        msg.what = 113;
        EventBus.getDefault().post(msg);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_success", true);
        addFragment(newFragment(OBDCheckFinishFragment.class,bundle), false);
    }

    /**
     * Returns early while another alertDialog is showing. Yes clears the connection flags and,
     * when the address and port are set, queries success stories with eight fields of the check
     * list. The reply comes through queryHaveSuccessStories, queryNoSuccessStories or
     * querySuccessStoriesFailed. An empty address or port, or the No button, goes straight to the
     * check result with upload true.
     */
    private void showSuccessStoriesDialog(String message, String yes, String no) {
        if (alertDialog != null && alertDialog.isShowing())
            return;
        QuestionDialog.Builder builder = new QuestionDialog.Builder(getContext());
        builder.setTitle(getString(R.string.str_alert_info_caption));
        builder.setMessage(message);
        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 点击是的跳转至显示有无成功案例的页面
               anCheSingleton.setAfterConnection(false);
               anCheSingleton.setCommunicationSucceeded(false);
                vehicleBrand = sharedFileUtils.getAncheWaitCheckAddr();
                vehicleModel = sharedFileUtils.getAncheWaitCheckPort();
                if (TextUtils.isEmpty(vehicleBrand) || TextUtils.isEmpty(vehicleModel)) {
                    ToastUtil.showToastWithDuration(getHostActivity(), "待检车辆服务器地址或端口号为空，请到设置界面设置。", Toast.LENGTH_SHORT);
                    showCheckResult(false,true);
                } else {
                    CheckListDataBean checkListDataBean = OBDParametersList.getCheckListDataBean();
                    successStoriesPresenter.querySuccessStories(checkListDataBean.getJylsh(), checkListDataBean.getCphm(), checkListDataBean.getHpzl(), checkListDataBean.getRyzl(),
                            checkListDataBean.getCcrq(), checkListDataBean.getClsbdh(), checkListDataBean.getCpxh(), checkListDataBean.getFdjxh());
                }


                dialog.dismiss();
            }
        });
        builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                anCheSingleton.setAfterConnection(false);
                anCheSingleton.setCommunicationSucceeded(false);

                showCheckResult(false,true);
                dialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.setOwnerActivity(getHostActivity());
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
    /**
     * 显示权限弹窗
     *
     * @param message 显示文字信息
     */
    private void showPermissionDialog(String message) {
        InformationDialog.InformationDialogBuilder builder = new InformationDialog.InformationDialogBuilder(
                getHostActivity());
        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.bn_yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Message msg = new Message();
                msg.what = 110;
                EventBus.getDefault().post(msg);
                loginDialog.dismiss();
            }
        });
        loginDialog = builder.create();
        loginDialog.setOwnerActivity(getHostActivity());
        loginDialog.setCancelable(false);
        loginDialog.show();
    }

    @Override
    public void refreshView() {
    }

    /**
     * 展示菜单加载
     */
    @Override
    public void showMenuLoading() {

        LoadingDialog.show(getHostActivity(), getString(R.string.wait_hint), false, false, null);
    }

    /**
     * 展示数据流选择加载
     */
    @Override
    public void showLoading() {

        LoadingDialog.show(getContext(), getString(R.string.wait_hint), false, false, null);
    }

    /**
     * 显示品牌权限错误
     */
    @Override
    public void hideLoading() {

        LoadingDialog.dismiss();
        showPermissionDialog("无该品牌权限，请到设置界面退出账号，重新登录获取权限。");
    }

    /**
     * 检测结果加载完成
     */
    @Override
    public void showLoadFinish(List<AnCheGroupResult> groups , ArrayList<DataStreamInfo> list , boolean hasDataStream) {
        LoadingDialog.dismiss();
        groupResults.addAll(groups);
        dataStreams.addAll(list);
        this.hasDataStream = hasDataStream;
        dataStreamJson = GsonUtils.toJsonStr(dataStreams);
        resultAdapter.notifyDataSetChanged();
        resultAdapter.onGroupExpanded(0);
        // 没有检测数据时提示
        if (groupResults.size() == 0) {
            showWarningDialog("温馨提示", "检测到没有数据，请返回主界面查看诊断程序版本是否最新，如果不是最新请连接外网更新，否则往下无法执行环保排放检测。");
            return;
        }
    }
    @Override
    public void scanOnPause(ScanResult scanResult) {

        ToastUtil.showToastWithDuration(getContext(),getString(R.string.bluetooth_disconnected),Toast.LENGTH_SHORT);
        LoadingDialog.dismiss();
        Message msg = new Message();
        msg.what = 104;
        EventBus.getDefault().post(msg);
        goBack();
    }

    /**
     *  扫描过程的进度
     */
    @Override
    public void scanProgress(String s, ScanResult scanResult, int total, int cur) {
        // cur 0 is skipped so there is no division by zero, and the previous percentage is shown
        // again.
        if (cur > 0) {
            scanProgress = total * 100 / cur;
            scanProgress = scanProgress > 100 ? 100 : scanProgress;
            Logger.debug("TAG", "扫描进度：" + scanProgress + "%");
        }
        showProgress(s + ", " + getString(R.string.scan_progress) + scanProgress + "%");
    }

    @Override
    public void scanErrorMessage(String message) {
        LoadingDialog.dismiss();
        AnCheSingleton.getInstance().setScanProtocol("");
        if (isEmissionCheck) {
            showEmissionDialog("提示", getString(R.string.an_che_str_emission_check_not_qualified), isEmissionCheck);
            return;
        }
        scanPopup = new QuestionPopup(getHostActivity(), scanPopupListener);
        scanPopup.showConnectionQuestion();
        scanPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void scanFinish(ScanResult scanResult) {
        AnCheSingleton.getInstance().setScanProtocol("");

        if (scanResult != null && scanResult.getActivateInfoList() != null && scanResult.getActivateInfoList().size() != 0) {
            anCheSingleton.setAfterConnection(true);
            anCheSingleton.setCommunicationSucceeded(true);
            LoadingDialog.dismiss();
            new OBDResultPresenter().startParseOBDResultPresenter((ActivateInfo) scanResult.getActivateInfoList().get(0), "IMS_HJG_C60", this);
            nextButton.setVisibility(View.VISIBLE);
            applyActivateFunctionPath(baseDiagnosisProgramPath, ((ActivateInfo) scanResult.getActivateInfoList().get(0)).getActivateFunctionPath());

        } else {

            LoadingDialog.dismiss();
            // 环检扫描失败时的弹窗
            if (isEmissionCheck) {
                showEmissionDialog("提示", getString(R.string.an_che_str_emission_check_not_qualified), isEmissionCheck);
                return;
            }
            scanPopup = new QuestionPopup(getHostActivity(), scanPopupListener);
            scanPopup.showConnectionQuestion();
            scanPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 连接异常
     */
    @Override
    public void showScanDialog(UiShowData data, int errorCode) {

        LoadingDialog.dismiss();

        ToastUtil.showToastWithDuration(getContext(), "连接出现异常!", Toast.LENGTH_SHORT);
        Message msg = new Message();
        msg.what = 104;
        EventBus.getDefault().post(msg);
        goBack();
    }

    @Override
    public void autoScanActivateOBDEcu(UiShowData uiShowData) {
        LoadingDialog.dismiss();

        AnCheSingleton.getInstance().setUiShowData(uiShowData);
        // 扫描到结果跳转诊断菜单分析界面
        addFragment(newFragment(OBDDirectEnvirEmissionTestFragment.class, null), false);
    }
    /**
     * 显示环检操作
     *
     * @param title
     * @param message
     */
    private void showEmissionDialog(String title, String message, boolean isEmissionCheck) {

        InformationDialog.InformationDialogBuilder builder = new InformationDialog.InformationDialogBuilder(
                getHostActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isEmissionCheck)
                    showSuccessResult();
                else
                    showCheckResult(false,true);
                dialog.dismiss();
            }
        });
        infoDialog = builder.create();
        infoDialog.setOwnerActivity(getHostActivity());
        infoDialog.setCancelable(false);
        infoDialog.show();
    }

    /**
     * 显示没有数据流
     */
    @Override
    public void showNODtaSteam() {
        LoadingDialog.dismiss();
        showWarningDialog("温馨提示", "检测到没有数据流数据，请返回主界面查看诊断程序版本是否最新，如果不是最新请连接外网更新，否则往下无法执行环保排放检测。");

    }

    /**
     * Holds the last warning dialog, which is replaced on each showWarningDialog call.
     */
    protected Dialog warningDialog = null;
    /**
     * 警告弹窗
     *
     * @param title
     * @param message
     */
    private void showWarningDialog(String title, String message) {
        InformationDialog.InformationDialogBuilder builder = new InformationDialog.InformationDialogBuilder(
                getHostActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getHostActivity().getString(R.string.confirm), (dialog, which) -> {
            dialog.dismiss();
        });
        warningDialog = builder.create();
        warningDialog.setOwnerActivity(getHostActivity());
        warningDialog.setCancelable(false);
        warningDialog.show();
    }

    /**
     * 进度框展示
     * @param progress
     */
    public void showProgress(String progress) {
        LoadingDialog.showWithLayout(getHostActivity(), progress, false, false, null, R.layout.progress_custom);
    }

    /**
     * Fragment onCreateView 重写
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initView(view);
        initDate();
        // 加载菜单
        loadMenus();

        return view;
    }

    /**
     * Paired with the unregister in onPause. A reply sent while the fragment is paused is not
     * received, and the pending timeout can still fire.
     */
    public void registerReceiver() {
        // 注册广播
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getHostActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("DATA_STREAM_REQUEST");
        manager.registerReceiver(dataStreamReceiver, filter);
    }

    /**
     * isNext becomes "button_visible" and isUpload becomes "is_upload" for the check result page.
     */
    public void showCheckResult(Boolean isNext, Boolean isUpload) {
        Message msg;
        // 检测结果界面用的标记
        msg = new Message();
        msg.what = 106;
        // Message 106 carries whether the title bar's finish button shows: here it does.
        msg.obj = true;
        EventBus.getDefault().post(msg);

        Bundle bundle = new Bundle();
        bundle.putBoolean("button_visible", isNext);
        bundle.putBoolean("is_upload", isUpload);
        // 进入后台检测结果界面
        addFragment(newFragment(OBDCheckResultFragment.class, bundle), false);
    }

    /**
     * Passes the function-path fields from applyActivateFunctionPath and the JSON from
     * showLoadFinish. Any of these is null if its step has not run.
     */
    public void showDataStreamResult() {
        Message msg;
        // 检测结果界面用的标记
        msg = new Message();
        msg.what = 106;
        // the data stream page follows, which ends the check itself
        msg.obj = false;
        EventBus.getDefault().post(msg);

        Bundle bundle = new Bundle();
        bundle.putBoolean("button_visible", true);
        bundle.putBoolean("is_upload", true);
        bundle.putString("brand_path", brandPath);
        bundle.putString("action_path", actionPath);
        bundle.putString("country", country);
        bundle.putString("caption", caption);
        bundle.putString("brand", brand);
        bundle.putString("data_stream", dataStreamJson);
        // 进入后台检测结果界面
        addFragment(newFragment(OBDCheckResultFragment.class, bundle), false);
    }

    /**
     * Fragment onContextItemSelected重写
     *
     * @param item
     * @return
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /**
     * Fragment onDestroyView重写
     */
    @Override
    public void onDestroyView() {
        // Dismisses a still-visible scan popup so it does not outlive the view it was anchored to.
        super.onDestroyView();
        if (scanPopup != null && scanPopup.isShowing()) {
            scanPopup.dismiss();
        }
    }

    /**
     * Fragment onResume 重写
     */
    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
    }

    /**
     * Fragment onPause 重写
     */
    @Override
    public void onPause() {
        // The receiver field is always non-null, so unregistering always runs, matching the
        // registration in onResume.
        super.onPause();
        if (dataStreamReceiver != null) {
            LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(dataStreamReceiver);
        }
    }

    @Override
    @Nullable
    public Activity getHostActivity() {
        // Annotated @Nullable, so the dialogs built with it depend on the fragment still being
        // attached.
        return super.getHostActivity();
    }


    /**
     * 查询有成功案例
     */
    @Override
    public void queryHaveSuccessStories() {
        // Both query outcomes open the check result with upload true; only the singleton's
        // success-story flag differs.
        ToastUtil.showToastWithDuration(getContext(), "有成功案例", Toast.LENGTH_SHORT);
        anCheSingleton.setHaveSuccessStories(true);
        showCheckResult(false,true);
    }

    /**
     * 查询无成功案例
     */
    @Override
    public void queryNoSuccessStories() {
        ToastUtil.showToastWithDuration(getContext(), "无成功案例", Toast.LENGTH_SHORT);
        anCheSingleton.setHaveSuccessStories(false);

        showCheckResult(false,true);
    }

    /**
     * 查询失败
     */
    @Override
    public void querySuccessStoriesFailed() {
        // A failed query offers the same dialog again, so the user can retry the query or move on.
        showSuccessStoriesDialog("查询异常，是否重新查询检测结果？", "是", "否");
    }

    @Override
    public void chooseMatchInfo(MatchPathInfo info) {
        // A match-choice request is treated as a connection error: the toast shows the select
        // type, then message 104 is posted and the page is left.
        LoadingDialog.dismiss();
        ToastUtil.showToastWithDuration(getContext(),"连接出现异常！异常标志:" + info.getSelectType(), Toast.LENGTH_SHORT);
        Message msg = new Message();
        msg.what = 104;
        EventBus.getDefault().post(msg);
        goBack();
    }

    /**
     * 跳转登录界面
     */
    @Override
    public void toLogin() {
        // Posts message 110 and dismisses the permission dialog before starting LoginActivity with
        // "LOGIN_FROM" 5 and request code 100.
        Message msg = new Message();
        msg.what = 110;
        EventBus.getDefault().post(msg);
        loginDialog.dismiss();
        Intent intent = new Intent();
        intent.setClass(getContext(), LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("LOGIN_FROM", 5);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }
}
