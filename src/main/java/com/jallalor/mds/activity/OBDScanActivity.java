/*
 * Runs an automatic OBD system scan for a vehicle chosen earlier. The intent supplies the vehicle
 * menu, route table, base program path and title leader. onCreate builds an AutoScanManager with
 * this activity as its callback and starts the scan at once, and a loading dialog shows the
 * current step and percentage while it runs. If an ECU is activated, the screen opens
 * ChooseFunctionActivity with the activation details and closes. Scan errors and a finished scan
 * offer a retry, and a pause shows a dialog that closes the screen on OK.
 */
package com.jallalor.mds.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.dialog2.InformationDialog;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.feedback.FeedbackActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.b.vciload.AnalysePresenter;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.ProtocolLibLoader;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.scan.manager.AutoScanManager;
import com.jallalor.mds.sdk.scan.manager.IAutoScanManagerCallback;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.util.FileLineReader;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.TitleBar;

import java.util.HashMap;
import java.util.Map;

public class OBDScanActivity extends AnalyseActivity implements IAutoScanManagerCallback {

    private RouteMenuTable routeMenu;
    private AutoScanManager scanManager;
    private String programPath;

    private VehicleMenu vehicleMenu;
    private IntentTitleLeader titleLeader = new IntentTitleLeader();
    /**
     * Replaced by the intent's map in readIntentExtras, and also published as
     * FileLineReader.indexedCache.
     */
    private Map<Integer, String> leaderMap = new HashMap<Integer, String>();
    private AnalysePresenter analysePresenter;
    private QuestionDialog scanDialog = null;

    /**
     * Last computed scan percentage, 0 to 100; it keeps its previous value when a progress report
     * has no total.
     */
    private int scanProgressPercent;

    /**
     * Needs initData to have run first, since it reads scanManager, programPath, routeMenu and
     * vehicleMenu. The brand is forced from the route table, the protocol is left empty, and the
     * scan runs with the country, the brand and the menu's scan VIN.
     */
    private void startScan() {
        showProgressDialog("正在扫描系统，请稍后...");
        scanManager.setReadDataStream(true);
        scanManager.setBaseDiagnosisProgramPath(programPath);
        scanManager.setManualBrand(routeMenu.getEnBrand());// 设置强制扫描品牌
        scanManager.setScanProtocol("");
        scanManager.scanByNoAttentionToVin(routeMenu.getEnCountry(), routeMenu.getEnBrand(), vehicleMenu.getScanVin());
    }

    private void showRetryDialog(String message, String confirm, String cancel) {
        // Prevents a second retry dialog from stacking when several failure callbacks arrive while
        // one is open.
        if (scanDialog != null && scanDialog.isShowing()) {
            return;
        }
        QuestionDialog.Builder builder = new QuestionDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.str_alert_info_caption));
        builder.setMessage(message);
        builder.setYesButton(confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Yes restarts the whole scan with the same settings, while No closes this
                // activity.
                startScan();
                dialogInterface.dismiss();
            }
        });
        builder.setNoButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getActivity().finish();
                dialogInterface.dismiss();
            }
        });
        scanDialog = builder.create();
        scanDialog.setOwnerActivity(getActivity());
        scanDialog.setCancelable(false);
        scanDialog.setCanceledOnTouchOutside(false);
        scanDialog.show();
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        // All four keys are expected in the bundle; titleLeader is dereferenced right away on the
        // next lines.
        vehicleMenu = (VehicleMenu) bundle.getSerializable("scanMenu");
        routeMenu = bundle.getParcelable("routeMenu");
        programPath = bundle.getString("BaseDiagnosisProgramPath");
        titleLeader = (IntentTitleLeader) bundle.getSerializable("titleLeader");
        leaderMap = titleLeader.getMapLeader();

        // This is a static field, so the map is shared with any other code that reads
        // FileLineReader until something replaces it.
        FileLineReader.indexedCache = leaderMap;
        applyTitleLeader(leaderMap, context);
    }

    private void applyTitleLeader(Map<Integer, String> titleLeader, Context context) {
        CommonUtils.bindBrandVersionText(titleLeader, context, tvCbPath);
    }

    private void showFinishDialog(String title, String message) {
        InformationDialog.InformationDialogBuilder dialogBuilder = new InformationDialog.InformationDialogBuilder(getActivity());
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setOkButton(getActivity().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                dialog.dismiss();
            }
        });
        // Reuses the inherited mAnalyseDialog field, so this dialog replaces whatever that field
        // held before.
        mAnalyseDialog = dialogBuilder.build();
        mAnalyseDialog.setOwnerActivity(getActivity());
        mAnalyseDialog.setCancelable(false);
        mAnalyseDialog.show();
    }

    private void initData() {
        readIntentExtras();
        analysePresenter = AnalysePresenter.getInstance();
        // readIntentExtras must run first so the presenter receives the intent's title leader
        // instead of the empty default.
        analysePresenter.setTitleLeader(titleLeader);

        DiagnoseLogManager manager = C90Application.getInstance().getFeedbackService().getDiagnoseLogManager();
        scanManager = new AutoScanManager(getActivity(), "IMS_HJG_C60", manager, mSharedFileUtils, this, false);
    }

    private void initView() {
        mTitleBar.setLeftIcon(R.drawable.back);
        // All three handlers are empty, so title bar taps trigger nothing in this class.
        mTitleBar.setOnTitleBarViewClickListener(new TitleBar.OnTitleBarViewClickListener() {
            @Override
            public void onTitleBarLeftViewClickListener() {
            }

            @Override
            public void onTitleBarRightViewClickListener() {
            }

            @Override
            public void onTitleBarTitleTextClickListener() {
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_obd_scan;
    }

    @Override
    public void onEvent(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        startScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void showProgressDialog(String message) {
        LoadingDialog.show(getActivity(), message, false, false, null, R.layout.progress_custom_obd_scan);
    }

    @Override
    public void autoScanActivateOBDEcu(UiShowData uiShowData) {
        LoadingDialog.dismiss();
        // Loads the active ECU list from ConfigStore into the shared DataCache before the next
        // screen opens.
        DataCache.listCache = ConfigStore.get("active_ecu");
        String text = getResources().getString(R.string.str_alert_active_ECU_success);
        ToastUtil.showToastWithDuration(getActivity(), text, Toast.LENGTH_SHORT);
        Intent intent = new Intent();
        // The next screen receives the activation caption, quit function, system path, title
        // leader and program path, with isScan set to false.
        intent.putExtra("activeName", uiShowData.getActivateFunctionPath().getCaption());
        intent.putExtra("QuitFuntion", uiShowData.getQuitFunction());
        intent.putExtra("SystemPath", uiShowData.getActivePath());
        intent.putExtra("titleleader", uiShowData.getTitleLeader());
        intent.putExtra("isScan", false);
        intent.putExtra("ProgramPath", programPath);
        intent.setClass(context, ChooseFunctionActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void chooseMatchInfo(MatchPathInfo mpi) {
        LoadingDialog.dismiss();
    }

    @Override
    public void notiyQuitResult(int stepCode) {
        // The quit flag is cleared and the loading dialog closed for every step code, but only 16
        // also resets the presenter and unloads the protocol library.
        analysePresenter.setQuitFlag(false);
        LoadingDialog.dismiss();
        if (stepCode == 16) {
            analysePresenter.reset();
            ProtocolLibLoader.getInstance().deleteLibrary();
        }
    }

    @Override
    public void scanErrorMessage(String deviationData) {
        LoadingDialog.dismiss();
        showRetryDialog("扫描失败，是否重试？", "是", "否");
    }

    @Override
    public void scanFinish(ScanResult scanResults) {
        LoadingDialog.dismiss();
        // A finished scan also closes the loading dialog and offers a retry, the same way an error
        // does.
        showRetryDialog("扫描激活失败，是否重试？", "是", "否");
    }

    @Override
    public void scanOnPause(ScanResult obj) {
        LoadingDialog.dismiss();
        // A pause ends the scan flow, and OK on this dialog closes the screen with a slide-back
        // animation.
        showFinishDialog("提示", "蓝牙连接已断开，请连接后重试。");
    }

    @Override
    public void scanProgress(String currentUiShowStep, ScanResult scanResults, int index, int total) {
        if (total > 0) {
            // The percent uses integer maths and is capped at 100: index 3 of 8 gives 37, and
            // index 9 of 8 gives 112, which shows as 100. A total of 0 or less skips the update
            // and reuses the previous value.
            int temp = index * 100 / total;
            this.scanProgressPercent = temp;
            this.scanProgressPercent = temp <= 100 ? temp : 100;
        }
        // The loading dialog is shown again on each step with the new step text and percentage.
        showProgressDialog(currentUiShowStep + ", " + getString(R.string.scan_progress) + this.scanProgressPercent + "%");
    }

    @Override
    public void showDialogMsg(UiShowData uiShowData, int flag) {
        showStepMsgDlg(uiShowData, flag);
    }

    @Override
    public void showScanDialog(UiShowData uiShowData, int optionInt) {
        LoadingDialog.dismiss();
    }

    @Override
    public void startProblemFeedBack() {
        startActivity(new Intent(getActivity(), FeedbackActivity.class));
    }
}
