/*
 * Runs an automatic vehicle system scan. It reads the route menu and paths from its arguments,
 * starts AutoScanManager in one of three scan modes, and shows the manager's callbacks as a
 * progress bar, a status line and a list of activated systems. The go-on, pause and two stop
 * buttons pause or resume the manager, and the id of the last clicked button is kept in viewId so
 * that the later pause callback knows whether to just pause, to exit, or to build a report. When a
 * scan finishes or is stopped into systems, the fragment uploads a report if the network is
 * available and then passes the result to ChooseCarTypeActivity.
 */
package com.jallalor.mds.view;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.activity.ChooseCarTypeActivity;
import com.jallalor.mds.adapter.ScanSystemAdapter;
import com.jallalor.mds.base.ScanBaseFragment;
import com.jallalor.mds.dialog2.InformationDialog;
import com.jallalor.mds.dialog2.VehicleOptionFragment;
import com.jallalor.mds.fragment.VehicleModelFragment;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.account.VciBandStateChecker;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.ListResult;
import com.jallalor.mds.sdk.scan.bean.ActivateInfo;
import com.jallalor.mds.sdk.scan.bean.ReportInfo;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.scan.manager.AutoScanManager;
import com.jallalor.mds.sdk.scan.manager.IAutoScanManagerCallback;
import com.jallalor.mds.sdk.scan.presenter.DsReportCreatePresenter;
import com.jallalor.mds.sdk.scan.presenter.IDsReportCreateCallback;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.util.CacheCleaner;
import com.jallalor.mds.sdk.util.PageStore;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.vin.bean.ActivatePathList;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.ScanSystemInfo;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;
import com.jallalor.mds.sdk.xml.model.callServiceUtils.interceptor.TokenInterceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanProgressFragment extends ScanBaseFragment implements View.OnClickListener,
        IAutoScanManagerCallback, LifecycleOwner, IDsReportCreateCallback {
    private TextView progressText;
    private ProgressBar progressBar;
    private Button goOnButton, pauseButton;
    /**
     * Id of the last clicked button. handleScanInterrupt reads it once the pause callback arrives,
     * so it must be set before the pause is requested.
     */
    private int viewId;
    /**
     * Last computed percentage. Progress calls with a total of 0 leave it as it is, so the status
     * text keeps showing it.
     */
    private int progressPercent;

    /**
     * Assigned only in loadArgumentsAndScan when a route menu is present; it holds a header row
     * followed by one row per activated system.
     */
    private List<ScanSystemInfo> systemInfoList;
    private ScanSystemAdapter scanSystemAdapter;
    private AutoScanManager autoScanManager;
    /**
     * Latest result from the scan manager. Report creation and the hand-off to
     * ChooseCarTypeActivity use it.
     */
    private ScanResult scanResult;
    /**
     * Set only from the returned data in onResultReceived; it is null until then and is passed to
     * every path-list scan.
     */
    private String vin;
    private RouteMenuTable routeMenu;
    private String path;
    private int listChildId = 0;
    private String diagnosisProgramPath;
    private DsReportCreatePresenter reportPresenter;
    private String activeName = "";
    private boolean manual = false;
    private LifecycleRegistry lifecycleRegistry;
    private String functionPath;
    private String vehicleNum;
    private IntentTitleLeader titleLeader;
    private VehicleOptionFragment manualDialog;
    private VehicleMenu vehicleMenu;
    private String groupNum;

    /**
     * Bound to the main looper so that the network check's background thread can move report work
     * back onto the UI thread. what 0 means there is no network and goes straight to the failure
     * path; what 1 uploads the report.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    reportCreateFailed("");
                    break;
                case 1:
                    uploadReport();
                    break;
            }
        }
    };

    /**
     * Dismisses the loading dialog and clears the shared protocol cache before leaving, then
     * finishes the host activity if the fragment is still attached.
     */
    private void exitScan() {
        LoadingDialog.dismissLoading();
        DataCache.defaultCache.clear();
        handleBack();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Returns true when there is nothing to show (a null or empty activated list), and in that
     * case leaves systemInfoList untouched. Otherwise it rebuilds the list and returns false. For
     * example, three activated systems give four rows: the header and three systems.
     */
    private boolean buildSystemList(ScanResult result) {
        final List<ActivateInfo> activateInfoList = result.getActivateInfoList();
        if (activateInfoList == null || activateInfoList.size() == 0) {
            return true;
        }
        systemInfoList.clear();
        // The first row is a caption row with column titles, not a system.
        ScanSystemInfo captionInfo = new ScanSystemInfo();
        captionInfo.setSystemName(getString(R.string.system_num));
        captionInfo.setEventState(getString(R.string.system_event_state));
        systemInfoList.add(captionInfo);
        for (ActivateInfo activateInfo : activateInfoList) {
            ScanSystemInfo scanSystemInfo = new ScanSystemInfo();
            scanSystemInfo.setSystemName(activateInfo.getCaption());
            // A system with no DTC entries is shown as normal; one or more entries mark it as
            // faulty.
            if (activateInfo.getDtcInfoList() == null || activateInfo.getDtcInfoList().size() <= 0) {
                scanSystemInfo.setEventState(getString(R.string.str_scan_system_for_normal));
            } else {
                scanSystemInfo.setEventState(getString(R.string.str_scan_system_for_fault));
            }
            // The path is copied only when the system carries an activate function path; otherwise
            // the row has none.
            if (activateInfo.getActivateFunctionPath() != null) {
                scanSystemInfo.setSystemPath(activateInfo.getActivateFunctionPath().getActionPath());
            }
            systemInfoList.add(scanSystemInfo);
        }
        return false;
    }

    /**
     * Runs when the manager reports the scan as paused. It acts only while the fragment is added
     * and resumed, and the branch it takes depends on which button set viewId.
     */
    private synchronized void handleScanInterrupt() {
        if (isAdded()) {
            if (isResumed()) {
                LoadingDialog.dismissLoading();
                switch (viewId) {
                    case R.id.scan_stop_go_out_bt:
                        // Stop-and-leave: a total of 0 updates only the status text and keeps the
                        // last percentage, and then the screen exits.
                        scanProgress(getString(R.string.scan_stopped), null, 0, 0);
                        ToastUtil.showToastText(getContext(), getString(R.string.scan_stopped_go_out));
                        exitScan();
                        break;
                    case R.id.scan_stop_into_system_bt:
                        // Stop-and-enter-systems: the result is marked with finish type 2 and then
                        // goes through report creation.
                        scanProgress(getString(R.string.scan_stopped_into_system), null, 0, 0);
                        ScanResult result = this.scanResult;
                        if (result != null) {
                            result.setFinishType(2);
                        }
                        startReportCreate(this.scanResult);
                        break;
                    // Plain pause, or any other id: swap to the go-on button so the user can
                    // resume.
                    default:
                        this.goOnButton.setVisibility(View.VISIBLE);
                        this.pauseButton.setVisibility(View.GONE);
                        scanProgress(getString(R.string.scan_paused), null, 0, 0);
                        ToastUtil.showToastText(getContext(), getString(R.string.scan_paused));
                        break;
                }
            }
        }
    }

    /**
     * Must run after the views and autoScanManager exist, because it configures the manager and
     * writes to progressText. Nothing is read or scanned when there are no arguments, and
     * reportPresenter is created only here.
     */
    private void loadArgumentsAndScan() {
        PageStore.setCurrentTag(null);
        if (getArguments() != null) {
            this.reportPresenter = new DsReportCreatePresenter(this);
            this.titleLeader = (IntentTitleLeader) getArguments().getSerializable("titleleader");
            this.path = getArguments().getString("Path");
            this.listChildId = getArguments().getInt("list_child_id");
            this.routeMenu = getArguments().getParcelable("route_menu");
            this.functionPath = getArguments().getString("function_path");
            this.diagnosisProgramPath = getArguments().getString("BaseDiagnosisProgramPath");
            this.activeName = getArguments().getString("activeName");
            this.manual = getArguments().getBoolean("Manual", false);
            VehicleMenu vehicleMenu = (VehicleMenu) getArguments().getSerializable("scanMenu");
            this.vehicleNum = getArguments().getString("vehicle_num");
            groupNum = getArguments().getString("group_num");
            this.vehicleMenu = (VehicleMenu) getArguments().getSerializable("vehicle_menu");
            // Without a route menu no scan starts and only a failure text is shown.
            if (this.routeMenu != null) {
                autoScanManager.setRootVehicleMenu(this.vehicleMenu);
                autoScanManager.setBaseDiagnosisProgramPath(this.diagnosisProgramPath);
                MatchPathInfo pathInfo = new MatchPathInfo();
                pathInfo.setCountry(this.routeMenu.getEnCountry());
                pathInfo.setBrand(this.routeMenu.getEnBrand());
                autoScanManager.setManualBrand(this.routeMenu.getEnBrand());
                autoScanManager.setManualCountry(this.routeMenu.getEnCountry());
                this.systemInfoList = new ArrayList<>();
                // A non-empty group number takes priority over the two VIN-based modes.
                if (!TextUtils.isEmpty(groupNum)) {
                    autoScanManager.autoScanByGroupNum(this.routeMenu.getEnCountry(), this.routeMenu.getEnBrand(), groupNum);
                } else {
                    // A mask sample made only of asterisks selects the scan that ignores the VIN;
                    // any other mask scans by brand using the VDS part.
                    if (this.routeMenu.getMaskSample().equals("*****************")) {
                        this.autoScanManager.scanByNoAttentionToVin(this.routeMenu.getEnCountry(),
                                this.routeMenu.getEnBrand(),
                                this.routeMenu.getMaskSample());
                    } else {
                        this.autoScanManager.scanByBrandVin(this.routeMenu.getEnCountry(),
                                this.routeMenu.getEnBrand(),
                                this.routeMenu.getVds());
                    }
                }

            } else {
                // Shows "model match failed" when no route menu was passed.
                progressText.setText("车型匹配失败");
            }
        }
    }

    /**
     * A result with at least one activated system gets a report: the VCI serial comes from the
     * Bluetooth device name when a socket exists, and the user name, the sun-report flag and the
     * start time are added. A null or empty result skips the report and opens the next screen with
     * uploadSuccess false.
     */
    private void startReportCreate(ScanResult result) {
        if (result != null && result.getActivateInfoList() != null && result.getActivateInfoList().size() > 0) {
            showMessage("正在创建阳光报告，请稍等");
            this.scanResult = result;
            BluetoothSocket socket = BluetoothConnector.getInstance().getSocket();
            if (socket != null) {
                this.scanResult.setVciSN(socket.getRemoteDevice().getName());
            } else {
                this.scanResult.setVciSN("");
            }

            this.scanResult.setUserName(this.sharedFileUtils.getLoginUserName());
            this.scanResult.setIsSunReport(true);
            this.scanResult.setStartTime(System.currentTimeMillis());
            (new Thread(new Runnable() {
                public void run() {
                    if (NetWorkUtils.isNetworkAvailable()) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }
            })).start();

        } else {
            openChooseCarType(result, false);
        }
    }

    @Override
    public void scanOnPause(ScanResult result) {
        // Stores the result before dispatching, so the stop-into-systems branch builds its report
        // from the paused state.
        this.scanResult = result;
        this.handleScanInterrupt();
    }

    @Override
    public void reportCreateFailed(String message) {
        // Whatever the failure, the user still continues to ChooseCarTypeActivity, with the report
        // flag false.
        cancelToast();
        openChooseCarType(scanResult, false);
    }

    @Override
    public void reportCreateSuccess(boolean success, ReportInfo reportInfo) {
        cancelToast();
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
        }
        // Continues to the next screen with create_report_success set to true.
        this.openChooseCarType(scanResult, true);
    }

    /**
     * Shows a non-cancelable dialog whose only button resets the protocol state and opens the
     * model selection, whose result arrives in onResultReceived.
     */
    private void showPromptDialog(String title, String str, String okLabel) {
        if (getActivity() != null) {
            dismissDialog();
            InformationDialog.InformationDialogBuilder informationDialogBuilder = new InformationDialog.InformationDialogBuilder(getActivity());
            informationDialogBuilder.setTitle(title);
            informationDialogBuilder.setMessage(str);
            informationDialogBuilder.setOkButton(okLabel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearProtocolState();
                            dismissDialog();
                            openVinInputFragment();
                        }
                    });
            alertDialog = informationDialogBuilder.build();
            alertDialog.setOwnerActivity(getActivity());
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    @Override
    public void scanErrorMessage(String text) {
        LoadingDialog.dismissLoading();
        progressText.setText(text);
        // Every scan error leads to the manual selection path through this dialog.
        showPromptDialog("提示", text, "请手动选择");
    }

    public void showLoadingMessage(String message) {
        LoadingDialog.showLoading(getContext(), message, false, false, false, null);
    }

    private void refreshSystemList(ScanResult result) {
        this.scanResult = result;
        // The adapter is refreshed only when buildSystemList actually rebuilt the list.
        if (!this.buildSystemList(result)) {
            this.scanSystemAdapter.refreshData(this.systemInfoList);
            this.scanSystemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void updateView() {
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.include_scan_popup_progress_layout, container, false);
        // The registry starts in CREATED here and is moved to DESTROYED in onDestroy; getLifecycle
        // returns it once it exists.
        this.lifecycleRegistry = new LifecycleRegistry(this);
        this.lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        RecyclerView systemRecyclerView = (RecyclerView) rootView.findViewById(R.id.scan_system_Rv);
        this.progressText = (TextView) rootView.findViewById(R.id.scan_progress_Tv);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.scan_progress_Pg);
        this.goOnButton = (Button) rootView.findViewById(R.id.scan_go_on_bt);
        this.goOnButton.setOnClickListener(this);
        this.pauseButton = (Button) rootView.findViewById(R.id.scan_pause_bt);
        this.pauseButton.setOnClickListener(this);
        rootView.findViewById(R.id.scan_stop_into_system_bt).setOnClickListener(this);
        rootView.findViewById(R.id.scan_stop_go_out_bt).setOnClickListener(this);
        DiagnoseLogManager diagnoseLogManager = C90Application.getInstance().getFeedbackService().getDiagnoseLogManager();
        PreferenceStore preferenceStore = PreferenceStore.getInstance(this.getActivity(), "shared_file");
        // The fragment is passed in as the callback, so every scan event comes back to the
        // overridden methods below.
        this.autoScanManager = new AutoScanManager(this.getActivity(), "IMS_HJG_C60", diagnoseLogManager, preferenceStore, this, false);
        this.scanSystemAdapter = new ScanSystemAdapter(this.getContext(), this.systemInfoList, R.layout.list_scan_system);
        systemRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        systemRecyclerView.setAdapter(scanSystemAdapter);
        // Starts the scan only after the adapter and the buttons are wired, so early callbacks can
        // update them.
        this.loadArgumentsAndScan();
        //检测VCI是否绑定正确
        VciBandStateChecker checker = new VciBandStateChecker(this.getActivity(),
                preferenceStore,
                BluetoothConnector.getInstance().getConnectSn());
        // The VCI binding check runs after the scan has been started and does not block it.
        checker.checkVciBandState();
        return rootView;
    }

    @Override
    public Lifecycle getLifecycle() {
        // Before the content view exists (the fragment's own create step asks for it) the
        // fragment's default lifecycle answers.
        return this.lifecycleRegistry != null ? this.lifecycleRegistry : super.getLifecycle();
    }

    @Override
    public void onClick(View view) {
        // Recorded before any pause request, because handleScanInterrupt uses it when the pause
        // completes.
        viewId = view.getId();
        // While a scan is still running, a waiting dialog covers the time until the pause takes
        // effect; scanProgress, handleScanInterrupt or the disconnected branches dismiss it.
        if (!this.autoScanManager.isScanOnPaused()) {
            this.showLoadingMessage(this.getString(R.string.wait_scan_to_pause));
        }

        // Locks on the class object, which is a different lock from the instance lock that
        // handleScanInterrupt uses.
        synchronized (ScanProgressFragment.class) {
            switch (view.getId()) {
                case R.id.scan_go_on_bt:
                    // Resuming requires a live Bluetooth connection; otherwise a toast is shown
                    // and the waiting dialog is removed.
                    if (BluetoothConnector.getInstance().isConnecting()) {
                        this.goOnButton.setVisibility(View.GONE);
                        this.pauseButton.setVisibility(View.VISIBLE);
                        this.autoScanManager.setScanOnResume();
                    } else {
                        ToastUtil.showToastText(this.getContext(), this.getString(R.string.bluetooth_disconnected));
                        LoadingDialog.dismissLoading();
                    }
                    break;
                case R.id.scan_pause_bt:
                    if (BluetoothConnector.getInstance().isConnecting()) {
                        this.autoScanManager.setScanOnPause();
                    } else {
                        ToastUtil.showToastText(this.getContext(), this.getString(R.string.bluetooth_disconnected));
                        LoadingDialog.dismissLoading();
                    }
                    break;
                case R.id.scan_stop_go_out_bt:
                    // If the pause is already in effect the screen exits now; otherwise the exit
                    // happens in handleScanInterrupt once the pause callback arrives.
                    this.autoScanManager.setScanOnPause();
                    if (this.autoScanManager.isScanOnPaused()) {
                        this.exitScan();
                    }
                    break;
                case R.id.scan_stop_into_system_bt:
                    // Works like the stop-and-leave case, but builds a report from the current
                    // result when the pause is already in effect.
                    this.autoScanManager.setScanOnPause();
                    if (this.autoScanManager.isScanOnPaused()) {
                        ScanResult result = this.scanResult;
                        if (result != null) {
                            result.setFinishType(2);
                        }
                        this.startReportCreate(this.scanResult);
                    }
                    default:
                        break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Message message) {
        int what = message.what;
        if (what == 2) {
            this.goOnButton.setVisibility(View.VISIBLE);
            this.pauseButton.setVisibility(View.GONE);
        } else if (what == 1) {
            cancelToast();
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        // Registers only once, because onResume can run several times.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void scanProgress(String message, ScanResult result, int current, int total) {
        // Updates are dropped while the fragment is detached or not resumed.
        if (isAdded() && isResumed()) {
            // Only calls with a positive total carry a new result and percentage, and a total of 0
            // also avoids dividing by zero.
            if (total > 0) {
                LoadingDialog.dismissLoading();
                this.scanResult = result;
                // The percentage uses integer division and is capped at 100. For example, current
                // 3 and total 8 give 300 / 8 = 37; current 10 and total 8 give 125, which becomes
                // 100.
                this.progressPercent = current * 100 / total;
                this.progressPercent = this.progressPercent > 100 ? 100 : this.progressPercent;
                Log.e("TAG", "扫描进度：" + progressPercent + "%");
                this.progressBar.setProgress(this.progressPercent);
                refreshSystemList(result);
            }

            // A lost Bluetooth connection replaces the status with "Bluetooth disconnected" and
            // skips the progress text.
            if (!BluetoothConnector.getInstance().isConnecting()) {
                progressText.setText("蓝牙已断开");
                return;
            }
            // The status reads as the manager's message, then the scan progress label, then the
            // percentage.
            message = message + ", " + this.getString(R.string.scan_progress) + this.progressPercent + "%";
            progressText.setText(message);
        }
    }

    @Override
    public void scanFinish(ScanResult scanResult) {
        startReportCreate(scanResult);
    }

    @Override
    public void chooseMatchInfo(MatchPathInfo info) {
        LoadingDialog.dismissLoading();
        // With no select list, the dialog is shown only if country and brand choices exist;
        // otherwise this is a match error.
        if (info == null || info.getSelectInfoList() == null) {
            if (info != null && info.getCountryAndBrandInfoList() != null && info.getCountryAndBrandInfoList().size() > 0) {
                this.showManualSelectDialog(info);
            } else {
                scanErrorMessage("无法匹配扫描");
            }
        } else {
            // Empty and null entries are stripped before counting. For example, ["", "A", null]
            // becomes ["A"], so the dialog is shown.
            info.getSelectInfoList().removeAll(Collections.singleton(""));
            info.getSelectInfoList().removeAll(Collections.singleton(null));
            if (info.getSelectInfoList().size() > 0) {
                this.showManualSelectDialog(info);
            } else {
                scanErrorMessage("无法匹配扫描");
            }
        }
    }

    @Override
    public void autoScanActivateOBDEcu(UiShowData uiShowData) {
    }

    @Override
    public void showScanDialog(UiShowData uiShowData, int type) {
    }

    @Override
    public void timingDlgDismiss(ListResult listResult) {
        cancelToast();
    }

    /**
     * Opens a vehicle option dialog that cannot be backed out of. Either of its outcomes restarts
     * the scan by path list.
     */
    private void showManualSelectDialog(MatchPathInfo info) {
        if (getFragmentManager() != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("path_info", info);
            bundle.putBoolean("can_back", false);
            bundle.putParcelable("route_menu", this.routeMenu);
            this.manualDialog = new VehicleOptionFragment();
            this.manualDialog.setArguments(bundle);
            this.manualDialog.setListener(new VehicleOptionFragment.OptionCallback() {
                @Override
                public void onCancel() {
                    manualDialog.dismissDialog();
                    // Cancelling still rescans, but with an empty path list.
                    autoScanManager.autoScanByPathList(new ActivatePathList(), vin);
                }

                @Override
                public void onPathChosen(ActivatePathList activatePathList) {
                    manualDialog.dismissDialog();
                    autoScanManager.autoScanByPathList(activatePathList, vin);
                }
            });
            this.manualDialog.show(this.getFragmentManager(), "manual_dialog");
        }
    }

    private void openChooseCarType(ScanResult result, boolean uploadSuccess) {
        LoadingDialog.dismissLoading();
        // The result is stored in a static field in CacheCleaner.
        CacheCleaner.scanResult = result;
        this.activeName = "扫描结果菜单";
        Intent scanIntent = new Intent();
        Bundle params = new Bundle();
        // The extras reuse the argument keys read in loadArgumentsAndScan, and add
        // create_report_success.
        params.putBoolean("Manual", this.manual);
        params.putString("activeName", this.activeName);
        params.putString("Path", this.path);
        params.putParcelable("route_menu", this.routeMenu);
        params.putString("BaseDiagnosisProgramPath", this.diagnosisProgramPath);
        params.putString("function_path", this.functionPath);
        params.putSerializable("titleleader", this.titleLeader);
        params.putInt("list_child_id", this.listChildId);
        params.putString("vehicle_num", this.vehicleNum);
        params.putBoolean("create_report_success", uploadSuccess);
        scanIntent.putExtras(params);
        scanIntent.setClass(this.getActivity(), ChooseCarTypeActivity.class);
        this.startActivityForResult(scanIntent, 400);
        // Finishes the host activity right after launching ChooseCarTypeActivity.
        exitScan();
    }

    private void openVinInputFragment() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("route_menu", this.routeMenu);
        bundle.putString("vin", this.vin);
        // The model fragment is asked to return its choice; the reply arrives in onResultReceived
        // under request code 400.
        bundle.putBoolean("return_for_result", true);
        bundle.putBoolean("no_default", true);
        this.startFragment(this.createFragment(VehicleModelFragment.class, bundle), 400);
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, @Nullable Bundle data) {
        super.onResultReceived(requestCode, resultCode, data);
        // Returned data rescans with the chosen path list and VIN; no data means the user left, so
        // the scan screen exits.
        if (data != null) {
            ActivatePathList pathList = data.getParcelable("active_path");
            vin = data.getString("vin");
            autoScanManager.autoScanByPathList(pathList, vin);
        } else {
            exitScan();
        }
    }

    private void uploadReport() {
        BluetoothSocket socket = BluetoothConnector.getInstance().getSocket();
        // With a socket, the global VCI serial is updated and both token interceptors drop their
        // tokens before the upload.
        if (socket != null) {
            AppConfig.currentVciSn = socket.getRemoteDevice().getName();
            TokenInterceptor.clearToken();
            com.jallalor.mds.sdk.vin.network.interceptor.TokenInterceptor.clearToken();
        }
        // reportPresenter was built with this fragment as its callback, so the outcome comes back
        // through reportCreateSuccess or reportCreateFailed.
        reportPresenter.uploadReport(scanResult, ScanProgressFragment.this.getViewLifecycleOwner());

    }
}
