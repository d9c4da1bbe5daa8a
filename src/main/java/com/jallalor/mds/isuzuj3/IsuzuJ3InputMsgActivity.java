/*
 * Vehicle registration screen that collects a three-part plate, registration date, odometer
 * reading, vehicle code and service station before starting a check. Each plate field drives its
 * own on-screen keyboard panel, shown on focus or tap. Other fields and row touches hide all
 * panels. Code, maker and station values come from HistoryInputPopup through onValueSelected, and
 * the date comes from a DatePicker. Start validates and copies the fields into strings, then
 * either navigates at once when the VCI link is up or reconnects it, with onFinish saving the VCI
 * and navigating.
 */
package com.jallalor.mds.isuzuj3;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

import com.jallalor.mds.activity.VehicleRightActivity;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.util.AbcKeyboardHelper;
import com.jallalor.mds.util.AreaKeyboardHelper;
import com.jallalor.mds.util.ThirdPanelController;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.update.VciUpdateManager2;
import com.jallalor.mds.sdk.upgrade.command.Callback2;

/**
 * 车辆信息录入界面
 */
public class IsuzuJ3InputMsgActivity extends AnalyseActivity implements View.OnClickListener, Callback2, View.OnTouchListener, View.OnFocusChangeListener, ValueSelectListener {
    /**
     * Each helper is built in initView around one plate field and mRootView. The show and hide
     * methods here leave at most one of the three visible.
     */
    private AreaKeyboardHelper firstPanelController;  // 第一面板控制器（车牌第一位）
    private AbcKeyboardHelper secondPanelController;  // 第二面板控制器（车牌第二位）
    private ThirdPanelController thirdPanelController;  // 第三面板控制器（车牌第三位）

    private EditText plateFirstInput;  // 车牌第一位输入框
    private EditText plateSecondInput;  // 车牌第二位输入框
    private EditText plateThirdInput;  // 车牌第三位输入框
    private TextView registerTimeView;  // 登记时间显示框
    private EditText odoMeterInput;  // 里程录入框
    private TextView vehicleCodeView;  // 车型代码显示框
    private TextView manufactureView;  // 生产厂家显示框
    private TextView checkStationView;  // 服务站名称显示框
    private Button startButton;  // 开始检查按钮

    private String plateNum;  // 车牌号
    private String registerTime;  // 登记时间
    private String odoMeter;  // 行驶里程
    private String vehicleCode;  // 车型代码
    private String manufacture;  // 生产厂家
    private String checkStation;  // 检查站名称

    /**
     * A new popup replaces this one on each tap of a history field. onValueSelected dismisses the
     * popup created last, so it must not run before one exists.
     */
    private HistoryInputPopup inputPopup;  // 历史输入弹窗

    private BluetoothConnector bluetoothConnector;  // 蓝牙连接器
    /**
     * Set before any connection attempt because navigateToResult reads it later, possibly from
     * onFinish after a reconnect rather than from startCheck.
     */
    private int checkMode = 1;  // 检查模式（1：跳转检查结果界面，其他：跳转 VehicleRightActivity）

    /**
     * 开始检查
     * @param mode 检查模式
     */
    private void startCheck(int mode){
        checkMode = mode;
        VciUpdateManager2 updateManager = VciUpdateManager2.getInstance();
        updateManager.setCallback(this);
        updateManager.setActivity(getActivity());
        mAnalysePresenter.setConnector(null);
        // When the link is already up, navigation happens at once unless an update is running. In
        // that case the user only gets a wait message.
        if(bluetoothConnector.isConnected()){
            if(updateManager.isUpdating()){
                ToastUtil.showToastRes(getActivity(), R.string.str_obd_wait_vci_upgrade);
            }else{
                navigateToResult();
            }
        }else{
            // 重新连接VCI
            String vci = mSharedFileUtils.getIsuzuJ3Vci();
            // With no saved VCI, the connector is given fixed address and PIN values and no serial
            // number before connecting.
            if(TextUtils.isEmpty(vci)){
                bluetoothConnector.setDisconnected(false);
                bluetoothConnector.setDeviceAddress("00000000");
                bluetoothConnector.setConnectAddress("00000000");
                bluetoothConnector.setPinCode("0000");
                bluetoothConnector.connect();
            }else{
                // The saved string has the form serial;address;pin, as written by onFinish. For
                // example, "S1;A1;P1" gives serial S1, address and connect address A1, and PIN P1.
                // A string with fewer than three parts throws ArrayIndexOutOfBoundsException.
                // Neither reconnect branch navigates; navigateToResult is otherwise reached from
                // onFinish.
                String[] vciAttr = vci.split(";");
                bluetoothConnector.setDisconnected(false);
                bluetoothConnector.setSerialNumber(vciAttr[0]);
                bluetoothConnector.setDeviceAddress(vciAttr[1]);
                bluetoothConnector.setConnectAddress(vciAttr[1]);
                bluetoothConnector.setPinCode(vciAttr[2]);
                bluetoothConnector.connect();
            }
        }
    }

    /**
     * 验证输入
     * @return 是否通过验证
     */
    private boolean validateInput(){
        // Checks run in screen order and stop at the first empty field with a toast, so one
        // message shows per press. Fields that already passed are assigned before a later check
        // fails.
        if(TextUtils.isEmpty(plateFirstInput.getText().toString()) || TextUtils.isEmpty(plateSecondInput.getText().toString()) || TextUtils.isEmpty(plateThirdInput.getText().toString())){
            ToastUtil.showToastText(this, "请输入车牌信息！");
            return false;
        }
        // The plate is the three parts joined with no separator; for example, "A", "B" and "12345"
        // give "AB12345". The first two parts are saved for initView to refill next time, even if
        // a later check fails.
        plateNum = plateFirstInput.getText().toString() + plateSecondInput.getText().toString() +plateThirdInput.getText().toString();
        mSharedFileUtils.setIsuzuJ3PlateFirstName(plateFirstInput.getText().toString());
        mSharedFileUtils.setIsuzuJ3PlateSecondName(plateSecondInput.getText().toString());

        if(TextUtils.isEmpty(registerTimeView.getText().toString())){
            ToastUtil.showToastText(this, "请输入车辆上牌时间！");
            return false;
        }
        registerTime = registerTimeView.getText().toString();
        if(TextUtils.isEmpty(odoMeterInput.getText().toString())){
            ToastUtil.showToastText(this, "请输入车辆行驶里程！");
            return false;
        }
        odoMeter = odoMeterInput.getText().toString();
        // The maker is set to a fixed string here; the text in manufactureView is not read.
        manufacture = "示例制造厂";
        if(TextUtils.isEmpty(vehicleCodeView.getText().toString())){
            ToastUtil.showToastText(this, "请输入车辆代号！");
            return false;
        }
        vehicleCode = vehicleCodeView.getText().toString();
        if(TextUtils.isEmpty(checkStationView.getText().toString())){
            ToastUtil.showToastText(this, "请输入服务站名称！");
            return false;
        }
        checkStation = checkStationView.getText().toString();

        return true;
    }

    /**
     * 导航到结果界面
     */
    private void navigateToResult() {
        // The intent this activity was started with is reused and retargeted, so its existing
        // extras travel on to the next screen. Mode 1 adds the six entered values on top.
        if(checkMode == 1){
            Intent intent = getIntent();
            intent.putExtra("plateNum", plateNum);
            intent.putExtra("registerTime", registerTime);
            intent.putExtra("odoMeter", odoMeter);
            intent.putExtra("vehicleCode", vehicleCode);
            intent.putExtra("manufacture", manufacture);
            intent.putExtra("checkStation", checkStation);
            intent.setClass(getActivity(),IsuzuJ3ObdResultActivity.class);
            startActivity(intent);
        }else{
            Intent intent = getIntent();
            intent.setClass(getActivity(), VehicleRightActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 隐藏键盘
     * @param v 点击的视图
     */
    private void hideKeyboard(View v){
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if(imm != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(),0);
    }

    /**
     * 显示第一面板
     * @param v 点击的视图
     * @param hasFocus 是否获得焦点
     */
    private void showFirstPanel(View v, boolean hasFocus){
        // Only gaining focus acts. Losing focus leaves the panels as they are; other fields'
        // focus, click and touch handlers hide them.
        if(hasFocus){
            hideKeyboard(v);
            firstPanelController.setVisibility(View.VISIBLE);
            secondPanelController.setVisibility(View.GONE);
            thirdPanelController.setVisibility(View.GONE);
        }
    }

    /**
     * 显示第二面板
     * @param v 点击的视图
     * @param hasFocus 是否获得焦点
     */
    private void showSecondPanel(View v, boolean hasFocus){
        if(hasFocus){
            hideKeyboard(v);
            secondPanelController.setVisibility(View.VISIBLE);
            firstPanelController.setVisibility(View.GONE);
            thirdPanelController.setVisibility(View.GONE);
        }
    }

    /**
     * 显示第三面板
     * @param v 点击的视图
     * @param hasFocus 是否获得焦点
     */
    private void showThirdPanel(View v, boolean hasFocus){
        if(hasFocus){
            hideKeyboard(v);
            secondPanelController.setVisibility(View.GONE);
            firstPanelController.setVisibility(View.GONE);
            thirdPanelController.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏所有面板
     */
    private void hideAllPanels(){
        firstPanelController.setVisibility(View.GONE);
        secondPanelController.setVisibility(View.GONE);
        thirdPanelController.setVisibility(View.GONE);
    }

    @Override
    public void onValueSelected(String key, String val) {
        // Keys must match the strings passed to HistoryInputPopup in onClick. An unknown key sets
        // nothing but still dismisses the popup.
        if(key.equals("vehicleCode")){
            vehicleCodeView.setText(val);
        }else if(key.equals("manufacture")){
            manufactureView.setText(val);
        }else if(key.equals("checkStation")){
            checkStationView.setText(val);
        }
        inputPopup.dismiss();
    }

    public void showDatePicker() {
        DatePicker picker = new DatePicker(getActivity(), 0);
        picker.setRange(2000, 2050);
        picker.setCancelTextColor(getResources().getColor(R.color.vehicle_list_color));
        picker.setSubmitTextColor(getResources().getColor(R.color.vehicle_list_color));
        picker.setTopLineColor(getResources().getColor(R.color.divider_line_color));
        picker.setTextColor(getResources().getColor(R.color.master_text_color));
        picker.setTextSize(getResources().getDimensionPixelSize(R.dimen.y24));
        picker.setLineColor(getResources().getColor(R.color.divider_line_color));
        picker.setCancelTextSize(getResources().getDimensionPixelSize(R.dimen.y36));
        picker.setSubmitTextSize(getResources().getDimensionPixelSize(R.dimen.y36));
        picker.setCanceledOnTouchOutside(true);
        picker.setSelectedItem(2018, 1, 1);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String y, String m, String d) {
                // The date is kept as display text; for example, parts "2018", "5" and "9" give
                // "2018年5月9日". validateInput later copies this text as registerTime.
                String registerDate = y+"年"+m+"月"+d+"日";
                registerTimeView.setText(registerDate);
            }
        });
        picker.show();
    }

    public void initView() {
        plateFirstInput = (EditText) findViewById(R.id.etPlateFirstName);
        plateSecondInput = (EditText) findViewById(R.id.etPlateSecondName);
        plateThirdInput = (EditText) findViewById(R.id.etPlateThirdName);
        registerTimeView = (TextView) findViewById(R.id.tvRegisterTime);
        odoMeterInput = (EditText) findViewById(R.id.etOdoMeter);
        vehicleCodeView = (TextView) findViewById(R.id.etVehicleCode);
        manufactureView = (TextView) findViewById(R.id.etManufacture);
        startButton = (Button) findViewById(R.id.btStartCheck);
        checkStationView = (TextView) findViewById(R.id.etCheckStation);

        // Each keyboard helper is tied to one plate field and the root view, so these are created
        // only after the fields are found.
        firstPanelController = new AreaKeyboardHelper(getActivity(), mRootView, plateFirstInput);
        secondPanelController = new AbcKeyboardHelper(getActivity(), mRootView, plateSecondInput);
        thirdPanelController = new ThirdPanelController(getActivity(), mRootView, plateThirdInput);

        // Focus handles a tap that moves focus into a plate field, which does not fire a click.
        // The plate cases in onClick handle later taps on an already focused field.
        plateFirstInput.setOnFocusChangeListener((v, hasFocus) -> {
            showFirstPanel(v, hasFocus);
        });
        plateSecondInput.setOnFocusChangeListener((v, hasFocus) -> {
            showSecondPanel(v, hasFocus);
        });
        plateThirdInput.setOnFocusChangeListener((v, hasFocus) -> {
            showThirdPanel(v, hasFocus);
        });
        // These fields share onFocusChange, which hides all panels when one of them gains focus.
        vehicleCodeView.setOnFocusChangeListener(this);
        manufactureView.setOnFocusChangeListener(this);
        odoMeterInput.setOnFocusChangeListener(this);
        checkStationView.setOnFocusChangeListener(this);

        // Touches on these rows hide all panels through onTouch.
        findViewById(R.id.llPlateNumView).setOnTouchListener(this);
        findViewById(R.id.llRegisterView).setOnTouchListener(this);
        findViewById(R.id.llOdoMeterView).setOnTouchListener(this);
        findViewById(R.id.llVehicleCodeView).setOnTouchListener(this);

        // Only the first two plate parts are restored from saved settings; the third is not.
        plateFirstInput.setText(mSharedFileUtils.getIsuzuJ3PlateFirstName());
        plateSecondInput.setText(mSharedFileUtils.getIsuzuJ3PlateSecondName());

        plateFirstInput.setOnClickListener(this);
        plateSecondInput.setOnClickListener(this);
        plateThirdInput.setOnClickListener(this);
        registerTimeView.setOnClickListener(this);
        odoMeterInput.setOnClickListener(this);
        vehicleCodeView.setOnClickListener(this);
        manufactureView.setOnClickListener(this);
        startButton.setOnClickListener(this);
        checkStationView.setOnClickListener(this);

        // No panel shows until a plate field gets focus or a tap.
        hideAllPanels();
    }

    @Override
    public void onClick(View v) {
        // Every click action, panel switches included, runs only when ClickFilter.filter returns
        // 1; any other result makes the click do nothing.
        if (ClickFilter.filter(getActivity(), 1000L) == 1) {
            switch (v.getId()) {
                case R.id.btStartCheck:
                    // A failed validation has already shown its toast, so start just stops. Mode 1
                    // leads to the result screen.
                    if(validateInput()){
                        startCheck(1);
                    }
                    break;
                case R.id.tvRegisterTime:
                    hideKeyboard(v);
                    hideAllPanels();
                    showDatePicker();
                    break;
                case R.id.etOdoMeter:
                    hideAllPanels();
                    break;
                case R.id.etPlateFirstName:
                    // Unlike showFirstPanel and its siblings, these tap cases do not hide the soft
                    // keyboard.
                    firstPanelController.setVisibility(View.VISIBLE);
                    secondPanelController.setVisibility(View.GONE);
                    thirdPanelController.setVisibility(View.GONE);
                    break;
                case R.id.etPlateSecondName:
                    secondPanelController.setVisibility(View.VISIBLE);
                    firstPanelController.setVisibility(View.GONE);
                    thirdPanelController.setVisibility(View.GONE);
                    break;
                case R.id.etPlateThirdName:
                    secondPanelController.setVisibility(View.GONE);
                    firstPanelController.setVisibility(View.GONE);
                    thirdPanelController.setVisibility(View.VISIBLE);
                    break;
                case R.id.etVehicleCode:
                    hideAllPanels();
                    // Each tap builds a fresh popup that reloads this key's history from
                    // mSharedFileUtils, used as the PreferenceStore. The same key string is the
                    // one checked in onValueSelected.
                    inputPopup = new HistoryInputPopup(this, "vehicleCode", "请输入车辆代码", mSharedFileUtils, this);
                    inputPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
                    break;
                case R.id.etManufacture:
                    hideAllPanels();
                    inputPopup = new HistoryInputPopup(this, "manufacture", "请输入生产企业", mSharedFileUtils, this);
                    inputPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
                    break;
                case R.id.etCheckStation:
                    hideAllPanels();
                    inputPopup = new HistoryInputPopup(this, "checkStation", "请输入服务站名称", mSharedFileUtils, this);
                    inputPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitleText("车辆信息登记");
        mLead.setVisibility(View.GONE);
        // initView looks up views in the screen layout, so it runs after super.onCreate.
        initView();
        // Nothing in initView reads bluetoothConnector; only startCheck and onFinish use it.
        bluetoothConnector = BluetoothConnector.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showUIMsg(final UiShowData uiShowData) {

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only these four fields reach here; the plate fields have their own focus lambdas, and
        // the date view has no focus listener.
        switch (view.getId()){
            case R.id.etCheckStation:
            case R.id.etVehicleCode:
            case R.id.etManufacture:
            case R.id.etOdoMeter:
                if(hasFocus){
                    hideAllPanels();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the row's normal touch handling
        // continues after the panels are hidden.
        switch (v.getId()){
            case R.id.llPlateNumView:
            case R.id.llRegisterView:
            case R.id.llVehicleCodeView:
            case R.id.llOdoMeterView:
                hideAllPanels();
                break;
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_isuzu_j3_input_msg;
    }

    @Override
    public void onFinish() {
        // The VCI is saved as serial;address;pin, the format startCheck splits, only when all
        // three parts are non-empty. Navigation follows in either case, using the checkMode set by
        // startCheck.
        if(!TextUtils.isEmpty(bluetoothConnector.getConnectSn()) && !TextUtils.isEmpty(bluetoothConnector.getConnectAddress()) && !TextUtils.isEmpty(bluetoothConnector.getConnectPin())){
            StringBuilder sb = new StringBuilder();
            sb.append(bluetoothConnector.getConnectSn()).append(";").append(bluetoothConnector.getConnectAddress()).append(";").append(bluetoothConnector.getConnectPin());
            mSharedFileUtils.setIsuzuJ3Vci(sb.toString());
            bluetoothConnector.setAutoRetry(true);
        }
        navigateToResult();
    }
}
