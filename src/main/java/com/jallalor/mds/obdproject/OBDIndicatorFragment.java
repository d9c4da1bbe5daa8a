/*
 * Runs the malfunction-indicator-lamp step: it shows instructions with inline lamp icons plus
 * vehicle and VCI details, and records whether the lamp is lit. Both answers store the lamp state
 * and clear the shared report data. When the lamp is on, an emission check goes to the success
 * finish screen; otherwise the information layout is revealed. When it is off, an emission check
 * moves to OBDConnectFragment; otherwise the code opens the check-result screen with upload on.
 * Without an emission check, initView selects "on" itself, so that path already runs while the
 * view is being created.
 */
package com.jallalor.mds.obdproject;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.obdproject.OBDParametersList;
import com.jallalor.mds.sdk.obdproject.anche.AnCheReportData;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc obd故障指示灯模式
 */
public class OBDIndicatorFragment extends OBDBaseFragment implements View.OnClickListener {
    private Button faultLampOffButton, startEngineButton;
    private RadioButton faultLampOnRadio;
    private RadioGroup faultLampGroup;
    private LinearLayout informationLayout;
    //描述；车牌号;燃料；sn号；软件版本；硬件版本；
    private TextView describeText, plateText, fuelText, snText,
            appVersionText, diagnosisVersionText;
    /**
     * Assigned at the start of initView, before any listener can fire.
     */
    private AnCheSingleton anCheSingleton;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_obd_indicator_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs first because the two display methods write into views that it looks up.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        initView(rootView);
        showVersionInfo();
        showFuelAndPlate();
        return rootView;
    }

    /**
     * Empties the six report lists in AnCheReportData, then clears AnCheSingleton and the ready
     * state in OBDParametersList. Both lamp answers call this, so no entries from an earlier run
     * remain.
     */
    private void clearReportData(){
        AnCheReportData.getInstance().getDtcList().clear();
        AnCheReportData.getInstance().getEcuInfos().clear();
        AnCheReportData.getInstance().getIUPRInfos().clear();
        AnCheReportData.getInstance().getImReadyItems().clear();
        AnCheReportData.getInstance().getDataStreamInfos().clear();
        AnCheReportData.getInstance().getFreezeFrameInfos().clear();
        AnCheSingleton.getInstance().clear();
        OBDParametersList.readyStateClear();
    }

    /**
     * 跳转到成功界面
     */
    private void showSuccessResult() {
        // Posts a Message with what 113, then opens OBDCheckFinishFragment with is_success true.
        Message message = new Message();
        message.what = 113;
        EventBus.getDefault().post(message);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_success", true);
        addFragment(newFragment(OBDCheckFinishFragment.class, bundle), false);
    }

    /**
     * 跳转到连接OBD界面
     */
    private void openDataStream() {
        // Posts what 104 and passes this fragment's own arguments to OBDConnectFragment, whose
        // initDate reads the program paths, select_item and routeMenu from them. This is the only
        // transition here that passes true to addFragment.
        Message message = new Message();
        message.what = 104;
        EventBus.getDefault().post(message);
        //进入到连接OBD界面
        addFragment(newFragment(OBDConnectFragment.class, getArguments()), true);
    }

    /**
     * 故障指示灯点亮
     */
    private void turnOnFaultLamp() {
        // The lamp state is set before clearReportData runs.
        anCheSingleton.setFaultLampOn(true);
        //清除数据流列表;故障码列表；
        clearReportData();
        //判断是否是尾气检测
        if (AnCheSingleton.getInstance().isEmissionCheck()) {
            showSuccessResult();
        } else {
            informationLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示车辆燃料和车辆车牌号
     */
    private void showFuelAndPlate() {
        // Fuel comes from AnCheSingleton and the plate number from OBDParametersList's vehicle
        // data.
        fuelText.setText(AnCheSingleton.getInstance().getFuel());
        plateText.setText(OBDParametersList.getVehicleData().getPlateNum());
    }

    /**
     * 显示解码板兼容性信息
     */
    private void showVersionInfo() {
        snText.setText(AnCheSingleton.getInstance().getVciSn());
        appVersionText.setText(AnCheSingleton.getInstance().getSoftVersion());
        diagnosisVersionText.setText(AnCheSingleton.getInstance().getHardVersion());
    }

    /**
     * 初始化界面
     */
    private void initView(View rootView) {
        anCheSingleton = AnCheSingleton.getInstance();
        LinearLayout checkLayout;
        //检测项目
        checkLayout = rootView.findViewById(R.id.llCheck);
        //描述
        describeText = rootView.findViewById(R.id.tvDescribe);
        //发动机是否已经启动了;
        startEngineButton = rootView.findViewById(R.id.btStartEng);
        //故障指示灯信息
        informationLayout = rootView.findViewById(R.id.llInformation);
        //故障指示灯是否亮
        faultLampOnRadio = rootView.findViewById(R.id.btFaultLampOn);
        //故障指示灯是否不亮
        faultLampOffButton = rootView.findViewById(R.id.btFaultLampOff);
        //查询故障指示灯选项
        faultLampGroup = rootView.findViewById(R.id.rgChooseFaultLamp);
        //车辆车牌号
        plateText = rootView.findViewById(R.id.tvLicensePlate);
        //车辆燃料
        fuelText = rootView.findViewById(R.id.tvFuel);
        //SN号
        snText = rootView.findViewById(R.id.tvSN);
        //软件版本
        appVersionText = rootView.findViewById(R.id.tvAPPVersion);
        //诊断版本
        diagnosisVersionText = rootView.findViewById(R.id.tvDiagnosisVersion);

        //给控件设置监听
        startEngineButton.setOnClickListener(this);
        // faultLampOnRadio reaches onClick, but onClick has no case for its id; the lamp-on answer
        // is acted on through the group's checked-change listener below.
        faultLampOnRadio.setOnClickListener(this);
        faultLampOffButton.setOnClickListener(this);
        faultLampGroup.setOnClickListener(this);
        // Each variant embeds two icons by writing their drawable resource ids as img src values.
        // The ImageGetter then turns each src back into a drawable. The emission text asks for the
        // engine to be started, the other for ignition ON.
        if (AnCheSingleton.getInstance().isEmissionCheck()) {
            describeText.setText(Html.fromHtml("请先启动发动机，并检查车辆仪表盘“故障指示器”<img src='" + R.drawable.obd_fault_lamp_engine + "'>"
                            + "或<img src='" + R.drawable.obd_fault_lamp_mil + "'>，状态为：",
                    new Html.ImageGetter() {
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public Drawable getDrawable(String source) {
                            // src is the decimal resource id produced by the string concatenation
                            // above, so parseInt recovers the id. Bounds are set to the intrinsic
                            // size because a drawable with empty bounds draws nothing inside the
                            // text.
                            int id = Integer.parseInt(source);
                            Drawable drawable = getResources().getDrawable(id, null);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());
                            return drawable;
                        }
                    }, null));
        } else {
            describeText.setText(Html.fromHtml("请将车辆“点火开关”置“ON档”，" +
                            "并检查车辆仪表盘“故障指示器” <img src='" + R.drawable.obd_fault_lamp_engine + "'> 或 <img src='" + R.drawable.obd_fault_lamp_mil + "'> ，状态为：",
                    new Html.ImageGetter() {
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public Drawable getDrawable(String source) {
                            int id = Integer.parseInt(source);
                            Drawable drawable = getResources().getDrawable(id, null);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());
                            return drawable;
                        }
                    }, null));
        }
        // Only the btFaultLampOn id triggers work. Lamp off is a plain Button handled in onClick,
        // not a group choice.
        faultLampGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.btFaultLampOn:
                        turnOnFaultLamp();
                        break;
                    default:
                        break;
                }
            }
        });
        // Without an emission check the lamp is treated as lit at once: the radio is checked and
        // turnOnFaultLamp is called during initView.
        if (!AnCheSingleton.getInstance().isEmissionCheck()) {
            // 主动选中“点亮”选项
            faultLampOnRadio.setChecked(true);
            turnOnFaultLamp();
        }
    }

    /**
     * Delegates to goBack and reports false to the caller.
     */
    public boolean handleBackPressed() {
        goBack();
        return false;
    }

    /**
     * 监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btStartEng:
                //点击进入到连接OBD界面
                openDataStream();
                break;
            case R.id.btFaultLampOff:
                // Records the lamp as off and clears the report data before choosing the next
                // screen.
                anCheSingleton.setFaultLampOn(false);
                //清除数据流列表;故障码列表；
                clearReportData();
                //判断是否是查询尾气
                if (AnCheSingleton.getInstance().isEmissionCheck()) {
                    //进入到连接OBD界面
                    openDataStream();
                } else {
                    Message message = new Message();
                    message.what = 106;
                    message.obj = true;
                    EventBus.getDefault().post(message);
                    // Communication is marked successful before the check-result screen opens with
                    // query items hidden and upload on.
                    anCheSingleton.setCommunicationSucceeded(true);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("button_visible", false);
                    bundle.putBoolean("is_upload", true);
                    addFragment(newFragment(OBDCheckResultFragment.class, bundle), false);
                }
                break;
            default:
                break;
        }
    }
}
