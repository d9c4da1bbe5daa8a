/*
 * Settings screen for the OBD link. It restores a four-part server address, port, VCI serial and
 * pairing code, licence-plate fields and three feature switches from sharedFileUtils. When its
 * view is destroyed it writes the address, port and plate fields back and starts a socket
 * connection to that address. onCreateView runs initView to find views and wire click handlers,
 * then initListeners, which snapshots the stored VCI list JSON, attaches switch listeners, builds
 * the protocol codes and calls loadSavedSettings. As BindDeviceView, it takes a bound device in
 * bindDevice, stores it, configures the shared BluetoothConnector and requests vehicle
 * authorization, while AnCheSingleton carries the chosen scan protocol, VCI SN and product model
 * to other code.
 */
package com.jallalor.mds.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.activity.LoginActivity;
import com.jallalor.mds.base.BaseContentFragment;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.feedback.FeedbackActivity;
import com.jallalor.mds.feedback.LogUploadOneKeyDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.account.VehicleAuthPresenter;
import com.jallalor.mds.sdk.contract.ProgressView;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.util2.BluetoothUtils;
import com.jallalor.mds.sdk.util.CacheCleaner;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.AppUtils;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.util3.DeviceInfo;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.data.VehicleAuthorManager;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.vci.request.VciBindApi;
import com.jallalor.mds.sdk.vci.request.VciBindRequest;
import com.jallalor.mds.sdk.device.view.BindDeviceView;
import com.jallalor.mds.sdk.httpbean.BindDeviceBean;
import com.jallalor.mds.sdk.httpbean.DeviceBean;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSocket;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.technicianInfo.SelectPopup;
import com.jallalor.mds.util.AbcKeyboardHelper;
import com.jallalor.mds.util.AreaKeyboardHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * OBD设置界面
 *
 * OBD连接配置
 */

public class ObdSetFragment extends BaseContentFragment implements View.OnClickListener, BindDeviceView, ProgressView {

    private EditText serverAddressEdit;
    private EditText addressTwoEdit;
    private EditText addressThreeEdit;
    private EditText addressFourthEdit;
    private EditText serverPortEdit;
    /**
     * Created in initView with this fragment as its view; used only by reportVciChange.
     */
    private VciBindApi statisticsReporter;

    /**
     * Assigned in showClearCacheDialog before show(), so the yes/no listeners can dismiss it
     * through this field.
     */
    private QuestionDialog commonDialog = null;

    /**
     * The 42 codes "01" to "42" built in initListeners; each has a case in getProtocolName.
     */
    private List<String> protocolCodes;
    private TextView priorityScanText;
    private RelativeLayout priorityScanLayout;
    private SelectPopup protocolPopup;

    private EditText vciCodeEdit;
    private EditText vciSnEdit;

    private AbcKeyboardHelper abcKeyboardHelper;
    private AreaKeyboardHelper areaKeyboardHelper;
    private EditText brandNameEdit;
    private EditText brandLetterEdit;

    private TextView productModelText;
    private TextView diagnosisSnText;
    private View rootView;
    /**
     * Created in initView; bindDevice asks it for vehicle authorization after a VCI is bound.
     */
    private VehicleAuthPresenter bindRequester;
    private RelativeLayout feedbackLayout;
    private RelativeLayout clearCacheLayout;

    /**
     * Default entry from the stored VCI list, set by loadSavedSettings only when vciDevicesJson is
     * non-empty.
     */
    private VciDevice selectedVciDevice;
    /**
     * Snapshot of the stored VCI list JSON taken in initListeners; later changes made by
     * saveVciDevice do not update it.
     */
    private String vciDevicesJson;
    private RelativeLayout uploadLogLayout;
    private Button cancelLoginButton;
    private ScrollView scrollView;
    private Switch testInfoInputSwitch;
    private RelativeLayout getInformationLayout;
    private Switch getInformationSwitch;
    private Switch unJudgeResultSwitch;

    /**
     * Sends the VCI-change statistic with the fixed code string and the stored user name. With a
     * stored list, it is sent only when the SN field differs from the default device's SN. This
     * relies on selectedVciDevice having been set from the same snapshot. With no stored list it
     * is always sent.
     */
    private void reportVciChange() {
        // 记录VCI变更
        if (!TextUtils.isEmpty(vciDevicesJson)) {
            if (!selectedVciDevice.getVcisn().equals(vciSnEdit.getText().toString())) {
                statisticsReporter.bindDevice(AppConfig.apiBaseUrl, "0180251",
                        sharedFileUtils.getUserName(), "1");
            }
        } else {
            statisticsReporter.bindDevice(AppConfig.apiBaseUrl, "0180251",
                    sharedFileUtils.getUserName(), "1");
        }
    }

    /**
     * Shows a loading dialog with both boolean flags false, then lets CacheCleaner clear in the
     * background; doClearCache runs from its callback and must dismiss that dialog.
     */
    private void clearCache() {
        LoadingDialog.show(getHostActivity(), R.string.clearing_cache, false, false, null);
        CacheCleaner.clearAll(getHostActivity(),(result) -> doClearCache(result));
    }

    /**
     * Runs when a row of the protocol popup is picked. The text view shows the bare code, while
     * AnCheSingleton receives the full protocol name, e.g. position 13 gives "14" and "ISO
     * 15765(11bit 250K CAN)".
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            priorityScanText.setText(protocolCodes.get(position));
            AnCheSingleton.getInstance().setScanProtocol(getProtocolName(protocolCodes.get(position)));

            protocolPopup.dismiss();
        }
    };

    /**
     * Must run after initView, because it uses the switches, and it must set vciDevicesJson before
     * loadSavedSettings parses it.
     */
    private void initListeners() {

        vciDevicesJson = sharedFileUtils.getUserVci();

        // Each switch writes its state straight to sharedFileUtils. These listeners are attached
        // before loadSavedSettings calls setChecked, so restoring a changed state writes the same
        // stored value back.
        testInfoInputSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sharedFileUtils.setTestInfoInputEnabled(true);
                } else {
                    sharedFileUtils.setTestInfoInputEnabled(false);
                }
            }
        });
        getInformationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sharedFileUtils.setGetInformation(true);
                } else {
                    sharedFileUtils.setGetInformation(false);
                }
            }
        });
        unJudgeResultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sharedFileUtils.setUnJudgeResult(true);
                } else {
                    sharedFileUtils.setUnJudgeResult(false);
                }
            }
        });

        // Codes are zero-padded two-digit strings so they match the case labels in getProtocolName
        // and the text shown in priorityScanText.
        String[] codes = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10",
                "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
                "21", "22", "23", "24", "25", "26", "27", "28", "29", "30",
                "31", "32", "33", "34", "35", "36", "37", "38", "39", "40",
                "41", "42"};

        protocolCodes = new ArrayList(Arrays.asList(codes));

        loadSavedSettings();
    }


    /**
     * Runs in CacheCleaner's callback. On success it wipes all shared settings, closes the loading
     * dialog, shows a toast and restarts the app. Any exception instead closes the dialog and
     * shows the failure toast.
     */
    private void doClearCache(boolean clearSuccess) {
        try {
            sharedFileUtils.clearAll();
            LoadingDialog.dismiss();
            ToastUtil.showToastRes(getHostActivity(), R.string.clear_cache_success_hint);

            AppUtils.restartApp(getHostActivity());

        } catch (Exception ex) {
            ex.printStackTrace();

            LoadingDialog.dismiss();
            ToastUtil.showToastRes(getHostActivity(), R.string.clear_cache_fail_hint);
        }
    }

    /**
     * Scroll-view touch handler. On finger lift above the top edge of the keyboard container
     * (llKeyboardView) it hides both custom keyboards. It returns false so the scroll view still
     * handles the event and scrolling keeps working.
     */
    private boolean onKeyboardTouch(View view, View v, MotionEvent event){
        int top = view.findViewById(R.id.llKeyboardView).getTop();
        int toucnY = (int)event.getY();

        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(toucnY < top) {
                areaKeyboardHelper.setKeyboardVisibility(View.GONE);
                abcKeyboardHelper.setKeyboardVisibility(View.GONE);
            }
        }

        return false;
    }

    /**
     * 保存VCI设备到本地
     * @param vciDevice
     */
    private void saveVciDevice(DeviceBean vciDevice) {
        // Appends the bound device to the stored VCI list JSON and rewrites the count. An empty
        // value or "[]" starts a new list.
        VciDevice device = new VciDevice();
        ArrayList<VciDevice> devices = null;
        String vciDeviceListJson = sharedFileUtils.getUserVci();
        if (TextUtils.isEmpty(vciDeviceListJson) || vciDeviceListJson.equals("[]")) {
            devices = new ArrayList<>();
        } else {
            devices = GsonUtils.fromJson(vciDeviceListJson
                    , new TypeToken<List<VciDevice>>() {
                    }.getType());

            // When the new device is marked default (1), every stored entry loses its default
            // flag, so only the appended entry stays default.
            if (vciDevice.getIsDefault() == 1) {
                for (int i = 0; i < devices.size(); i++) {
                    if (devices.get(i).getIsdefault() == 1) {
                        devices.get(i).setIsdefault(0);
                    }
                }
            }
        }

        device.setBluetoothadd(vciDevice.getBlueToothAddress());
        device.setIsdefault(vciDevice.getIsDefault());
        device.setPairingpwd(vciDevice.getPairingPwd());
        device.setVcisn(vciDevice.getVcisn());
        // The entry is appended without looking for an existing one with the same SN, so each call
        // adds one entry and raises the stored count by one.
        devices.add(device);

        sharedFileUtils.setVciCount(devices.size());
        String devicesJson = GsonUtils.toJsonStr(devices);
        sharedFileUtils.setUserVci(devicesJson);
    }

    /**
     * Maps a two-digit code to the protocol name handed to AnCheSingleton. Codes outside "01" to
     * "42" fall through to an empty string.
     */
    private String getProtocolName(String code) {
        switch (code) {
            case "01": return "OBDⅡ ISO 14230-4 KWP快速协议";
            case "02": return "OBDⅡ ISO 15765-4 CAN总线协议1";
            case "03": return "OBDⅡ ISO 14230-4 KWP地址协议";
            case "04": return "OBDⅡ SAE J1850 PWM（脉宽调制）协议";
            case "05": return "OBDⅡ SAE J1850 VPW协议";
            case "06": return "OBDⅡ ISO 9141-2 ISO地址协议";
            case "07": return "OBDⅡ SAE J1939 协议";
            case "08": return "OBDⅡ ISO 15765-4 CAN总线";
            case "09": return "OBDⅡ ISO 14230-4 KWP协议";
            case "10": return "ISO 14230-4 KWP快速协议";
            case "11": return "ISO 27145(29bit 250K CAN)";
            case "12": return "ISO 15765(29bit 250K CAN)";
            case "13": return "ISO 27145(11bit 250K CAN)";
            case "14": return "ISO 15765(11bit 250K CAN)";
            case "15": return "ISO 27145(29bit 500K CAN)";
            case "16": return "ISO 15765(29bit 500K CAN)";
            case "17": return "ISO 27145(11bit 500K CAN)";
            case "18": return "ISO 15765(11bit 500K CAN)";
            case "19": return "SAE J1939";
            case "20": return "ISO 14230-4 KWP地址协议";
            case "21": return "SAE J1850(PWM)";
            case "22": return "SAE J1850(VPW)";
            case "23": return "ISO 9141-2 ISO地址协议";
            case "24": return "ISO CAN总线协议";
            case "25": return "SAE J1939协议";
            case "26": return "ISO 15765 CAN协议";
            case "27": return "ISO CAN总线";
            case "28": return "ISO 27145(29bit 250K CAN)协议";
            case "29": return "ISO 15765(29bit 250K CAN)协议";
            case "30": return "ISO 27145(11bit 250K CAN)协议";
            case "31": return "ISO 15765(11bit 250K CAN)协议";
            case "32": return "ISO 27145(29bit 500K CAN)协议";
            case "33": return "ISO 15765(29bit 500K CAN)协议";
            case "34": return "ISO 27145(11bit 500K CAN)协议";
            case "35": return "ISO 15765(11bit 500K CAN)协议";
            case "36": return "OBDⅡ ISO 15765-4 CAN总线协议2";
            case "37": return "OBDⅡ ISO 15765-4 CAN总线协议3";
            case "38": return "OBDⅡ ISO 15765-4 CAN总线协议4";
            case "39": return "OBDⅡ ISO 27145-4 CAN总线协议1";
            case "40": return "OBDⅡ ISO 27145-4 CAN总线协议2";
            case "41": return "OBDⅡ ISO 27145-4 CAN总线协议3";
            case "42": return "OBDⅡ ISO 27145-4 CAN总线协议4";
        }
        return "";
    }

    /**
     * 刷新产品型号数据
     */
    private void refreshProductModel() {
        // getProductModel always returns an empty string, so the label is blank and AnCheSingleton
        // receives "".
        String productModel = getProductModel();
        productModelText.setText(productModel);

        AnCheSingleton.getInstance().setProductModel(productModel);
    }

    /**
     * Finds every view this fragment uses and creates the two presenters and keyboard helpers.
     * onCreateView calls it before initListeners, which depends on the switch fields set here.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView(View view) {
        // 获取服务器地址
        serverAddressEdit = (EditText) view.findViewById(R.id.etServerAddress);
        serverAddressEdit.setOnClickListener(this);

        // 获取ip地址的第二部分
        addressTwoEdit = (EditText) view.findViewById(R.id.etAddressTwo);

        // 获取ip的第三部分
        addressThreeEdit = (EditText) view.findViewById(R.id.etAddressThree);

        // 获取ip的第四部分
        addressFourthEdit = (EditText) view.findViewById(R.id.etAddressFourth);

        // 获取端口号
        serverPortEdit = (EditText) view.findViewById(R.id.etServerPort);
        serverPortEdit.setOnClickListener(this);

        // 获取服务器区域
        LinearLayout normalServerLayout = (LinearLayout)view.findViewById(R.id.llServer);

        // 获取产品型号
        productModelText = (TextView)view.findViewById(R.id.tvProductModel);
        LinearLayout productModelLayout = (LinearLayout)view.findViewById(R.id.llProductModel);

        // 获取诊断序列号
        diagnosisSnText = (TextView)view.findViewById(R.id.tvDiagnosisSn);
        LinearLayout diagnosisSnLayout = (LinearLayout)view.findViewById(R.id.llDiagnosisSn);

        vciSnEdit = (EditText) view.findViewById(R.id.etVCISn);
        vciSnEdit.setOnClickListener(this);

        LinearLayout vciSnLayout = (LinearLayout)view.findViewById(R.id.llVciSn);

        vciCodeEdit = (EditText) view.findViewById(R.id.etVciCode);
        vciCodeEdit.setOnClickListener(this);
        LinearLayout vciCodeLayout = (LinearLayout)view.findViewById(R.id.llVciCode);

        // 品牌名称、品牌拼音首字母
        brandNameEdit = (EditText) view.findViewById(R.id.etBrandName);
        brandNameEdit.setOnClickListener(this);

        brandLetterEdit = (EditText) view.findViewById(R.id.etBrandLetter);
        brandLetterEdit.setOnClickListener(this);

        // 测试信息录入
        testInfoInputSwitch = (Switch) view.findViewById(R.id.swTestInfoInput);
        RelativeLayout testInfoLayout = (RelativeLayout) view.findViewById(R.id.rlInfoInput);

        // 读取厂商信息
        getInformationSwitch = (Switch) view.findViewById(R.id.swGetInformation);
        getInformationLayout = (RelativeLayout) view.findViewById(R.id.rlGetInformation);
        // The manufacturer-info row is always hidden, although its switch still loads and saves
        // its state.
        getInformationLayout.setVisibility(View.GONE);

        // 未判定测试结果
        unJudgeResultSwitch = (Switch) view.findViewById(R.id.swUnJudgeResult);
        RelativeLayout unJudgeLayout = (RelativeLayout) view.findViewById(R.id.llUnJudgeResult);

        // 优先扫描协议、意见反馈、清理缓存、退出登录、日志上传(一键日志)按钮部分
        priorityScanLayout = (RelativeLayout) view.findViewById(R.id.llPriorityScan);
        feedbackLayout = (RelativeLayout) view.findViewById(R.id.llFeedback);
        clearCacheLayout = (RelativeLayout) view.findViewById(R.id.llClearCache);
        uploadLogLayout = (RelativeLayout) view.findViewById(R.id.llUploadLog);
        cancelLoginButton = (Button) view.findViewById(R.id.btCancelLogin);
        scrollView = (ScrollView) view.findViewById(R.id.sView);

        // 键盘部分
        KeyboardView numberKeyboard = (KeyboardView) view.findViewById(R.id.area_keyboard);
        KeyboardView abcKeyboard = (KeyboardView) view.findViewById(R.id.abc_keyboard);
        LinearLayout keyboardLayout = (LinearLayout) view.findViewById(R.id.llKeyboardView);
        RelativeLayout lLayout = (RelativeLayout) view.findViewById(R.id.lLayout);
        priorityScanText = (TextView) view.findViewById(R.id.tvPriorityScan);

        priorityScanText.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        uploadLogLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        cancelLoginButton.setOnClickListener(this);
        priorityScanLayout.setOnClickListener(this);

        // Both presenters get this fragment, which supplies getVin, getCheckCode and getBindState
        // and receives bindDevice and onBindFinished.
        statisticsReporter = new VciBindRequest(this);
        bindRequester = new VehicleAuthPresenter(ObdSetFragment.this);

        // 设置键盘状态
        areaKeyboardHelper = new AreaKeyboardHelper(getContext(), view, brandNameEdit);
        // The area keyboard serves the brand-name field and the ABC keyboard serves the
        // brand-letter field; onClick shows at most one of them at a time.
        abcKeyboardHelper = new AbcKeyboardHelper(getContext(), view, brandLetterEdit);

        abcKeyboardHelper.setKeyboardVisibility(View.GONE);
        areaKeyboardHelper.setKeyboardVisibility(View.GONE);

        // The lambda passes the fragment root so onKeyboardTouch can find the keyboard container
        // each time.
        scrollView.setOnTouchListener((v, event) -> onKeyboardTouch(view, v, event));

    }

    /**
     * 加载已保存信息
     */
    private void loadSavedSettings() {
        // Reads the address in the format connectToVci writes: four dot-separated parts, with " "
        // standing in for an empty part.
        String server = sharedFileUtils.getAncheSocketAddr();
        int port = sharedFileUtils.getAncheSocketPort();

        if (!TextUtils.isEmpty(server)) {
            // split takes a regex, so the dot is escaped. The indexes 0 to 3 assume the four parts
            // connectToVci always writes; for example, "192. .1.5" gives "192", " ", "1", "5".
            String[] addressArray = server.split("\\.");

            // A single space marks a part the user left blank, and it is shown as an empty field.
            if (addressArray[0].equals(" ")) {
                serverAddressEdit.setText("");
            } else {
                serverAddressEdit.setText(addressArray[0]);
            }
            if (addressArray[1].equals(" ")) {
                addressTwoEdit.setText("");
            } else {
                addressTwoEdit.setText(addressArray[1]);
            }
            if (addressArray[2].equals(" ")) {
                addressThreeEdit.setText("");
            } else {
                addressThreeEdit.setText(addressArray[2]);
            }
            if (addressArray[3].equals(" ")) {
                addressFourthEdit.setText("");
            } else {
                addressFourthEdit.setText(addressArray[3]);
            }

        }

        // connectToVci saves 0 for an empty port field, so a port of 0 or less is shown empty
        // again.
        if (port <= 0) {
            serverPortEdit.setText("");
        }else{
            serverPortEdit.setText(String.valueOf(port));
        }

        String diagnosisSn = DeviceInfo.getDiagnosisSn();
        diagnosisSnText.setText(diagnosisSn);

        // Takes the default device from the stored list and shows its SN and pairing code. The SN
        // is also passed to AnCheSingleton.
        if (!TextUtils.isEmpty(vciDevicesJson)) {
            ArrayList<VciDevice> devices = GsonUtils.fromJson(vciDevicesJson
                    , new TypeToken<List<VciDevice>>() {
                    }.getType());

            selectedVciDevice = VciDeviceHelper.getDefaultDevice(devices);
            vciSnEdit.setText(selectedVciDevice.getVcisn());
            vciCodeEdit.setText(selectedVciDevice.getPairingpwd());

            // 设置VCI SN
            AnCheSingleton.getInstance().setVciSn(selectedVciDevice.getVcisn());
        }

        String brandName = sharedFileUtils.getAnCheLicensePlate();
        if (!TextUtils.isEmpty(brandName)) {
            brandNameEdit.setText(brandName);
            // The cursor is placed after the restored text so typing on the custom keyboard
            // appends to it.
            brandNameEdit.setSelection(brandName.length());
        }

        String brandLetter = sharedFileUtils.getAnCheLicensePlateLetters();
        if (!TextUtils.isEmpty(brandLetter)) {
            brandLetterEdit.setText(brandLetter);
            brandLetterEdit.setSelection(brandLetter.length());
        }
        // 测试信息录入开关选中状态
        if (sharedFileUtils.isTestInfoInputEnabled()) {
            // setChecked fires the listener from initListeners only when the state changes, and it
            // then writes back the value just read.
            testInfoInputSwitch.setChecked(true);
        } else {
            testInfoInputSwitch.setChecked(false);
        }

        // 未判定结果开关选中状态
        if (sharedFileUtils.isUnJudgeResult()) {
            unJudgeResultSwitch.setChecked(true);
        } else {
            unJudgeResultSwitch.setChecked(false);
        }

        // 读取厂商信息开关
        if (sharedFileUtils.isGetInformation()) {
            getInformationSwitch.setChecked(true);
        } else {
            getInformationSwitch.setChecked(false);
        }
        // Runs last, so the product model is pushed to AnCheSingleton even when nothing else was
        // stored.
        refreshProductModel();
    }


    /**
     * Releases the Bluetooth connection if it is open, then clears the bound VCIs, address and
     * serial number and turns off auto-retry, so the shared connector keeps nothing from this
     * user.
     */
    private void clearLoginState() {
        BluetoothConnector bluetoothConnector = BluetoothConnector.getInstance();

        if (bluetoothConnector.isConnected()) {
            bluetoothConnector.release();
        }

        // 清除绑定
        bluetoothConnector.setBandVcis(null);

        bluetoothConnector.setDeviceAddress("");
        bluetoothConnector.setSerialNumber("");
        bluetoothConnector.setAutoRetry(false);
    }

    @Override
    public void bindDevice(BindDeviceBean bindDeviceBean) {
        // Stores the server's device data first, because the next step reads the default device
        // back from storage, not from the bean.
        saveVciDevice(bindDeviceBean.getData());

        BluetoothConnector bluetoothConnector = BluetoothConnector.getInstance();
        VciDevice device = VciDeviceHelper.getSavedDefaultDevice(sharedFileUtils);

        // 分别设置蓝牙MAC地址和配对密码
        bluetoothConnector.init(getHostActivity());
        // The connector needs init with the host activity before its address, PIN and serial are
        // set; the stored Bluetooth address is passed through BluetoothUtils.formatAddress.
        bluetoothConnector.setDeviceAddress(BluetoothUtils.formatAddress(device.getBluetoothadd()));
        bluetoothConnector.setPinCode(device.getPairingpwd());

        // 设置SN
        bluetoothConnector.setSerialNumber(device.getVcisn());

        // Only starts connecting when not already connected, marking it disconnected first.
        if (!bluetoothConnector.isConnected()) {
            bluetoothConnector.setDisconnected(true);
            bluetoothConnector.connect();
        }

        AnCheSingleton.getInstance().setVciSn(device.getVcisn());

        // Authorization uses the SN typed in the field, not the SN of the stored default device.
        bindRequester.requestAuthor(AppConfig.imsClientNewUrl, "0180251", AppConfig.vehicleAuthServiceNo, vciSnEdit.getText().toString());
    }

    /**
     * Blanks the stored user name, VCI list, firmware version and vehicle and brand fields, and
     * clears the login and password flags. It also closes VehicleAuthorManager, signs the
     * analytics profile off and drops the application's login user.
     */
    @Override
    protected void clearUserSession() {
        C90Application app = C90Application.getInstance();

        sharedFileUtils.setUserName("");
        sharedFileUtils.setUserVci("");
        VehicleAuthorManager.getInstance().close();
        sharedFileUtils.setVciFirmwareVersion("");
        sharedFileUtils.setCarBrandBcode("");
        sharedFileUtils.setSavedVehicleInfo("");
        sharedFileUtils.setCarBrandName("");
        sharedFileUtils.setCarBrandCode("");
        sharedFileUtils.setLoginFlag(false);
        sharedFileUtils.setPasswordStatus(false);
        MobclickAgent.onProfileSignOff();    // 统计 - 用户退出

        app.setLoginUser(null);
    }


    /**
     * Builds a confirm dialog that can't be cancelled by back or an outside touch. Yes starts
     * clearCache, and both buttons close the dialog through commonDialog.
     */
    public void showClearCacheDialog(String message) {

        QuestionDialog.Builder builder = new QuestionDialog.Builder(getHostActivity());
        builder.setTitleRes(R.string.str_alert_info_caption);
        builder.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        builder.setMessage(message);

        builder.setYesButton(getString(R.string.str_alert_info_yes)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearCache();

                        commonDialog.dismiss();
                    }
                });

        builder.setNoButton(getString(R.string.str_alert_info_no)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        commonDialog.dismiss();
                    }
                });

        commonDialog = builder.create();
        commonDialog.setOwnerActivity(getHostActivity());
        commonDialog.setCancelable(false);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.show();
    }

    /**
     * Joins the four address fields into one dotted string, with " " for each empty part, and
     * saves it with the port and both plate fields. It then opens the AnCheSocket connection and
     * reports a VCI change. For example, "10", "", "0", "" gives "10. .0. ".
     */
    public void connectToVci() {
        String part1 = serverAddressEdit.getText().toString();
        String part2  = addressTwoEdit.getText().toString();
        String part3  = addressThreeEdit.getText().toString();
        String part4  = addressFourthEdit.getText().toString();

        // An empty first part becomes " " so loadSavedSettings can still split four parts and tell
        // blanks apart.
        if (TextUtils.isEmpty(part1)) {
            part1 = " ";
        }

        if (!TextUtils.isEmpty(part2)) {
            part1 = part1 + "." + part2;
        } else {
            //如果第二部分不输入，则保存的地址多一个"."
            part1 = part1 + "." + " ";
        }
        if (!TextUtils.isEmpty(part3)) {
            part1 = part1 + "." + part3;
        } else {
            part1 = part1 + "." + " ";
        }
        if (!TextUtils.isEmpty(part4)) {
            part1 = part1 + "." + part4;
        } else {
            part1 = part1 + "." + " ";
        }

        String serverPort = serverPortEdit.getText().toString();

        // An empty port field is stored as 0, which loadSavedSettings shows as empty.
        int port = 0;
        if (!TextUtils.isEmpty(serverPort)) {
            // Integer.valueOf throws NumberFormatException when the field is not a whole number.
            port = Integer.valueOf(serverPort);
        }

        // 将设置信息保存到本地
        sharedFileUtils.setAncheSocketAddr(part1);
        sharedFileUtils.setAncheSocketPort(port);

        sharedFileUtils.setAnCheLicensePlate(brandNameEdit.getText().toString());
        sharedFileUtils.setAnCheLicensePlateLetters(brandLetterEdit.getText().toString());

        // 尝试连接VCI
        AnCheSocket.getInstance().startConnect(part1, port);

        // 统计：记录VCI变更
        reportVciChange();
    }

    /**
     * 注销退出系统
     */
    protected void onCancelLogin() {
        // Tears down the Bluetooth state before gotoLogin clears the session and opens the login
        // screen.
        clearLoginState();

        gotoLogin();
    }

    @Nullable
    @Override
    public Activity getHostActivity() {
        return super.getHostActivity();
    }

    /**
     * 跳转登录界面
     */
    protected void gotoLogin() {
        // Clears the session first, then starts LoginActivity with the extra LOGIN_FROM set to 6.
        // This needs a host activity, since getHostActivity() is dereferenced.
        clearUserSession();

        Intent intent = new Intent(getHostActivity(), LoginActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("LOGIN_FROM", 6);
        intent.putExtras(bundle);
        getHostActivity().startActivity(intent);

    }

    @Override
    public void setProgressVisible(boolean visible) {
    }

    /**
     * Pairing code supplied to the presenters, taken from the VCI code field.
     */
    @Override
    public String getCheckCode() {
        return vciCodeEdit.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Filters repeated taps; the handler goes on only when ClickFilter.check returns 1.
        if (ClickFilter.check(v, 500L) != 1) return;

        switch (v.getId()) {
            // Fields that use the system keyboard hide both custom keyboards.
            case R.id.etServerPort:
            case R.id.etServerAddress:
            case R.id.etVCISn:
            case R.id.etVciCode:
                areaKeyboardHelper.setKeyboardVisibility(View.GONE);
                abcKeyboardHelper.setKeyboardVisibility(View.GONE);
                break;
            case R.id.etBrandLetter:
                areaKeyboardHelper.setKeyboardVisibility(View.GONE);
                abcKeyboardHelper.setKeyboardVisibility(View.VISIBLE);
                break;
            case R.id.tvPriorityScan:
            case R.id.llPriorityScan:
                // A new popup is built on each tap. It lists protocolCodes with the current code
                // as the selection and is anchored at the bottom of rootView; itemClickListener
                // closes it.
                protocolPopup =
                        new SelectPopup(getContext(), itemClickListener);
                protocolPopup.setData(
                        protocolCodes,
                        priorityScanText.getText().toString(),
                        Boolean.TRUE);
                protocolPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.etBrandName:
                areaKeyboardHelper.setKeyboardVisibility(View.VISIBLE);
                abcKeyboardHelper.setKeyboardVisibility(View.GONE);
                break;
            case R.id.llFeedback:
                Intent intent = new Intent();
                intent.setClass(getContext(), FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.llUploadLog:
                Intent uploadLogIntent = new Intent();
                uploadLogIntent.setClass(getContext(), LogUploadOneKeyDialog.class);
                startActivity(uploadLogIntent);
                break;
            // Opens the confirmation dialog; the cache is cleared only after the user picks yes.
            case R.id.llClearCache:
                showClearCacheDialog(getHostActivity().getResources()
                        .getString(R.string.string_confirm_clear_cache));
                break;
            case R.id.btCancelLogin:
                onCancelLogin();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class provides the root view, and initView must fill the fields before
        // initListeners uses them.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        initView(rootView);
        initListeners();
        return rootView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_obd_set;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving this screen saves the settings and starts the connection, after the base
        // teardown but while the field references still hold their text.
        connectToVci();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 无法添加该设备时的回调
     */
    @Override
    public void onBindFinished() {
        // Called when the device can't be added; it only shows a toast.
        ToastUtil.showToastRes(getHostActivity(), R.string.cant_add_this_device);
    }

    /**
     * SN field text is passed to the presenters as the VIN.
     */
    @Override
    public String getVin() {
        return vciSnEdit.getText().toString();
    }

    /**
     * Always reports bind state 1 to the presenters.
     */
    @Override
    public int getBindState() {
        return 1;
    }

    /**
     * 产品型号（当前固定为空）
     * @return
     */
    private String getProductModel() {
        return "";
    }


}
