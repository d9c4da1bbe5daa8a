/*
 * Runs one VIN scan: reads the VIN over OBD through VincScanManager, lets the user choose a brand
 * when needed, then reads VINs from the vehicle systems and opens the result page. initView starts
 * the progress images and initData creates the manager and issues the first readObdVin. The
 * manager calls back vincScanOBDResult, vincObdMatchInfo and vincScanSystemResult. The first of
 * these clears vinResults and puts the OBD entry in first; the last appends the system entries and
 * hands the list to VincScanResultActivity. Brand dialogs answer through onPathMatched, which
 * reads again with the chosen path, or through onCancelled, which closes the screen.
 */
package com.jallalor.mds.vinc.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.dialog2.WaitDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.vin.bean.ActivatePathList;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.vinc.IVincScanManagerCallback;
import com.jallalor.mds.sdk.vinc.VincReadResult;
import com.jallalor.mds.sdk.vinc.VincResult;
import com.jallalor.mds.sdk.vinc.VincScanManager;
import com.jallalor.mds.sdk.xml.model.FunctionList;

import java.io.File;
import java.util.ArrayList;

public class VincScanActivity extends VincBaseActivity implements IVincScanManagerCallback, VincMatchListener {

    private VincScanManager scanManager;
    private TextView obdHintView;
    private TextView systemHintView;
    private ImageView outerBgView;
    private ImageView innerBgView;
    private Animation progressAnimation;

    /**
     * Filled in order: the OBD entry first, then the system entries. VincScanResultActivity treats
     * element 0 as the starting VIN for its consistency check.
     */
    private ArrayList<VincResult> vinResults;

    /**
     * 打开VIN读取结果页面
     */
    private void openResultPage() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("VIN_RESULT", vinResults);
        intent.setClass(this, VincScanResultActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing here removes the scanning screen, so going back from the results does not
        // return to it.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed during a scan and only shows a toast, so this screen closes only
        // through its own finish calls.
        ToastUtil.showToastText(this, "正在扫描系统， 请耐心等待！");
    }

    /**
     * 显示无对应的车辆品牌弹出框
     */
    private void showNoMatchDialog() {
        // NoMatchDialog receives this activity, which implements VincMatchListener.
        Dialog dialog = new NoMatchDialog(context, R.style.dialog_style, this);
        dialog.show();
    }

    /**
     * 设置OBD提示信息
     */
    private void setObdHint(String text) {
        obdHintView.setText(text);
    }

    /**
     * 设置车辆系统提示消息
     */
    private void setSystemHint(String text, int visibility) {
        systemHintView.setText(text);
        systemHintView.setVisibility(visibility);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Builds the OBDII program folder under the diagnosis program directory, with a trailing
        // separator; the manager gets it before the read starts.
        String obdPppBasePath = StoragePaths.diagnosisProgramDir + "DIAGNOSIS" + File.separator + "OBDII" + File.separator;

        DiagnoseLogManager diagnoseLogManager = C90Application.getInstance().getFeedbackService().getDiagnoseLogManager();

        // The manager is created once and reused if initData runs again.
        if (scanManager == null) {
            scanManager = new VincScanManager(getActivity(), "IMS_HJG_C60", diagnoseLogManager, mSharedFileUtils, this);
        }
        //设置基础路径
        scanManager.setBaseDiagnosisProgramPath(obdPppBasePath);
        //读取OBD数据
        scanManager.readObdVin();

        // Fresh list for this scan; vincScanOBDResult also creates it if null and clears it
        // otherwise.
        vinResults = new ArrayList<>();
        // 设置OBD提示信息
        setObdHint(getString(R.string.vinc_scanning_obd_vin_hint));

        // 隐藏车辆系统提示消息
        setSystemHint("", View.GONE);
    }

    /**
     * 初始化视图
     */
    private void initView() {

        ImageView vinScanProgressCarModelView = findViewById(R.id.ivVincScanProgressCarModel);
        outerBgView = findViewById(R.id.ivVincScanProgressOutterBg);
        innerBgView = findViewById(R.id.ivVincScanProgressInnerBg);

        obdHintView = findViewById(R.id.tvScanObdHint);
        systemHintView = findViewById(R.id.tvScanSystemHint);

        // One Animation object drives both images, and the linear interpolator keeps its rate
        // constant.
        progressAnimation = AnimationUtils.loadAnimation(this, R.anim.vinc_scan_progress_anim);
        LinearInterpolator interpolator = new LinearInterpolator();
        progressAnimation.setInterpolator(interpolator);

        outerBgView.startAnimation(progressAnimation);
        innerBgView.startAnimation(progressAnimation);
    }

    @Override
    public void onCancelled() {
        finish();
    }

    @Override
    public void initTitle() {
        title = getString(R.string.vinc_scaning_view_title);
    }

    public void showAlert(String text, String button) {
        WaitDialog.WaitDialogBuilder builder = new WaitDialog.WaitDialogBuilder(context);
        builder.setTitleRes(R.string.str_alert_info_caption);
        builder.setMessage(text);
        builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        Dialog dialog = builder.build();
        // Owner activity is set and the dialog is non-cancelable, so the user must press the
        // button, which dismisses it and finishes this activity.
        dialog.setOwnerActivity(this.getActivity());
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onPathMatched(ActivatePathList path) {
        // A null path leads to an alert whose button closes the screen. Otherwise the system hint
        // is shown and the read is restarted with the matched path.
        if (path != null) {
            // 设置车辆系统提示消息
            setSystemHint(getString(R.string.vinc_scan_read_vin_system_hint), View.VISIBLE);
            scanManager.readObdVin(path);
        } else {
            showAlert("请到升级界面，升级下载检测资源", "确定");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first, because initData writes to the hint views it binds.
        initView();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the newest intent delivered under SINGLE_TOP.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Animations stop in onPause and restart in onResume; the null checks cover views and
        // animation that are not yet bound.
        if (progressAnimation != null) {
            if (outerBgView != null) {
                outerBgView.clearAnimation();
            }
            if (innerBgView != null) {
                innerBgView.clearAnimation();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (progressAnimation != null) {
            if (outerBgView != null) {
                outerBgView.startAnimation(progressAnimation);
            }
            if (innerBgView != null) {
                innerBgView.startAnimation(progressAnimation);
            }
        }
    }

    @Override
    public void vincObdMatchInfo(MatchPathInfo matchInfo) {
        // Null match info means there is no candidate list, so NoMatchDialog is shown; otherwise
        // the user picks from the candidates in VincBrandDialog.
        if (matchInfo == null) {
            showNoMatchDialog();
        } else {
            Dialog dialog = new VincBrandDialog(context, R.style.dialog_style, matchInfo, this);
            dialog.show();
        }

    }

    @Override
    public void vincScanOBDResult(String uiShowData) {
        // Resetting here makes the OBD entry the first element and drops any entries from an
        // earlier OBD callback.
        if (vinResults == null) {
            vinResults = new ArrayList<>();
        } else {
            vinResults.clear();
        }
        VincResult obdVinResult = new VincResult();
        obdVinResult.setCaption(getString(R.string.vinc_obd_sytem_name));
        // On an empty OBD reading the entry is still added, with an empty VIN, so the result page
        // lists OBD but does not count it. NoMatchDialog is shown next.
        if (TextUtils.isEmpty(uiShowData)) {
            // 设置OBD提示信息
            setObdHint(getString(R.string.vinc_read_obd_vin_fail_hint));

            // 显示车辆系统提示消息
            setSystemHint(getString(R.string.vinc_select_vehicle_brand_title), View.VISIBLE);

            obdVinResult.setVin("");
            vinResults.add(obdVinResult);

            //  显示无对应的车辆品牌弹出框
            showNoMatchDialog();

        } else {
            // 设置OBD提示信息
            setObdHint(getString(R.string.vinc_obd_sytem_name) + ": " + uiShowData);

            // 设置车辆系统提示消息
            setSystemHint(getString(R.string.vinc_scan_read_vin_system_hint), View.VISIBLE);

            obdVinResult.setVin(uiShowData);
            vinResults.add(obdVinResult);
        }
    }

    @Override
    public void vincScanSystemResult(UiShowData uiShowData) {
        // 设置车辆系统提示消息
        setSystemHint(getString(R.string.vinc_scan_read_vin_system_hint), View.VISIBLE);
        // Only a non-empty VIN string is parsed as JSON into VincReadResult. A parse failure is
        // logged and leaves vinReadResult null, so no system rows are added, but the result page
        // still opens.
        if (uiShowData != null && !TextUtils.isEmpty(uiShowData.getVin())) {
            // 解析VIN码读取结果
            VincReadResult vinReadResult = null;
            try {
                vinReadResult = GsonUtils.fromJson(uiShowData.getVin(), VincReadResult.class);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("VincScan", "vincScanSystemResult: " + e.getMessage());
                Log.i("VincScan", "vincScanSystemResult: " + uiShowData.getVin());
            }

            if (vinReadResult != null) {
                // 保存VIN码读取结果，用于跳转到读取结果页面时使用
                for (VincResult vinResult : vinReadResult.getList()) {
                    // 翻译系统名称
                    VincResult vinc = new VincResult();
                    // The caption is translated through the function string table before it is
                    // stored.
                    vinc.setCaption(StrTableUtils.translate(FunctionList.getMapStrTable(), vinResult.getCaption()));
                    // Null and empty VINs are both stored as "", so the result page's empty checks
                    // treat them the same way.
                    if (TextUtils.isEmpty(vinResult.getVin())) {
                        vinc.setVin("");
                    } else {
                        vinc.setVin(vinResult.getVin());
                    }
                    vinResults.add(vinc);
                }
            }
            Log.i("VincScan", "vincScanSystemResult: " + vinReadResult);
        } else {
            // With no system data, a single all-systems placeholder with an empty VIN is added.
            VincResult vincResult = new VincResult();
            vincResult.setCaption(getString(R.string.vinc_all_system_name));
            vincResult.setVin("");
            vinResults.add(vincResult);
        }

        // 打开VIN读取结果页面
        openResultPage();
    }

    @Override
    public void vincBluetoothDisconnect() {

    }

    @Override
    public void vincShowSelectVehicleModel(String modelPath, String tempSoftVersion) {
        // Opens the model dialog with this activity plus the model path and version supplied by
        // the manager.
        Dialog dialog = new VehicleModelDialog(context, R.style.dialog_style, this, modelPath, tempSoftVersion);
        dialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vinc_scan;
    }
}
