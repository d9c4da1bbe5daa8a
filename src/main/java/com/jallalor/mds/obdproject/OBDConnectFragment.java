/*
 * Runs the OBD-connection step of an inspection: it shows the VCI serial number, software and
 * hardware versions, fuel and plate, then offers three answers about the vehicle's OBD interface.
 * onCreateView binds the views first, then reads the arguments into fields and fills the text
 * views. Each answer writes flags into AnCheSingleton and adds the next fragment: a finish screen,
 * a check-result screen or ObdResultFragment. The branch depends on AnCheSingleton's
 * emission-check flag. Every transition posts a Message on the default EventBus before the
 * fragment is added.
 */
package com.jallalor.mds.obdproject;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.obdwait.QuestionPopup;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.obdproject.OBDParametersList;
import com.jallalor.mds.sdk.obdproject.anche.AnCheReportData;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton;
import com.jallalor.mds.sdk.update.VciUpdateManager2;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc 连接obd
 */
public class OBDConnectFragment extends OBDBaseFragment {
    //找不到OBD接口按钮
    private Button cantFindObdButton;
    //OBD接口损坏按钮
    private Button brokenObdButton;
    //有OBD接口按钮
    private Button findObdButton;
    //sn号;软件版本；诊断版本；燃料；车牌号
    private TextView snText, appVersionText, diagnosisVersionText,fuelText,licensePlateText;
    //系统入口界面传过来的值
    private String diagnosisProgramPath;
    /**
     * Filled by initDate from the arguments and only passed on, unchanged, to ObdResultFragment in
     * openDiagnosis. diagnosisProgramPath, selectItem and routeMenuTable are handled the same way.
     */
    private String baseDiagnosisProgramPath;
    private int selectItem;
    /**
     * Created only in the "can't find OBD" branch of onClick when no emission check is running.
     * popupClickListener dismisses it, so that listener depends on the popup having been built
     * there first.
     */
    private QuestionPopup popupWindow;
    /**
     * Assigned in initView, so it is null until onCreateView has run.
     */
    private AnCheSingleton anCheSingleton;
    private RouteMenuTable routeMenuTable;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_obd_connect_obd_layout;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // initView must run before initDate: initDate writes into the text views and calls
        // anCheSingleton, and initView assigns both.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        initView(rootView);
        initDate();
        return rootView;
    }

    /**
     * Handles the buttons of the connection-failed popup. Both answers open the check-result
     * screen with the query items hidden; btSuccess passes is_upload true and btFailed passes
     * false.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is dismissed before the switch, so it closes for any clicked id, including
            // ids the switch ignores.
            popupWindow.dismiss();
            switch (v.getId()) {
                case R.id.btFailed:
                    showCheckResult(false, false);
                    break;
                case R.id.btSuccess:
                    showCheckResult(false, true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 是否显示可查询的检测项
     *
     * @param isShow 是否显示
     */
    private void showCheckResult(Boolean isShow, Boolean isUpload) {
        // Posts a Message with what 106 and obj true, then opens OBDCheckResultFragment with
        // "button_visible" and "is_upload" taken from the two parameters. The broken-interface
        // branch of onClick repeats this sequence inline with false and true.
        Message message = new Message();
        message.what = 106;
        message.obj = true;
        EventBus.getDefault().post(message);
        Bundle bundle = new Bundle();
        bundle.putBoolean("button_visible", isShow);
        bundle.putBoolean("is_upload", isUpload);
        addFragment(newFragment(OBDCheckResultFragment.class, bundle), false);
    }

    /**
     * 进入诊断模式
     */
    private void openDiagnosis() {
        // Records that the OBD interface exists and is not damaged. It then forwards the four
        // values that initDate read, so the result screen gets the same program paths, select item
        // and route menu that this fragment received.
        anCheSingleton.setHaveOBD(true);
        anCheSingleton.setOBDInterfaceCorruption(false);
        Bundle bundle = new Bundle();
        bundle.putString("DiagnosisProgramPath", diagnosisProgramPath);
        bundle.putString("BaseDiagnosisProgramPath", baseDiagnosisProgramPath);
        bundle.putInt("select_item", selectItem);
        bundle.putParcelable("routeMenu", routeMenuTable);
        // Both branches open ObdResultFragment with is_fast_test false. They differ only in the
        // posted what value (107 or 105) and in is_emission_check.
        if (AnCheSingleton.getInstance().isEmissionCheck()) {
            Message message = new Message();
            message.what = 107;
            EventBus.getDefault().post(message);
            bundle.putBoolean("is_emission_check", true);
            bundle.putBoolean("is_fast_test", false);
            //跳入诊断结果界面
            addFragment(newFragment(ObdResultFragment.class, bundle), false);
        } else {
            Message message = new Message();
            message.what = 105;
            EventBus.getDefault().post(message);
            bundle.putBoolean("is_emission_check", false);
            bundle.putBoolean("is_fast_test", false);
            //跳入诊断结果界面
            addFragment(newFragment(ObdResultFragment.class, bundle), false);
        }
    }

    private void showFuelAndPlate(){
        // Fuel comes from AnCheSingleton, and the plate number comes from the vehicle data in
        // OBDParametersList.
        fuelText.setText(AnCheSingleton.getInstance().getFuel());
        licensePlateText.setText(OBDParametersList.getVehicleData().getPlateNum());
    }
    /**
     * 显示解码板兼容性信息
     */
    private void showVersionInfo() {
        // The soft version goes into the app-version label and the hard version into the
        // diagnosis-version label.
        snText.setText(AnCheSingleton.getInstance().getVciSn());
        appVersionText.setText(AnCheSingleton.getInstance().getSoftVersion());
        diagnosisVersionText.setText(AnCheSingleton.getInstance().getHardVersion());
    }

    /**
     * 获取诊断系统传过来的值
     */
    private void initDate() {
        // The arguments must carry select_item as an Integer. The (int) cast unboxes it, so a
        // missing key gives null and throws a NullPointerException.
        diagnosisProgramPath = (String) getArguments().get("DiagnosisProgramPath");
        baseDiagnosisProgramPath = (String) getArguments().get("BaseDiagnosisProgramPath");
        selectItem = (int) getArguments().get("select_item");
        routeMenuTable = (RouteMenuTable) getArguments().get("routeMenu");
        String CountryName = (String) getArguments().get("CountryName");
        showVersionInfo();
        showFuelAndPlate();
        // Runs on every view creation, so the success-story flag starts false each time this step
        // is shown.
        anCheSingleton.setHaveSuccessStories(false);
    }

    /**
     * 按钮监听
     *
     * @param rootView
     */
    private void initView(View rootView) {
        anCheSingleton = AnCheSingleton.getInstance();
        ImageView ivFindOBD;
        //找不到OBD接口图片
        ivFindOBD = rootView.findViewById(R.id.ivFindOBD);
        //找不到OBD接口
        cantFindObdButton = rootView.findViewById(R.id.btCantFindOBD);
        //OBD接口损坏
        brokenObdButton = rootView.findViewById(R.id.btOBDBroke);
        //有OBD接口
        findObdButton = rootView.findViewById(R.id.btOBDFind);
        //SN号
        snText = rootView.findViewById(R.id.tvSN);
        //软件版本
        appVersionText = rootView.findViewById(R.id.tvAPPVersion);
        //诊断版本
        diagnosisVersionText = rootView.findViewById(R.id.tvDiagnosisVersion);
        //燃料
        fuelText = rootView.findViewById(R.id.tvFuel);
        //车牌号
        licensePlateText = rootView.findViewById(R.id.tvLicensePlate);
        // The fragment is the click listener for all three buttons; onClick tells them apart by
        // view id.
        cantFindObdButton.setOnClickListener(this);
        brokenObdButton.setOnClickListener(this);
        findObdButton.setOnClickListener(this);

    }

    /**
     * Delegates to goBack and reports false to the caller.
     */
    public boolean handleBackPressed() {
        goBack();
        return false;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        bundle = new Bundle();
        // The report start time is reset to null on every click, before the switch, even for ids
        // the switch ignores.
        AnCheReportData.getInstance().setStartTime(null);
        switch (v.getId()) {
            //找不到OBD接口
            case R.id.btCantFindOBD:
                // "Can't find interface": communication is marked failed, OBD absent and obdwz
                // emptied. With an emission check it posts 113 and opens the finish screen with
                // is_success false; otherwise the popup asks how to record the result.
                anCheSingleton.setCommunicationSucceeded(false);
                anCheSingleton.setHaveOBD(false);
                anCheSingleton.setObdwz("");
                if (AnCheSingleton.getInstance().isEmissionCheck()) {
                    Message message = new Message();
                    message.what = 113;
                    EventBus.getDefault().post(message);
                    bundle.putBoolean("is_success", false);
                    addFragment(newFragment(OBDCheckFinishFragment.class, bundle), false);
                } else {
                    // The popup gets the host activity and popupClickListener.
                    // showConnectionFailed sets its content, and it is then centred over this
                    // fragment's root view.
                    popupWindow = new QuestionPopup(getHostActivity(), popupClickListener);
                    popupWindow.showConnectionFailed();
                    popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
                }
                break;
            //OBD接口损坏
            case R.id.btOBDBroke:
                // "Interface broken": obdwz is emptied, communication counts as succeeded and the
                // corruption flag is set before the emission-check branch runs.
                anCheSingleton.setObdwz("");
                anCheSingleton.setCommunicationSucceeded(true);
                anCheSingleton.setOBDInterfaceCorruption(true);
                if (AnCheSingleton.getInstance().isEmissionCheck()) {
                    Message message = new Message();
                    message.what = 113;
                    EventBus.getDefault().post(message);
                    bundle.putBoolean("is_success", false);
                    addFragment(newFragment(OBDCheckFinishFragment.class, bundle), false);
                } else {
                    //上传数据并且隐藏查询项
                    Message message = new Message();
                    message.what = 106;
                    message.obj = true;
                    EventBus.getDefault().post(message);
                    // A new Bundle replaces the shared one, so only the two check-result keys are
                    // passed on.
                    bundle = new Bundle();
                    bundle.putBoolean("button_visible", false);
                    bundle.putBoolean("is_upload", true);
                    addFragment(newFragment(OBDCheckResultFragment.class, bundle), false);
                }
                break;
            //有OBD接口
            case R.id.btOBDFind:
                //VCI没有连接
                if (!BluetoothConnector.getInstance().isConnecting()) {
                    ToastUtil.showToastWithDuration(getHostActivity(), getString(R.string.str_obd_alert_vci_not_connect), Toast.LENGTH_SHORT);
                } else {
                    if (VciUpdateManager2.getInstance().isUpdating()) {
                        ToastUtil.showToastWithDuration(getHostActivity(), getString(R.string.str_obd_wait_vci_upgrade), Toast.LENGTH_SHORT);
                        // Returning here leaves onClick without calling openDiagnosis while an
                        // update is in progress.
                        return;
                    }
                    //连接成功则进入诊断
                    openDiagnosis();
                }
                break;
            default:
                break;
        }
    }

}
