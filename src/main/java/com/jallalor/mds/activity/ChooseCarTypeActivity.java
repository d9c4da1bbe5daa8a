/*
 * Lists the vehicle systems found by a prior scan, lets the user activate one system's ECU and
 * open its function page, and clears all fault codes in one step. The list is built in one of two
 * ways. If a cached scan result carries activation info, rows and their fault codes come from that
 * info and an ActivateVehiclePresenter handles clearing. Otherwise rows are matched from a parsed
 * vehicle menu against a per-system status map, and a ClearDtcPresenter clears through the gateway
 * command. Tapping a row connects over USB or Bluetooth, loads the system's VCI config, retries
 * activation across its function units and on success starts ChooseFunctionActivity with request
 * code 400, whose result refreshes the list.
 */
package com.jallalor.mds.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.adapter.ScanResultAdapter;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.callback.CloseCallback;
import com.jallalor.mds.callback.ScanCallback2;
import com.jallalor.mds.dialog2.InformationDialog;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.dialog2.RepairDialog;
import com.jallalor.mds.dialog2.ScanResultDialog;
import com.jallalor.mds.dialog2.WaitDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.util2.BluetoothUtils;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.date.util.DateUtils;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.feedback.utils.LogSaveUtils;
import com.jallalor.mds.sdk.httpbean.ScanResultDialogShowTimeBean;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.menu.VciCfgLoader;
import com.jallalor.mds.sdk.menu.VehicleMenuParser;
import com.jallalor.mds.sdk.presenter.ClearDtcPresenter;
import com.jallalor.mds.sdk.presenter.ConfirmView;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.ReloadPathBean;
import com.jallalor.mds.sdk.scan.bean.ActivateInfo;
import com.jallalor.mds.sdk.scan.bean.DtcInfo;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.scan.presenter.ActivateVehiclePresenter;
import com.jallalor.mds.sdk.scan.presenter.IActivateVehicleCallback;
import com.jallalor.mds.sdk.scan.presenter.IActivateVehiclePresenter;
import com.jallalor.mds.sdk.scan.service.CheckUploadService;
import com.jallalor.mds.sdk.update.VciUpdateManager2;
import com.jallalor.mds.sdk.upgrade.model.VciInfo;
import com.jallalor.mds.sdk.usb.UsbDataTransfer;
import com.jallalor.mds.sdk.util.CacheCleaner;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.util.DebugModeChecker;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.b.vciload.VciConfigLoader;
import com.jallalor.mds.sdk.b.vciview.VciConfigView;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.ScanSystemInfo;
import com.jallalor.mds.sdk.xml.model.ScanSystemVisibleInfo;
import com.jallalor.mds.sdk.xml.model.StrTable;
import com.jallalor.mds.sdk.xml.model.VCICfg;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;
import com.jallalor.mds.technicianInfo.SelectPopup;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.EllipSizeTextView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 车系
 */
@SuppressLint("NewApi")
public class ChooseCarTypeActivity extends AnalyseActivity implements VciConfigView,
        ConfirmView, IActivateVehicleCallback, View.OnClickListener, ScanCallback2 {
    /**
     * 列表选择适配器
     */
    private ScanResultAdapter systemAdapter;
    /**
     * 数据
     */
    private ArrayList<ScanSystemInfo> systemList;
    /**
     * Shared by the manual-system dialog and the error dialog; each positive-button listener
     * dismisses whichever dialog was built last into this field.
     */
    private WaitDialog alertDialog;
    private TextView stateView, systemNameView;
    private LinearLayout infoLayout;
    /**
     * Title 路径带brand和version
     */
    @ViewInject(R.id.tvCbPath)
    private EllipSizeTextView pathText;
    /**
     * 上一页 传递的参数
     */
    IntentTitleLeader titleLeader;
    /**
     * Title path map from the incoming IntentTitleLeader; readIntentExtras may append the parent
     * system name to it.
     */
    private Map<Integer, String> mapLeader;
    private ExpandableListView scanSystemList;
    /**
     * Receives this activity as its VciConfigView, so config load progress and results return
     * through showLoadingVciConfig, loadVciConfigSuccess and loadVciConfigFailed. It is created in
     * initView and created again on every onResume.
     */
    private VciConfigLoader diagnosisController;
    /**
     * 初始化失败重试序号
     */
    private int retryIndex = 0;
    /**
     * Reloaded from activePath after each failed activation, only to count the function units that
     * bound the retries.
     */
    private VCICfg vciConfig;
    /**
     * Root program folder from the "Path" extra. System paths and file names are appended to it
     * directly, with no separator added, so it must already end with one for the joined paths to
     * resolve.
     */
    private String programPath;
    /**
     * Only set in status-map mode, where it parses Menu.xml; menuList.get(listChildId) supplies
     * the candidate child systems.
     */
    private VehicleMenuParser menuLoader;
    private List<VehicleMenu> menuList;
    /**
     * Non-empty only when the cached scan result held activation info. Its emptiness decides the
     * list-building mode in initData, in clearAllDtcs and in onActivityResult.
     */
    private List<ActivateInfo> activateInfoList;
    private LinearLayout oneKeyClearLayout;
    /**
     * Exactly one of these two presenters is created in initData, matching the mode chosen there;
     * clearAllDtcs calls only the one that matches the same test.
     */
    private IActivateVehiclePresenter activatePresenter;
    private ClearDtcPresenter scanPresenter;
    private String vehicleNum;
    private String countryName;
    /**
     * When present, supplies both country and brand for the diagnosis log; otherwise only
     * countryName is used and brand stays empty.
     */
    private RouteMenuTable routeMenu;
    private String diagnosisProgramPath;
    /**
     * Timestamp for the 1000 ms double-tap guard in onSystemSelected.
     */
    private long lastClickTime;
    private QuestionDialog confirmDialog;
    /**
     * Popup and its two option labels shown when a fault code is tapped. The option position
     * selects the action in onDtcOptionSelected.
     */
    private SelectPopup dtcOptionsPopup;
    private List<String> dtcOptions;
    private Dtc currentDtc;
    /**
     * 项目id
     */
    private int listChildId = 0;
    /**
     * 帮助，反馈
     */
    private Dialog feedbackDialog = null;
    /**
     * 第一次进入界面,检测弹窗,布局的显示
     */
    private boolean firstLaunch = true;
    /**
     * programPath joined with the selected system's path. It is the base for the VCICfg.xml retry
     * count and for any reload path.
     */
    private String activePath = "";
    /**
     * 点击的系统名称
     */
    private String systemName = "";
    /**
     * 激活的系统名称
     */
    private String parentActiveName = "";
    /**
     * 所选项的系统路径
     */
    private String systemPath = "";
    /**
     * 系统状态显示flag--systemState
     */
    private int systemStateVisibility = View.GONE;
    /**
     * 系统编码状态显示flag--codedState
     */
    private int codedStateVisibility = View.GONE;
    /**
     * 故障事件状态显示flag--eventState
     */
    private int eventStateVisibility = View.GONE;
    /**
     * Size of the last matched status value list (1 or 3). initData passes it as the column count
     * in status-map mode.
     */
    int systemcount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_carlist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because readIntentExtras and fillSystemListFromStatus
        // write to views that bindViews and the injection look up.
        super.onCreate(savedInstanceState);
        initView();
        initData();
        mTitleBar.setLeftIcon(R.drawable.back);
    }

    /**
     * Rebuilds the status-map list from the status stored under the label in showData. Order
     * matters: sort, then notify the adapter, then expand groups, so expansion uses the new group
     * count.
     */
    @Override
    public void onUpdateInfo(UiShowData showData) {
        LoadingDialog.dismiss();
        ToastUtil.showToastWithDuration(ChooseCarTypeActivity.this,
                    getString(R.string.string_clear_dtc_sucess), 0);
        Map<String, List<String>> status = ConfigStore.getStatusMap(showData.getLabel());
        fillSystemListFromStatus(status);
        sortSystemsByDtcCount();
        systemAdapter.notifyDataSetChanged();
        expandAllGroups();
    }

    /**
     * Dismisses the clearing progress and reports that clearing failed; the list is left as it
     * was.
     */
    @Override
    public void onCheckDone() {
        LoadingDialog.dismiss();
        ToastUtil.showToastWithDuration(ChooseCarTypeActivity.this,
                getString(R.string.string_clear_dtc_fail), 0);
    }

    /**
     * Used here only to end the clearing progress with a "no fault codes" notice; the vin, country
     * and brand arguments are ignored.
     */
    @Override
    public void chooseCarBrand(String vin, String country, String brand) {
        ToastUtil.showToastResWithDuration(getActivity(), R.string.str_one_key_clear_dtc_system_not_dtc, 0);
        LoadingDialog.dismiss();
    }

    @Override
    public void showScanDialog(UiShowData showData, int scanType) {
    }

    @Override
    public void loadVciConfigFailed() {
        LoadingDialog.dismiss();
        ToastUtil.showToastText(getActivity(), getString(R.string.str_alert_load_protocol_failed));
    }

    /**
     * Config for the chosen system has loaded. The shared analyse presenter is reset and
     * configured with the title, program path, active path, this activity as callback and the step
     * sequence before start(), so no state from an earlier system carries over.
     */
    @Override
    public void loadVciConfigSuccess(VCICfg vciCfg, StepSequence sequence, String path, String systemPath) {
        showActivatingDialog();
        this.mAnalysePresenter.resetState();
        this.mAnalysePresenter.setExtraParam(null);
        this.mAnalysePresenter.setTitleLeader(titleLeader);
        this.mAnalysePresenter.setProgramPath(path);
        this.mAnalysePresenter.setActivePath(systemPath);
        this.mAnalysePresenter.setCallback(this);
        this.mAnalysePresenter.setStepSequence(sequence);
        this.mAnalysePresenter.start();
    }

    /**
     * Dismisses first so that only one loading dialog is shown at a time.
     */
    public void showActivatingDialog() {
        LoadingDialog.dismiss();
        LoadingDialog.showText(getActivity(), getString(R.string.str_alert_active_ECU_ing), false, false, null);
    }

    @Override
    public void showLoadingVciConfig() {
        LoadingDialog.dismiss();
        LoadingDialog.showText(getActivity(), getString(R.string.str_alert_load_data), false, false, null);
    }

    @Override
    public void scanOnPause(ScanResult scanResult) {
        LoadingDialog.dismiss();
    }

    /**
     * Handles an activation attempt. logActiveResult may first swap the active path for a reload
     * path. The first vector value "true" means success; any other value triggers the next retry.
     */
    @Override
    public void notifyActiveResult(UiShowData showData) {
        LoadingDialog.dismiss();
        logActiveResult(showData);
        List<String> result = showData.getVectorValue();
        showData.getTitleLeader();
        // A missing or empty result is ignored: the progress has already been dismissed and no
        // retry or error is shown.
        if (result == null || result.size() <= 0) {
            return;
        }
        String activeFlag = result.get(0);
        if (activeFlag.equals("true")) {
            // Even after success, nothing happens if neither the Bluetooth link nor the USB device
            // is still available.
            if (!BluetoothConnector.getInstance().isConnected() && !UsbDataTransfer.getInstance().isDeviceOpened()) {
                return;
            }
            // Caches the activated ECU's status so the function page can read it.
            DataCache.listCache = ConfigStore.getStatusMap("active_ecu");

            ToastUtil.showToastWithDuration(getActivity(), getResources().getString(R.string.str_alert_active_ECU_success), 0);
            Intent intent = new Intent();
            intent.putExtra("activeName", systemName);
            intent.putExtra("QuitFuntion", showData.getQuitFunction());
            intent.putExtra("SystemPath", showData.getActivePath());
            intent.putExtra("titleleader", showData.getTitleLeader());
            intent.putExtra("isScan", true);
            intent.putExtra("ProgramPath", programPath);
            intent.setClass(context, ChooseFunctionActivity.class);
            // Request code 400 is matched in onActivityResult to refresh the list when the
            // function page returns data.
            startActivityForResult(intent, 400);
            this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            // Each failure moves to the next function unit of VCICfg.xml. Example with 3 units:
            // attempts use index 0, then 1, then 2; the third failure makes retryIndex 3, which is
            // greater than 2, so the failure dialog is shown. With 0 units the first failure fails
            // at once.
            retryIndex++;
            VciCfgLoader loader = new VciCfgLoader();
            vciConfig = loader.load(activePath + File.separator + "VCICfg.xml");
            int size = vciConfig.getFunctionUintList().size();
            // Resets the index so the next tap on a system starts again from the first unit.
            if (retryIndex > size - 1) {
                retryIndex = 0;
                showActiveFailedDialog(context.getString(R.string.str_alert_active_ECU_failed_title), context.getString(R.string.str_alert_active_ECU_failed));
                return;
            }
            activateEcu(programPath, activePath, retryIndex);
        }
    }

    /**
     * Only a result that carries data for request 400 updates the list; a result with no data, or
     * with another code, leaves it unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 400) {
                // In status-map mode the whole list is rebuilt from the stored "UpdateSystemsInfo"
                // status; a null map leaves the list as it was.
                if (activateInfoList == null || activateInfoList.size() <= 0) {
                    Map<String, List<String>> status = ConfigStore.getStatusMap("UpdateSystemsInfo");
                    if (status != null) {
                        fillSystemListFromStatus(status);
                        sortSystemsByDtcCount();
                        systemAdapter.notifyDataSetChanged();
                        expandAllGroups();
                    }
                } else {//由读码页面返回时更新故障码
                    // In activation-info mode only entries whose function path equals the tapped
                    // systemPath take the fault codes of the first returned item; other systems
                    // keep their codes.
                    List<ActivateInfo> activateInfos = data.getParcelableArrayListExtra("read_dtc_info");
                    if (activateInfos != null && activateInfos.size() > 0) {
                        for (int i = 0; i < activateInfoList.size(); i++) {
                            if (activateInfoList.get(i).getFunctionPath().equals(systemPath)) {
                                activateInfoList.get(i).setDtcInfoList(activateInfos.get(0).getDtcInfoList());
                            }
                        }
                        buildSystemList(activateInfoList);
                        sortSystemsByDtcCount();
                        systemAdapter.notifyDataSetChanged();
                        expandAllGroups();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // ClickFilter returns 1 only for a click it lets through within its 1500 ms window; any
        // other value drops the click.
        int result = ClickFilter.check(view, 1500L);
        if (result != 1)
            return;
        switch (view.getId()) {
            case R.id.one_key_clear_dtc_bt:
                showClearDtcConfirm(getString(R.string.str_one_key_clear_dtc_hint),
                        getResources().getString(R.string.str_alert_info_confirm),
                        getResources().getString(R.string.str_alert_info_cacel));
                break;
        }
    }

    /**
     * 显示一键清除弹框
     */
    public void showClearDtcConfirm(String content, String positiveButtonCaption, String negativeButtonCaption) {
        // The dialog cannot be cancelled by back or by an outside touch, so the user must choose
        // yes, which starts clearAllDtcs, or no.
        QuestionDialog.Builder builder = new QuestionDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(content);
        builder.setYesButton(positiveButtonCaption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                clearAllDtcs();
            }
        });
        builder.setNoButton(negativeButtonCaption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        confirmDialog = builder.create();
        confirmDialog.setOwnerActivity(getActivity());
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new loader is bound to this view each time the page resumes, replacing the one made in
        // initView or on an earlier resume.
        diagnosisController = new VciConfigLoader(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * @param keyCode 按键
     * @param event   事件
     * @return true if the event was handled, false otherwise.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, removes the scan info file and sets result 100 before the default handling
        // finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The file name is appended straight to programPath.
            File scanInfoFile = new File(programPath + "Scan_Info.txt");
            if (scanInfoFile.exists()) {
                scanInfoFile.delete();
            }
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            setResult(100, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adapter entry point; all the checks are in onSystemSelected.
     */
    public void onSystemItemClick(ScanSystemInfo systemInfo) {
        onSystemSelected(systemInfo);
    }

    /**
     * 子系统点击事件，跳转到功能页面时连接设备
     */
    public void onSystemSelected(ScanSystemInfo systemInfo) {
        firstLaunch = false;
        // Taps within 1000 ms of the last accepted tap are ignored. The time is recorded before
        // the null and ADB checks, so a rejected tap still restarts the window.
        if (System.currentTimeMillis() - lastClickTime <= 1000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (systemInfo == null) {
            return;
        } else if (CommonUtils.checkAdbEnabled(context)) {
            return;
        } else {
            this.systemPath = systemInfo.getSystemPath();
            this.systemName = systemInfo.getSystemName();
            // Rows whose event state is the fixed "not configured" literal only show a toast and
            // are never activated.
            if ("未配置".equals(systemInfo.getEventState())) {
                ToastUtil.showToastWithDuration(ChooseCarTypeActivity.this, "该系统未配置", 0);
                return;
            }
            if (this.systemPath == null) {
                showErrorDialog(getResources().getString(R.string.str_alert_active_ECU_failed_title),
                        getResources().getString(R.string.str_alert_active_ECU_failed), "left");
            } else {
                // USB is tried first unless USB logging is on. If the refreshed USB device is
                // open, activation starts over USB; otherwise, or when logging is on, the
                // Bluetooth path is used.
                if (!UsbDataTransfer.getInstance().isLoggingEnabled()) {
                    UsbDataTransfer.getInstance().refreshDevice();
                    if (UsbDataTransfer.getInstance().isDeviceOpened()) {
                        LoadingDialog.showText(this, getString(R.string.str_alert_active_ECU_ing), false, false, null);
                        retryIndex = 0;
                        // Activation always starts at function unit 0 for a newly tapped system.
                        activePath = programPath + systemPath;
                        activateEcu(programPath, activePath, retryIndex);
                    } else {
                        connectVciAndActivate(systemPath);
                    }
                } else {
                    connectVciAndActivate(systemPath);
                }
            }
        }
    }

    /**
     * 跳转至百度搜索页面
     */
    private void openFaultSearch(Dtc dtc) {
        String code = dtc.getFaultCode();
        // Takes the vehicle name from title entry 2 and cuts it at the first "==". Example:
        // "ABC==x" becomes "ABC".
        String carName = titleLeader.getMapLeader().get(2);
        if (!TextUtils.isEmpty(carName) && carName.contains("==")) {
            int index = carName.indexOf("==");
            carName = carName.substring(0, index);
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("car_name", carName);
        bundle.putString("fault_code", code);
        intent.putExtras(bundle);
        startActivity(intent, BaiDuSearchActivity.class);
    }

    /**
     * 连接读码器
     *
     * @param systemPath
     */
    private void connectVciAndActivate(String systemPath) {
        // An existing Bluetooth connection starts activation at once. Otherwise a saved device is
        // connected but activation is not started here; with no saved device only the loading
        // dialog is closed.
        BluetoothConnector connector = BluetoothConnector.getInstance();
        if (connector.isConnected()) {
            retryIndex = 0;
            activePath = programPath + systemPath;
            activateEcu(programPath, activePath, retryIndex);
        } else {
            // Address and pairing code come from the device saved in shared preferences. The
            // disconnected flag is cleared before connect().
            VciDevice vciDevice = VciDeviceHelper.getSavedDevice(mSharedFileUtils);
            if (vciDevice != null) {
                connector.setDisconnected(false);
                connector.setDeviceAddress(BluetoothUtils.formatAddress(vciDevice.getBluetoothadd()));
                connector.setPinCode(vciDevice.getPairingpwd());
                connector.connect();
            } else {
                dismissLoadingDialog();
            }
        }
    }

    public void dismissLoadingDialog() {
        LoadingDialog.dismiss();
    }

    /**
     * 警告提示框
     */
    private void showManualSystemDialog() {
        WaitDialog.WaitDialogBuilder builder = new WaitDialog.WaitDialogBuilder(this);
        builder.setMessage(getString(R.string.str_alert_manual_system));
        builder.setPositiveButton(getString(R.string.str_alert_info_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                returnToHome();
            }
        });
        alertDialog = builder.build();
        alertDialog.setOwnerActivity(this);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void returnToHome() {
        Intent intent = new Intent();
        intent.setClass(ChooseCarTypeActivity.this, HomeActivity.class);
        ChooseCarTypeActivity.this.setResult(101, intent);
        ChooseCarTypeActivity.this.finish();
    }

    /**
     * Writes a diagnosis log entry, then asks the VCI config loader to load the unit at
     * retryIndex. The load result comes back through loadVciConfigSuccess or loadVciConfigFailed.
     */
    private void activateEcu(String programPath, String activePath, int retryIndex) {
        String country = "";
        String brand = "";
        // routeMenu takes priority for country and brand; countryName is only the fallback for
        // country.
        if (routeMenu != null) {
            country = routeMenu.getCnCountry();
            brand = routeMenu.getCnBrand();
        } else if (countryName != null) {
            country = countryName;
        }
        // Over USB a fixed placeholder serial is logged. Over Bluetooth the log is written only
        // while a device is connected, and the load starts either way.
        if (!UsbDataTransfer.getInstance().isLoggingEnabled()
                && UsbDataTransfer.getInstance().isDeviceOpened()) {
            String deviceSN = "000000000000";
            saveDiagnosisLog(    activePath, vehicleNum, deviceSN, country, brand, systemName);
        } else {
            BluetoothConnector connector = BluetoothConnector.getInstance();
            if (connector.isDeviceConnected()) {
                saveDiagnosisLog(activePath, vehicleNum, connector.getConnectSn(), country, brand, systemName);
            }
        }
        this.diagnosisController.startLoad(programPath, activePath, retryIndex);
    }

    /**
     * 系统状态的显示
     *
     * @param status
     */
    private void fillSystemListFromStatus(Map<String, List<String>> status) {
        try {
            /**
             * 从系统列表中添加
             */
            systemcount = 0;
            // A null status map means no system status was read, so the manual-system dialog
            // offers a way back to home.
            if (status == null) {
                showManualSystemDialog();
                return;
            }
            // Each child menu of the selected list entry is matched by vw_key against the status
            // keys. Map keys are unique, so each child adds at most one row, in menu order.
            List<VehicleMenu> systemInfoList = menuList.get(listChildId).getChilds();
            systemList.clear();
            for (int j = 0; j < systemInfoList.size(); j++) {
                for (String key : status.keySet()) {
                    if ((systemInfoList.get(j).getVw_key()).equals(key)) {
                        List<String> resultList = new ArrayList<String>();
                        resultList = status.get(key);
                        // Left holding the length of the last matched value list; initData uses it
                        // as the column count.
                        systemcount = resultList.size();
                        String name = systemInfoList.get(j).getCaption();
                        String path = systemInfoList.get(j).getPath();
                        ScanSystemInfo systemInfo = new ScanSystemInfo();
                        // The info header becomes visible as soon as any child matches a status
                        // key.
                        infoLayout.setVisibility(View.VISIBLE);
                        // A one-value list holds only the event state: "1" means fault, "0" means
                        // normal, and "aa" or any other value means unknown.
                        if (resultList.size() == 1) {
                            systemInfo.setSystemName(name);
                            systemInfo.setSystemPath(path);
                            if ((resultList.get(0)).equals("aa")) {
                                systemInfo.setEventState(getString(R.string.str_scan_system_for_unknown));
                            } else {
                                if ((resultList.get(0)).equals("1")) {
                                    systemInfo.setEventState(getString(R.string.str_scan_system_for_fault));
                                } else if ((resultList.get(0)).equals("0")) {
                                    systemInfo.setEventState(getString(R.string.str_scan_system_for_normal));
                                } else {
                                    systemInfo.setEventState(getString(R.string.str_scan_system_for_unknown));

                                }
                                eventStateVisibility = View.VISIBLE;
                            }
                            systemList.add(systemInfo);
                        } else if (resultList.size() == 3) {
                            // A three-value list holds the entry state, coded state and event
                            // state, each mapped as "1", "0" or other. If any value is null the
                            // row is skipped. Example: ["1","0","1"] gives can enter, not coded,
                            // fault. Lists of other lengths add no row.
                            try {
                                if (resultList.get(0) != null && resultList.get(1) != null && resultList.get(2) != null) {
                                    systemInfo.setSystemName(name);
                                    systemInfo.setSystemPath(path);
                                    if ((resultList.get(0)).equals("aa")) {
                                        systemInfo.setSystemState(getString(R.string.str_scan_system_for_unknown));
                                    } else {
                                        if ((resultList.get(0)).equals("1")) {
                                            systemInfo.setSystemState(getString(R.string.str_scan_system_can_get_in));
                                        } else if ((resultList.get(0)).equals("0")) {
                                            systemInfo.setSystemState(getString(R.string.str_scan_system_can_not_get_in));
                                        } else {
                                            systemInfo.setSystemState(getString(R.string.str_scan_system_for_unknown));

                                        }
                                        systemStateVisibility = View.GONE;
                                    }

                                    if ((resultList.get(1)).equals("aa")) {
                                        systemInfo.setCodedState(getString(R.string.str_scan_system_for_unknown));
                                    } else {
                                        if ((resultList.get(1)).equals("1")) {
                                            systemInfo.setCodedState(getString(R.string.str_scan_system_yes));
                                        } else if ((resultList.get(1)).equals("0")) {
                                            systemInfo.setCodedState(getString(R.string.str_scan_system_no));
                                        } else {
                                            systemInfo.setCodedState(getString(R.string.str_scan_system_for_unknown));

                                        }
                                        codedStateVisibility = View.GONE;
                                    }
                                    if ((resultList.get(2)).equals("aa")) {
                                        systemInfo.setEventState(getString(R.string.str_scan_system_for_unknown));
                                    } else {
                                        if ((resultList.get(2)).equals("1")) {
                                            systemInfo.setEventState(getString(R.string.str_scan_system_for_fault));
                                        } else if ((resultList.get(2)).equals("0")) {
                                            systemInfo.setEventState(getString(R.string.str_scan_system_for_normal));
                                        } else {
                                            systemInfo.setEventState(getString(R.string.str_scan_system_for_unknown));

                                        }
                                        // The event column follows the current visibility of the
                                        // header state view instead of being forced to visible.
                                        eventStateVisibility = this.stateView.getVisibility();
                                    }
                                    systemList.add(systemInfo);

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (resultList.size() == 0) {
                            /**
                             * 系统状态没有获取到
                             */
                            try {
                                // An empty value list for a matched system opens the manual-system
                                // dialog instead of adding a row.
                                showManualSystemDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Dismissed only after a full pass; if an exception occurs, the manual-system dialog
            // is shown instead.
            LoadingDialog.dismiss();
        } catch (Exception e) {
            showManualSystemDialog();
            e.printStackTrace();
        }
    }

    /**
     * Clearing finished. The list is rebuilt only if the result carries activation info; the
     * success toast is shown in either case.
     */
    @Override
    public void scanFinish(ScanResult scanResult) {
        LoadingDialog.dismiss();
        if (scanResult.getActivateInfoList() != null && scanResult.getActivateInfoList().size() > 0) {
            buildSystemList(scanResult.getActivateInfoList());
            sortSystemsByDtcCount();
            systemAdapter.notifyDataSetChanged();
            expandAllGroups();
        }
        ToastUtil.showToastWithDuration(ChooseCarTypeActivity.this,
                getString(R.string.string_clear_dtc_sucess), 0);
    }

    @Override
    public void scanProgress(String str, ScanResult scanResult, int state, int current) {

    }

    @Override
    public void activateOBDEcu(UiShowData showData) {

    }

    /**
     * Shows the scan error text as the failure dialog title, with the standard failure message as
     * its body.
     */
    @Override
    public void scanErrorMessage(String str) {
        LoadingDialog.dismiss();
        showActiveFailedDialog(str, context.getString(R.string.str_alert_active_ECU_failed));
    }

    private void initView() {

        // Builds the loader here so that it exists before onResume. The view setup runs only while
        // firstLaunch is still true, which holds during onCreate.
        diagnosisController = new VciConfigLoader(this);
        if (firstLaunch) {
            ViewUtils.inject(this);
            findViewById(R.id.one_key_clear_dtc_bt).setOnClickListener(this);
            oneKeyClearLayout = (LinearLayout) findViewById(R.id.one_key_clear_bg_ll);
            bindViews();
            showScanResultDialogIfNeeded();
        }
    }

    /**
     * 初始化本地维修，网络维修列表选项
     */
    private void initDtcOptions() {
        // Option order matters: onDtcOptionSelected compares the chosen entry by its text, and
        // only the second entry opens the local repair dialog.
        dtcOptions = new ArrayList<>();
        dtcOptions.add("网络维修案例");
        dtcOptions.add("本地维修索引");
    }

    /**
     * 初始化数据源
     */
    private void initData() {
        // Must run first: it sets programPath, listChildId and activateInfoList, which both
        // branches below read.
        readIntentExtras();

        systemList = new ArrayList<ScanSystemInfo>();
        // Activation-info mode: rows come from the cached scan result's activation info and always
        // use one column.
        if (activateInfoList != null && activateInfoList.size() > 0) {
            // The program tag, log manager, base program path and preferences are passed into the
            // presenter that clearAllDtcs uses in this mode.
            activatePresenter = new ActivateVehiclePresenter(getActivity(), this, "IMS_HJG_C60", C90Application.getInstance().getFeedbackService().getDiagnoseLogManager(), diagnosisProgramPath, mSharedFileUtils, false);
            buildSystemList(activateInfoList);
            updateOneKeyClearVisibility();
            ScanSystemVisibleInfo systemVisibleInfo = new ScanSystemVisibleInfo();
            systemVisibleInfo.setSystemStateVisibility(this.systemStateVisibility);
            systemVisibleInfo.setEventStateVisibility(this.eventStateVisibility);
            systemVisibleInfo.setCodedStateVisibility(this.codedStateVisibility);
            systemVisibleInfo.setShowListColumnCount(1);
            sortSystemsByDtcCount();
            systemAdapter = new ScanResultAdapter(this, systemList, this);
            scanSystemList.setAdapter(systemAdapter);
            expandAllGroups();
        } else {
            // Status-map mode: the string table and Menu.xml are parsed from programPath, then
            // rows are matched against the stored "scan_gateway" status.
            scanPresenter = new ClearDtcPresenter(this, C90Application.getInstance().getFeedbackService().getDiagnoseLogManager(), this);
            boolean releaseMode = DebugModeChecker.getInstance().isReleaseMode();
            Map<String, StrTable> strTable = StrTableUtils.loadStrTable(programPath, "StrTable.txt", releaseMode);
            menuLoader = new VehicleMenuParser(this, strTable);
            menuList = menuLoader.parseMenuList(programPath, "Menu.xml", releaseMode);
            // fillSystemListFromStatus may open the manual-system dialog if no status is found;
            // the adapter is still attached to the list, empty or not.
            fillSystemListFromStatus(ConfigStore.getStatusMap("scan_gateway"));
            ScanSystemVisibleInfo systemVisibleInfo = new ScanSystemVisibleInfo();
            systemVisibleInfo.setSystemStateVisibility(this.systemStateVisibility);
            systemVisibleInfo.setEventStateVisibility(this.eventStateVisibility);
            systemVisibleInfo.setCodedStateVisibility(this.codedStateVisibility);
            systemVisibleInfo.setShowListColumnCount(systemcount);
            sortSystemsByDtcCount();
            systemAdapter = new ScanResultAdapter(this, systemList, this);
            scanSystemList.setAdapter(systemAdapter);
            expandAllGroups();

            LoadingDialog.dismiss();
        }
    }

    /**
     * 一键清除的显示逻辑
     */
    private void updateOneKeyClearVisibility() {
        // Depends on hasFaultSystem from buildSystemList, so this must be called after the list is
        // built.
        if (hasFaultSystem) {
            oneKeyClearLayout.setVisibility(View.VISIBLE);
        } else {
            oneKeyClearLayout.setVisibility(View.GONE);
        }
    }

    private void saveDiagnosisLog(String activePath, String vehicleNumber,
                                  String vciSn, String country, String brand,
                                  String activeName) {
        // The log system name joins the parent system name and the tapped system name with an
        // underscore.
        LogSaveUtils.getInstance().setSystemName(parentActiveName + "_" + activeName);
        DiagnoseLogManager manager = C90Application.getInstance().getFeedbackService().getDiagnoseLogManager();
        manager.setIDiagLogOperaPath(activePath);
        manager.setIVehicleId(vehicleNumber);
        manager.setIVCISn(vciSn);
        manager.setICountry(country);
        manager.setIBrand(brand);
        manager.setVehicle(brand);
        // The manager's fields are filled before setDiagLogInfoFinish; the text lines below are
        // then appended in order: user, path, brand, system, build tag and, if known, VCI hardware
        // and software versions.
        manager.setDiagLogInfoFinish();
        LogSaveUtils.getInstance().saveDiagLog(mSharedFileUtils.getLoginUserName());
        LogSaveUtils.getInstance().saveDiagLog(activePath);
        LogSaveUtils.getInstance().saveDiagLog(brand);
        LogSaveUtils.getInstance().saveDiagLog(activeName);
        LogSaveUtils.getInstance().saveDiagLog("IMS_HJG_C60_V2.3.8");
        VciInfo vciInfo = VciUpdateManager2.getInstance().getVciInfo();
        if (vciInfo != null) {
            String vciVersion = "Vci PcbV：" + vciInfo.getPcbVersion() + " SnName:" + vciInfo.getPcbVersionSuffix() + " AppV:" + vciInfo.getAppVersion() + " SdkV:" + vciInfo.getSdkVersion();
            LogSaveUtils.getInstance().saveDiagLog(vciVersion);
        }
    }

    /**
     * 根据激活信息生成系统列表
     */
    private boolean hasFaultSystem = false;
    /**
     * Replaces all rows with one per activation item and resets hasFaultSystem, which becomes true
     * as soon as any item has fault info. Each row's DTC list gathers the codes from every DtcInfo
     * of its item, and that list is what sortSystemsByDtcCount counts.
     */
    private void buildSystemList(List<ActivateInfo> activateInfos) {
        hasFaultSystem = false;
        this.systemList.clear();
        for (ActivateInfo info : activateInfos) {
            ScanSystemInfo scanSystemInfo = new ScanSystemInfo();
            scanSystemInfo.setSystemName(info.getCaption());
            List<Dtc> clist = new ArrayList<>();
            // An item counts as faulty if it has any DtcInfo, even if none of them holds codes;
            // such a row shows fault with zero DTCs.
            if (info.getDtcInfoList() != null && info.getDtcInfoList().size() > 0) {
                scanSystemInfo.setEventState(getString(R.string.str_scan_system_for_fault));
                hasFaultSystem = true;
                for (DtcInfo dtcInfo : info.getDtcInfoList()) {
                    if (dtcInfo.getDtcList() != null && dtcInfo.getDtcList().size() > 0) {
                        clist.addAll(dtcInfo.getDtcList());
                    }
                }
            } else {
                scanSystemInfo.setEventState(getString(R.string.str_scan_system_for_normal));
            }
            scanSystemInfo.setDtcList(clist);
            // The row path is the activation function path, so onActivityResult can match it
            // against systemPath.
            scanSystemInfo.setSystemPath(info.getActivateFunctionPath().getActionPath());
            systemList.add(scanSystemInfo);
        }
    }

    /**
     * 布局
     */
    private void bindViews() {
        // Header labels are set here once; the rows come from the adapter.
        scanSystemList = (ExpandableListView) findViewById(R.id.scanSystemList);
        systemNameView = (TextView) findViewById(R.id.tvSystemName);
        stateView = (TextView) findViewById(R.id.tvState);
        infoLayout = (LinearLayout) findViewById(R.id.linearLayoutinfo);
        systemNameView.setText(getString(R.string.system_num));
        stateView.setText(getString(R.string.system_event_state));
    }

    /**
     * 处理重载路径并记录激活日志
     */
    private void logActiveResult(UiShowData uiShowData) {
        // The stored "reload_path" JSON, when it holds a path, redirects both the shown data and
        // the analyse presenter to activePath joined with that subpath. Example: activePath
        // "/p/ABS" and reload "sub" become "/p/ABS/sub".
        String value = ConfigStore.getString("reload_path");
        if (value != null) {
            ReloadPathBean reloadPathBean = new Gson().fromJson(value, ReloadPathBean.class);
            if (reloadPathBean.getReloadPath() != null) {
                String reloadPath = activePath + File.separator + reloadPathBean.getReloadPath();
                uiShowData.setActivePath(reloadPath);
                mAnalysePresenter.setActivePath(reloadPath);
                mAnalysePresenter.setReloadPath(reloadPath);
                LogSaveUtils.getInstance().saveDiagLog(mSharedFileUtils.getLoginUserName());
                LogSaveUtils.getInstance().saveDiagLog("ActivePath:" + reloadPath);
                //vci版本
                VciInfo vciInfo = VciUpdateManager2.getInstance().getVciInfo();
                if (vciInfo != null) {
                    String vciVersion = "Vci PcbV：" + vciInfo.getPcbVersion() + " SnName:" + vciInfo.getPcbVersionSuffix() + " AppV:" + vciInfo.getAppVersion() + " SdkV:" + vciInfo.getSdkVersion();
                    LogSaveUtils.getInstance().saveDiagLog(vciVersion);
                }
            }
        }
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        // Reads the title leader, program path, child index and parent name from the intent. A
        // cached scan result here switches the page into activation-info mode.
        titleLeader = (IntentTitleLeader) getIntent().getSerializableExtra("titleleader");
        mapLeader = titleLeader.getMapLeader();
        VehicleMenu scanMenu = null;
        programPath = getIntent().getStringExtra("Path");
        // listChildId selects which top-level menu entry's children are matched in status-map
        // mode.
        listChildId = bundle.getInt("list_child_id");
        this.parentActiveName = getIntent().getStringExtra("activeName");
        scanMenu = (VehicleMenu) getIntent().getSerializableExtra("scanMenu");
        diagnosisProgramPath = bundle.getString("BaseDiagnosisProgramPath");
        routeMenu = (RouteMenuTable) bundle.getParcelable("route_menu");
        vehicleNum = bundle.getString("vehicle_num");
        countryName = bundle.getString("countryName");
        boolean isReportUploadSuccess = bundle.getBoolean("create_report_success", false);
        ScanResult scanResult = CacheCleaner.scanResult;
        if (scanResult != null) {
            CheckUploadService checkUploadService = C90Application.getInstance().getCheckUploadService();
            // The report is saved only if the previous page did not flag a successful upload.
            if (checkUploadService != null && !isReportUploadSuccess) {
                checkUploadService.saveReport(scanResult);
            }
            activateInfoList = scanResult.getActivateInfoList();
        }
        // The one-key-clear area starts visible; in activation-info mode
        // updateOneKeyClearVisibility hides it again when no system has faults.
        oneKeyClearLayout.setVisibility(View.VISIBLE);
        if (this.parentActiveName != null) {
            // The parent name is stored under the key equal to the map's current size; with keys
            // 0..2 it lands at 3 and becomes the last title segment.
            titleLeader.getMapLeader().put(titleLeader.getMapLeader().size(), this.parentActiveName);
        }
        //标题
        try {
            // Any failure while building the title text is caught here so that setup can continue.
            CommonUtils.bindBrandVersionText(
                    titleLeader.getMapLeader(), context, pathText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * gravityName is passed through to the dialog builder; onSystemSelected passes "left".
     */
    private void showErrorDialog(String title, String message, String gravityName) {
        WaitDialog.WaitDialogBuilder builder = new WaitDialog.WaitDialogBuilder(context);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setGravityName(gravityName);
        builder.setPositiveButton(getResources().getString(R.string.str_alert_info_confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog = builder.build();
        alertDialog.setOwnerActivity(this);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Adds a feedback button. Closing through the close callback starts problem feedback and
     * dismisses the dialog held in feedbackDialog, which was set to this dialog just before it was
     * shown.
     */
    private void showActiveFailedDialog(String title, String message) {
        InformationDialog.InformationDialogBuilder builder = new InformationDialog.InformationDialogBuilder(
                context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setGravityName("left");
        builder.setOkButton(context.getResources().getString(R.string.str_alert_info_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        InformationDialog dialog = builder.build();
        dialog.addFeedbackButton(context);
        dialog.setCloseCallback(new CloseCallback() {
            @Override
            public void onClose() {
                startProblemFeedBack();
                feedbackDialog.dismiss();
            }
        });

        feedbackDialog = dialog;
        feedbackDialog.setOwnerActivity((Activity) context);
        feedbackDialog.setCancelable(false);
        feedbackDialog.show();
    }

    /**
     * 自动弹出扫描结果弹窗
     */
    private void showScanResultDialogIfNeeded() {
        // Auto-shows the scan result dialog unless it was marked hidden for the connected device's
        // serial, or it was set not to show today and was last shown on the current day.
        Dialog scanResultDialog = new ScanResultDialog(context, mSharedFileUtils, true);
        String json = mSharedFileUtils.getHjgShowScanResult();
        Boolean isTodayShow = mSharedFileUtils.isScanResultDialogHidden(BluetoothConnector.getInstance().getConnectSn());
        ScanResultDialogShowTimeBean bean = GsonUtils.fromJson(json, ScanResultDialogShowTimeBean.class);
        boolean needAutoShow = true;
        // Example: the flag is set and the last display was earlier today, so needAutoShow becomes
        // false; if it was yesterday, the dialog shows again.
        if (bean != null && bean.isTodayNotShow()) {
            needAutoShow = !DateUtils.isSameDay(System.currentTimeMillis(), bean.getLastDisplayTime().longValue());
        }

        if (needAutoShow && !isTodayShow) {
            scanResultDialog.show();
        }
    }

    /**
     * 系统信息状态列表排序
     * 故障数量一样的系统,按照当前列表的顺序不变
     */
    private void sortSystemsByDtcCount() {
        // Bubble sort by DTC count, largest first; a null DTC list counts as 0. It swaps only on
        // strictly fewer codes, so equal counts keep their order. Example: counts [0,3,3,1] become
        // [3,3,1,0], with the two 3s in their original order.
        for (int i = 0; i < systemList.size() - 1; i++) {
            for (int j = 0; j < systemList.size() - 1 - i; j++) {   //外层循环决定了比较轮数，内层循环决定每轮比较的次数
                int dtcLenth0 = systemList.get(j).getDtcList() == null ? 0 : systemList.get(j).getDtcList().size();
                int dtcLenth1 = systemList.get(j + 1).getDtcList() == null ? 0 : systemList.get(j + 1).getDtcList().size();
                if (dtcLenth0 < dtcLenth1) {
                    ScanSystemInfo tmpData = systemList.get(j);
                    systemList.set(j, systemList.get(j + 1));//比较大小并交换次序
                    systemList.set(j + 1, tmpData);
                }
            }
        }
    }

    /**
     * 展开所有的列表
     */
    private void expandAllGroups() {
        // Expands only groups that have children, so rows without fault codes stay collapsed.
        for (int i = 0; i < systemAdapter.getGroupCount(); i++) {
            boolean hasChild = systemAdapter.getChildrenCount(i) > 0;
            if (hasChild) {
                scanSystemList.expandGroup(i);
            }
        }
    }


    private void clearAllDtcs() {
        // Only Bluetooth is checked here; without a Bluetooth connection the clear is refused with
        // a toast, even if USB is open.
        if (!BluetoothConnector.getInstance().isConnected()) {
            ToastUtil.showToastResWithDuration(getActivity(), R.string.str_one_key_clear_dtc_vci_disconnected, 0);
        } else {
            // Activation-info mode clears through activatePresenter, and only when some system has
            // faults. Status-map mode sends the default "scan_gateway" bytes through
            // scanPresenter.
            if (activateInfoList != null && activateInfoList.size() != 0) {
                if (hasFaultSystem){
                    LoadingDialog.dismiss();
                    LoadingDialog.showTextRes(getActivity(), R.string.str_one_key_clear_dtc_clearing, false, false, null);
                    activatePresenter.clearAllDtc(activateInfoList);
                }else {
                    ToastUtil.showToastResWithDuration(getActivity(), R.string.str_one_key_clear_dtc_system_not_dtc, 0);
                }
            } else {
                Vector<Byte> gatewayCmd = DataCache.getDefaultBytes("scan_gateway");
                scanPresenter.clearAllDtc(programPath, gatewayCmd);
            }
        }
    }

    /**
     * A tapped fault code is kept in currentDtc for the option handler, and the two-option popup
     * is shown centred on the window.
     */
    @Override
    public void onDtcSelected(Dtc dtc) {
        this.currentDtc = dtc;
        initDtcOptions();
        dtcOptionsPopup = new SelectPopup(context, itemClickListener);
        dtcOptionsPopup.setData(dtcOptions, null, Boolean.FALSE);
        dtcOptionsPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Dismisses the popup before acting, so the next screen or dialog is not covered by it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            dtcOptionsPopup.dismiss();
            onDtcOptionSelected(position);
        }

    };

    /**
     * 弹窗选择的时候跳转不同的界面
     *
     * @param position
     */
    private void onDtcOptionSelected(int position) {
        // The local option opens the repair dialog only if the code has at least one of
        // recommendations, conditions or reasons; otherwise a toast says none exist.
        String option = dtcOptions.get(position);
        if ("本地维修索引".equals(option)) {
            if (TextUtils.isEmpty(currentDtc.getRecommendations()) && TextUtils.isEmpty(currentDtc.getConditions()) && TextUtils.isEmpty(currentDtc.getReasons())) {
                ToastUtil.showToastResWithDuration(getActivity(), R.string.str_dtc_no_recommendations, 0);
            } else {
                RepairDialog dialog = new RepairDialog(this, currentDtc);
                dialog.show();
            }
        } else {
            // Any other option searches for the fault code together with the trimmed vehicle name.
            openFaultSearch(currentDtc);
        }
    }
}
