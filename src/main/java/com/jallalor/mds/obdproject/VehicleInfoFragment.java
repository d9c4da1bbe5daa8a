/*
 * Collects the vehicle identity for an OBD inspection and then opens ObdSelectFragment. The
 * identity is either a three-part licence plate (province, letter, number) or a VIN, plus a fuel
 * type and an initial-or-repeat check choice. Each choice is written into AnCheSingleton and
 * OBDParametersList, which later screens read as shared state. Vehicles can also be fetched from
 * the server: a socket request is answered by a local broadcast, which is parsed into a pick-list
 * popup, and an 8-second handler message acts as the timeout. onCreateView runs initView, which
 * resolves the menu and program paths before reading the hardware version from those paths.
 */
package com.jallalor.mds.obdproject;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.callback.VehicleCallback;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.util.AbcKeyboardHelper;
import com.jallalor.mds.util.AreaKeyboardHelper;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.util.ThirdPanelController;
import com.jallalor.mds.input.watch.AnyFilledWatcher;
import com.jallalor.mds.input.watch.FilledListener;
import com.jallalor.mds.obdwait.FuelTypePopup;
import com.jallalor.mds.obdwait.ItemSelectListener;
import com.jallalor.mds.obdwait.ObdWaitCheckPopup;
import com.jallalor.mds.obdwait.TipPopup;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.util3.HexUtils;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.obdproject.OBDParametersList;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSocket;
import com.jallalor.mds.sdk.obdproject.anche.bean.VehicleData;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.menu.MenuParser;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.util.FileLineReader;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.VehicleGroup;
import com.jallalor.mds.view.NestRadioGroup;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the callback target for several things: the waiting-vehicle popup (VehicleCallback),
 * the fuel popup (ItemSelectListener), the input-completeness watcher (FilledListener) and every
 * clickable view.
 */
public class VehicleInfoFragment extends OBDBaseFragment implements VehicleCallback, ItemSelectListener, FilledListener, View.OnClickListener {

    //键盘
    private AreaKeyboardHelper nameKeyboardHelper;
    private AbcKeyboardHelper letterKeyboardHelper;
    private ThirdPanelController numberKeyboardHelper;
    private KeyboardView areaKeyboard, abcKeyboard, carNumberKeyboard, specialPlateKeyboard;
    private LinearLayout keyboardContainer;

    //车牌与注册输入框
    private EditText vinInput, provinceInput, letterInput, numberInput;
    private NestRadioGroup plateRadioGroup, checkTypeGroup;
    private View rootView; //具体布局
    private RadioButton newCheckRadio, registerRadio, plateYesRadio, plateNoRadio;
    private ImageView yesIcon, noIcon, triangleIcon1, triangleIcon2, triangleIcon3;

    private TextView fuelTypeText, snText, diagnosisVersionText, appVersionText;
    private LinearLayout infoLayout;
    private Button waitCheckButton, nextStepButton;

    private boolean plateNumMode = true;              // 当前是否是车牌号模式（true = 车牌, false = VIN模式）

    /**
     * Also works as a registration flag: it is non-null only while dataReceiver is registered, so
     * onResume and onPause can test it before registering or unregistering.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager = null;
    /**
     * Set only while a vehicle-list request is pending. The broadcast receiver and the timeout
     * handler both clear it, so at most one reply per request reaches handleDataStream.
     */
    private boolean waitingForServer = false;


    /**
     * The menu paths point under StoragePaths.menuDir, and the matching base paths point to the
     * same relative folders under StoragePaths.diagnosisProgramDir; resolvePaths fills all of
     * them.
     */
    private String brandDirPath;
    private String baseBrandDirPath;
    private String modelDirPath;
    private String baseModelDirPath;
    private String loadMenuXmlPath;
    private String diagnosisProgramPath;
    private String baseDiagnosisProgramPath;
    /**
     * Kept in fields so a popup that is still showing can be dismissed before a new one opens, and
     * also when the view is destroyed.
     */
    private ObdWaitCheckPopup vehicleListPopup;
    private FuelTypePopup fuelPopup;
    private TipPopup confirmDialog = null;

    /**
     * 检查车牌号码（省份、字母、数字）是否全部填写完整
     *
     * @return true 全部填写了，false 有任意一项未填写
     */
    private boolean isPlateInfoComplete() {
        // Checks each plate part for zero length only; a part that holds just spaces counts as
        // filled.
        if (TextUtils.isEmpty(provinceInput.getText().toString())) return false;
        if (TextUtils.isEmpty(letterInput.getText().toString())) return false;
        if (TextUtils.isEmpty(numberInput.getText().toString())) return false;
        return true;
    }

    /**
     * 点击“燃油”时弹出燃料选择框，并加入车牌或 VIN 校验
     */
    private void showFuelPopup() {
        // Both modes show the same "perfect license plate information" toast when input is
        // missing, so the user cannot tell from the message which field is empty.
        if (plateNumMode) {
            // 校验车牌号是否填写完整
            if (!isPlateInfoComplete()) {
                ToastUtil.showToastWithDuration(getContext(),
                        getString(R.string.an_che_str_perfect_license_plate_information), Toast.LENGTH_SHORT);
                return;
            }
        } else {
            // 校验 VIN 是否填写
            if (!isVinFilled()) {
                ToastUtil.showToastWithDuration(getContext(),
                        getString(R.string.an_che_str_perfect_license_plate_information), Toast.LENGTH_SHORT);
                return;
            }
        }

        // 都填写了，才弹出燃料选择框
        fuelPopup = new FuelTypePopup(getActivity(), this, false);
        // The popup is anchored to the bottom centre of rootView and reports the chosen fuel back
        // through onItemSelected.
        fuelPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 检查 VIN 字段是否已填写
     */
    private boolean isVinFilled() {
        // The text is not trimmed here, unlike proceedToDiagnosis, so a VIN of only spaces passes
        // this check.
        String vin = vinInput.getText().toString();
        return !TextUtils.isEmpty(vin);
    }
    /**
     * Runs on every mode switch so that cached vehicle data and the fuel from the previous mode do
     * not carry into the new one.
     */
    private void clearVehicleState() {
        // 清理以前的车辆缓存
        OBDParametersList.jbtClear();
        AnCheSingleton.getInstance().setFuel("");
    }

    /**
     * Binds views, sets defaults and listeners, then resolves paths and fills the version and SN
     * labels. It needs rootView to be the inflated layout and the fragment to be attached, because
     * the keyboard helpers and showSoftwareVersion use getActivity().
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView(View rootView) {
        triangleIcon1 = rootView.findViewById(R.id.iv_triangle);
        triangleIcon2 = rootView.findViewById(R.id.iv_triangle2);
        triangleIcon3 = rootView.findViewById(R.id.iv_triangle3);

        // 绑定键盘控件
        areaKeyboard = rootView.findViewById(R.id.area_keyboard);
        abcKeyboard = rootView.findViewById(R.id.abc_keyboard);
        carNumberKeyboard = rootView.findViewById(R.id.car_number_keyboard);
        specialPlateKeyboard = rootView.findViewById(R.id.special_license_plate_keyboard);
        keyboardContainer = rootView.findViewById(R.id.llKeyboardView);

        //绑定单选框
        registerRadio = rootView.findViewById(R.id.RbRegister);
        plateRadioGroup = rootView.findViewById(R.id.rgPlateNum);
        plateYesRadio = rootView.findViewById(R.id.btHavePlateNum);
        plateNoRadio = rootView.findViewById(R.id.btNotHavePlateNum);

        //绑定输入框
        vinInput = rootView.findViewById(R.id.etBrandVIN);
        infoLayout = rootView.findViewById(R.id.llInformation);

        letterInput = rootView.findViewById(R.id.etBrandLetter);
        numberInput = rootView.findViewById(R.id.etBrandNumber);
        provinceInput = rootView.findViewById(R.id.etBrandName);

        waitCheckButton = rootView.findViewById(R.id.btWaitCheck);
        fuelTypeText = rootView.findViewById(R.id.tvFuelType);

        checkTypeGroup = rootView.findViewById(R.id.rgCheckButton);
        RadioButton repeatButton = rootView.findViewById(R.id.rbRepeatCheck);
        newCheckRadio = rootView.findViewById(R.id.rbNewCheck);
        yesIcon = rootView.findViewById(R.id.iv_yes);
        noIcon = rootView.findViewById(R.id.iv_no);

        nextStepButton = rootView.findViewById(R.id.btNextStep);
        nextStepButton.setOnClickListener(this);

        snText = rootView.findViewById(R.id.tvSN);
        appVersionText = rootView.findViewById(R.id.tvAPPVersion);
        diagnosisVersionText = rootView.findViewById(R.id.tvDiagnosisVersion);

        fuelTypeText.setOnClickListener(this);
        keyboardContainer.setOnClickListener(this);
        plateYesRadio.setOnClickListener(this);
        areaKeyboard.setOnClickListener(this);
        abcKeyboard.setOnClickListener(this);
        waitCheckButton.setOnClickListener(this);
        registerRadio.setOnClickListener(this);
        provinceInput.setOnClickListener(this);
        numberInput.setOnClickListener(this);
        letterInput.setOnClickListener(this);
        plateNoRadio.setOnClickListener(this);
        carNumberKeyboard.setOnClickListener(this);
        specialPlateKeyboard.setOnClickListener(this);


        // The defaults are plate mode, initial check, detection model "0" and not a registration.
        // They are written to the singleton directly because setChecked here happens before the
        // group listeners are attached, so those listeners do not fire for it.
        plateYesRadio.setChecked(true);
        plateYesRadio.setEnabled(true);
        newCheckRadio.setChecked(true);
        newCheckRadio.setEnabled(true);
        AnCheSingleton.getInstance().setReTestOrNot(false);
        AnCheSingleton.getInstance().setObdDet("初检");

        triangleIcon1.setVisibility(View.VISIBLE);
        yesIcon.setVisibility(View.VISIBLE);

        AnCheSingleton.getInstance().setDetModel("0");
        AnCheSingleton.getInstance().setRegister(false);


        // 默认车牌模式
        plateNumMode = true;

        // 设置初始检测类型和车辆检测相关参数
        AnCheSingleton.getInstance().setDetModel("0");

        // 绑定地区键盘
        nameKeyboardHelper = new AreaKeyboardHelper(getActivity(), rootView, provinceInput);
        // 绑定英文键盘
        letterKeyboardHelper = new AbcKeyboardHelper(getActivity(), rootView, letterInput);
        // 绑定数字键盘
        numberKeyboardHelper = new ThirdPanelController(getActivity(), rootView, numberInput);

        // 默认都隐藏键盘
        letterKeyboardHelper.setVisibility(View.GONE);
        nameKeyboardHelper.setVisibility(View.GONE);
        numberKeyboardHelper.setVisibility(View.GONE);

        // Only the province and letter parts are restored from shared storage; the number part
        // always starts empty.
        String provinceSaved = sharedFileUtils.getAnCheLicensePlate();
        if (!TextUtils.isEmpty(provinceSaved)) {
            provinceInput.setText(provinceSaved);
            provinceInput.setSelection(provinceSaved.length());
        }
        String letterSaved = sharedFileUtils.getAnCheLicensePlateLetters();
        if (!TextUtils.isEmpty(letterSaved)) {
            letterInput.setText(letterSaved);
            letterInput.setSelection(letterSaved.length());
        }

        // 省份输入框点中时显示地区键盘
        provinceInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                nameKeyboardHelper.setVisibility(View.VISIBLE);
                letterKeyboardHelper.setVisibility(View.GONE);
                numberKeyboardHelper.setVisibility(View.GONE);
            }
        });

        // 字母输入框点中时显示字母键盘
        letterInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                letterKeyboardHelper.setVisibility(View.VISIBLE);
                nameKeyboardHelper.setVisibility(View.GONE);
                numberKeyboardHelper.setVisibility(View.GONE);
            }
        });

        // 数字输入框点中时显示数字键盘
        numberInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                letterKeyboardHelper.setVisibility(View.GONE);
                nameKeyboardHelper.setVisibility(View.GONE);
                numberKeyboardHelper.setVisibility(View.VISIBLE);
            }
        });

        // On ACTION_UP above the top of the keyboard container, all three custom keyboards are
        // hidden. The listener returns true, which consumes every touch that reaches rootView
        // itself.
        rootView.setOnTouchListener((v, event) -> {
            // 获取 keyboardContainer 的 top 值（键盘容器的顶部Y坐标）
            int keyboardTop = rootView.findViewById(R.id.llKeyboardView).getTop();
            // 获取触摸点的Y坐标
            int touchY = (int) event.getY();
            // 手指抬起时才处理
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // 判断触点不在键盘区域
                if (touchY < keyboardTop) {
                    nameKeyboardHelper.setVisibility(View.GONE);
                    letterKeyboardHelper.setVisibility(View.GONE);
                    numberKeyboardHelper.setVisibility(View.GONE);
                }
            }
            return true;
        });

        // The button stays disabled until the AnyFilledWatcher reports through onFilledChanged
        // that all watched fields are filled.
        nextStepButton.setEnabled(false);

        // 绑定输入变化监听器
        bindPlateTextWatchers();

        // 监听车牌号与VIN模式切换
        plateRadioGroup.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(NestRadioGroup group, int checkedId) {
                // Closes both the system soft keyboard and the three custom keyboards before the
                // layout changes, so no keyboard stays open over a field that is about to be
                // hidden.
                CommonUtils.hideKeyboard(getContext(), rootView);
                //每次切换隐藏键盘
                letterKeyboardHelper.setVisibility(View.GONE);
                nameKeyboardHelper.setVisibility(View.GONE);
                numberKeyboardHelper.setVisibility(View.GONE);

                // 判断触发model 0车牌 1VIN 2注册
                if (checkedId == R.id.RbRegister) {            //注册

                    // Registration uses the VIN field, clears the VIN, the number part and the
                    // fuel, then sets detection model "2" with the register flag on.
                    triangleIcon1.setVisibility(View.GONE);
                    triangleIcon2.setVisibility(View.GONE);
                    triangleIcon3.setVisibility(View.VISIBLE);

                    infoLayout.setVisibility(View.GONE);
                    vinInput.setVisibility(View.VISIBLE);
                    vinInput.setText("");
                    numberInput.setText("");
                    fuelTypeText.setText("");

                    plateNumMode = false;  // 切换为VIN输入模式

                    // 重新绑定输入变化监听器
                    bindPlateTextWatchers();

                    clearVehicleState();

                    // 设置当前检测模式为注册模式
                    AnCheSingleton.getInstance().setDetModel("2");
                    AnCheSingleton.getInstance().setRegister(true);

                } else if (checkedId == R.id.btHavePlateNum) {     //车牌

                    // Plate mode clears only the VIN. The number part and the fuel label keep
                    // their text, and the watcher is rebuilt over the plate fields plus the fuel.
                    triangleIcon1.setVisibility(View.VISIBLE);
                    triangleIcon2.setVisibility(View.GONE);
                    triangleIcon3.setVisibility(View.GONE);

                    infoLayout.setVisibility(View.VISIBLE);
                    vinInput.setVisibility(View.GONE);
                    vinInput.setText("");

                    // 切换为车牌号模式
                    plateNumMode = true;

                    // 重新绑定输入变化监听器
                    bindPlateTextWatchers();
                    clearVehicleState();
                    // 设置当前检测模式为车牌模式
                    AnCheSingleton.getInstance().setDetModel("0");
                    AnCheSingleton.getInstance().setRegister(false);

                } else if (checkedId == R.id.btNotHavePlateNum) {   //VIN

                    // VIN mode shows the same fields as registration and clears the same ones, but
                    // sets detection model "1" with the register flag off.
                    triangleIcon1.setVisibility(View.GONE);
                    triangleIcon2.setVisibility(View.VISIBLE);
                    triangleIcon3.setVisibility(View.GONE);

                    infoLayout.setVisibility(View.GONE);
                    vinInput.setVisibility(View.VISIBLE);
                    vinInput.setText("");

                    numberInput.setText("");
                    fuelTypeText.setText("");

                    // 切换为VIN输入模式
                    plateNumMode = false;

                    // 重新绑定输入变化监听器
                    bindPlateTextWatchers();

                    clearVehicleState();

                    // 设置当前检测模式为VIN模式
                    AnCheSingleton.getInstance().setDetModel("1");
                    AnCheSingleton.getInstance().setRegister(false);

                }




            }
        });

        // 监听检测类型变化（初检 / 复检）
        checkTypeGroup.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(NestRadioGroup group, int checkedId) {

                // The choice is mirrored to the singleton twice, as a boolean retest flag and as
                // the "初检"/"复检" label, and the two icons show which one is active.
                if (checkedId == R.id.rbNewCheck) {        //初检
                    AnCheSingleton.getInstance().setReTestOrNot(false);
                    AnCheSingleton.getInstance().setObdDet("初检");
                    yesIcon.setVisibility(View.VISIBLE);
                    noIcon.setVisibility(View.GONE);

                } else if (checkedId == R.id.rbRepeatCheck) {   //复检
                    AnCheSingleton.getInstance().setReTestOrNot(true);
                    AnCheSingleton.getInstance().setObdDet("复检");
                    yesIcon.setVisibility(View.GONE);
                    noIcon.setVisibility(View.VISIBLE);

                }
            }
        });

        // 解析菜单文件结构，找到关键路径
        resolvePaths();

        // resolvePaths must run before showHardwareVersion, because the hardware version file is
        // found under diagnosisProgramPath.
        showSoftwareVersion();
        showHardwareVersion();
        showVciSn();

    }

    /**
     * Loads StrTable.txt from the directory as the caption table, then parses that directory's
     * Menu.xml into groups whose paths are relative to it.
     */
    private List<VehicleGroup> loadVehicleGroups(String currentPath) {
        Map description = StrTableUtils.loadStrTable(currentPath, "StrTable.txt", false);
        MenuParser parser = new MenuParser(description);
        return parser.parseFileWithType(currentPath + File.separator + "Menu.xml");
    }

    /**
     * In plate mode the plate is the three parts joined without a separator and without trimming;
     * in VIN mode it is the trimmed VIN. For example, parts "X", "Y" and "123" give "XY123".
     */
    private void proceedToDiagnosis() {
        String license;
        if (plateNumMode) {
            license = provinceInput.getText().toString() + letterInput.getText().toString() + numberInput.getText().toString();
        } else {
            license = vinInput.getText().toString().trim();
        }

        // 更新缓存和全局单例
        AnCheSingleton.getInstance().setPlateNum(license);
        OBDParametersList.getVehicleData().setPlateNum(license);


        // Posts an android.os.Message with what = 102 on the default EventBus; whoever subscribes
        // to that bus decides what it does.
        Message msg = new Message();
        msg.what = 102;
        EventBus.getDefault().post(msg);

        // ObdSelectFragment receives the three paths that resolvePaths found; the two
        // China-specific ones are null if no "China" group was found.
        Bundle bundle = new Bundle();
        bundle.putString("LoadMenuXmlPath", loadMenuXmlPath);
        bundle.putString("DiagnosisProgramPath", diagnosisProgramPath);
        bundle.putString("BaseDiagnosisProgramPath", baseDiagnosisProgramPath);

        addFragment(newFragment(ObdSelectFragment.class, bundle), true);
    }

    /**
     * Walks three menu levels. It takes the first group at level one, the first group at level
     * two, and at level three the group whose English caption is "China" (case-insensitive). An
     * empty list at level one or two makes get(0) throw.
     */
    private void resolvePaths() {
        // 定位菜单目录，首次仅使用一级目录第一项
        List<VehicleGroup> vehicleGroup = loadVehicleGroups(StoragePaths.menuDir);

        // 构建菜单目录路径
        brandDirPath = StoragePaths.menuDir + vehicleGroup.get(0).getPath() + File.separator;
        // Each menu path is mirrored under the diagnosis program root, so both trees must share
        // the same folder names.
        baseBrandDirPath = StoragePaths.diagnosisProgramDir + vehicleGroup.get(0).getPath() + File.separator;

        // 获取二级菜单，默认选中第一项
        vehicleGroup = loadVehicleGroups(brandDirPath);
        modelDirPath = brandDirPath + vehicleGroup.get(0).getPath() + File.separator;
        baseModelDirPath = baseBrandDirPath + vehicleGroup.get(0).getPath() + File.separator;

        // 默认标题
        AppConfig.defaultTitle = vehicleGroup.get(0).getCaptionStr().getStrChinese();

        // 设置基础的 BaseDiagnosisProgramPath
        baseDiagnosisProgramPath = baseModelDirPath;

        // 寻找三级菜单路径
        List<VehicleGroup> vehicleGroups = loadVehicleGroups(modelDirPath);
        // If several groups match, the last one wins. If none match, loadMenuXmlPath and
        // diagnosisProgramPath stay null.
        for (VehicleGroup group : vehicleGroups) {
            if ("China".equalsIgnoreCase(group.getCaptionStr().getStrEnglish())) {
                loadMenuXmlPath = modelDirPath + group.getPath() + File.separator;
                diagnosisProgramPath = baseModelDirPath + group.getPath() + File.separator;
            }
        }
    }

    /**
     * 绑定各个输入控件的 TextWatcher，以监听是否填充完毕并刷新按钮状态
     */
    private void bindPlateTextWatchers() {
        // Each call makes a new AnyFilledWatcher that watches only the current mode's fields plus
        // the fuel label. The views list is filled after the watcher is built, so the watcher
        // checks every field added here.
        List<TextView> views = new ArrayList<>();
        AnyFilledWatcher anyFilledWatcher = new AnyFilledWatcher(VehicleInfoFragment.this, views);
        if (plateNumMode) {
            // 车牌号模式下，添加 字母、省份、数字 输入框
            views.add(letterInput);
            views.add(provinceInput);
            views.add(numberInput);
            letterInput.addTextChangedListener(anyFilledWatcher);
            provinceInput.addTextChangedListener(anyFilledWatcher);
            numberInput.addTextChangedListener(anyFilledWatcher);
        } else {
            // VIN模式下，添加 VIN 输入框
            views.add(vinInput);
            vinInput.addTextChangedListener(anyFilledWatcher);
        }
        // 无论哪种模式，都要监听燃料类型文本是否填充
        views.add(fuelTypeText);
        fuelTypeText.addTextChangedListener(anyFilledWatcher);
    }


    /**
     * If the package lookup fails, the version is an empty string; the label and the singleton are
     * updated either way.
     */
    private void showSoftwareVersion() {
        String appVersion = "";
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            appVersion = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersionText.setText(appVersion);
        AnCheSingleton.getInstance().setSoftVersion(appVersion);
    }

    /**
     * Splits a plate by character position. The first character is the province, the second is the
     * letter, and the trimmed rest is the number, cut to 7 characters. Plates shorter than 3
     * characters are ignored.
     */
    private void splitPlateNum(String licens) {
        if (licens.length() < 3) {
            return;
        }
        String province = licens.substring(0, 1);
        provinceInput.setText(province);// 省份简称，例如 “京”
        provinceInput.setSelection(province.length());
        String letter = licens.substring(1, 2);
        letterInput.setText(letter);  // 省份后的字母，例如 “A”
        letterInput.setSelection(letter.length());
        String numberList = licens.substring(2);  // 剩余部分作为数字（例如 “12345”）
        numberList = numberList.trim();
        // For example, "XY12345678" gives province "X", letter "Y" and remainder "12345678" (8
        // characters), which is cut to "1234567".
        if (numberList.length() <= 7) {
            numberInput.setText(numberList);
            numberInput.setSelection(numberList.length());
        } else {
            // 取前7位（如果多于7位）
            String publicNum = numberList.substring(0, 7);
            numberInput.setText(publicNum);
            numberInput.setSelection(publicNum.length());
        }
    }

    /*****
     * 获取VCI的sn号
     */
    public void showVciSn() {
        // Reads the saved VCI list as JSON and lets VciDeviceHelper choose one device. Its SN goes
        // to the label and the singleton only when it is non-null; with nothing saved, nothing
        // changes.
        String vcis = sharedFileUtils.getUserVci();
        if (!TextUtils.isEmpty(vcis)) {
            ArrayList daviceList = GsonUtils.fromJson(vcis, new TypeToken<List<VciDevice>>() {
            }.getType());
            VciDevice device = VciDeviceHelper.selectDevice(daviceList);
            if (device.getVcisn() != null) {
                AnCheSingleton.getInstance().setVciSn(device.getVcisn());
                snText.setText(device.getVcisn());
            }
        }
    }


    /**
     * 当燃料弹窗点击某项后回调
     */
    @Override
    public void onItemSelected(String fuelType, String code) {
        // Setting the fuel text fires the text watchers, so a chosen fuel can enable the next-step
        // button once the identity fields are filled.
        fuelPopup.dismiss();
        fuelTypeText.setText(fuelType);
        AnCheSingleton.getInstance().setFuel(fuelType);
        letterKeyboardHelper.setVisibility(View.GONE);
        nameKeyboardHelper.setVisibility(View.GONE);
        numberKeyboardHelper.setVisibility(View.GONE);
    }

    /***
     * 监听输入框的文本变化
     *
     */
    @Override
    public void onFilledChanged(boolean allFilled) {
        // The button's enabled state follows the watcher's report on each text change in any
        // watched field.
        if (allFilled) {
            nextStepButton.setEnabled(true);
        } else {
            nextStepButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        // ClickFilter decides whether this click is handled; any result other than 1 drops it,
        // including for the keyboards and radios registered below.
        int error = ClickFilter.check(getActivity(), 1000);
        // 只有返回 1 时才处理点击
        if (error != 1) {
            return;
        }
        switch (view.getId()) {
            case R.id.etBrandName:       //省份简称
                nameKeyboardHelper.setVisibility(View.VISIBLE);
                letterKeyboardHelper.setVisibility(View.GONE);
                numberKeyboardHelper.setVisibility(View.GONE);

                break;
            case R.id.etBrandLetter:     //车牌字母
                letterKeyboardHelper.setVisibility(View.VISIBLE);
                nameKeyboardHelper.setVisibility(View.GONE);
                numberKeyboardHelper.setVisibility(View.GONE);

                break;
            case R.id.etBrandNumber:     //车牌数字
                letterKeyboardHelper.setVisibility(View.GONE);
                nameKeyboardHelper.setVisibility(View.GONE);
                numberKeyboardHelper.setVisibility(View.VISIBLE);
                break;
            case R.id.tvFuelType:      // 燃料
                showFuelPopup();
                break;
            case R.id.btNextStep:    //下一步
                // The user must confirm the fault-indicator visual check first; the actual step
                // happens in confirmListener.
                confirmDialog = new TipPopup(getActivity(), "提示",
                        "请确认车辆故障指示器检查（目测法）是否通过？\n" +
                                "1、车辆通电：排放故障指示器是否点亮\n" +
                                "2、启动车辆：排放故障指示器是否熄灭", confirmListener);
                // 在指定视图的中央显示弹窗
                View targetView = getView();
                confirmDialog.showAtLocation(targetView, Gravity.CENTER, 0, 0);
                break;

            // The request is sent only when the socket reports ANCHE_SOCKET_CONNECTED. The loading
            // dialog, an 8000 ms timeout message with what = 1, and the waiting flag are all set
            // before the request goes out.
            case R.id.btWaitCheck: //等待检测
                // 取消键盘显示
                letterKeyboardHelper.setVisibility(View.GONE);
                nameKeyboardHelper.setVisibility(View.GONE);
                numberKeyboardHelper.setVisibility(View.GONE);
                // 判断 Socket 是否连接成功
                if (AnCheSocket.getInstance().getConnectState() != AnCheSocket.ANCHE_SOCKET_CONNECTED) {
                    ToastUtil.showToastWithDuration(getActivity(), getString(R.string.an_che_str_not_connect_server), Toast.LENGTH_SHORT);
                    return;
                }
                // 请求服务器车辆数据
                LoadingDialog.show(getActivity(), getString(R.string.an_che_str_wait_server_response), false, false, null);
                timeoutHandler.sendEmptyMessageDelayed(1, 8000);
                waitingForServer = true;
                // 请求服务器推送的车辆数据
                AnCheSocket.getInstance().requestVehicleDatas();
                break;
            // Radio buttons, keyboard views and the keyboard container reach this branch; mode and
            // check-type changes are handled by the radio group listeners instead.
            default:
                return;
        }
    }


    /**
     * 点击下一步确认后，执行进入诊断流程
     */
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        // The popup is dismissed for any button; diagnosis starts only when the view clicked is
        // btYes.
        @Override
        public void onClick(View view) {
            confirmDialog.dismiss();
            if (view.getId() == R.id.btYes) {
                proceedToDiagnosis();
            }
        }
    };

    //广播接收器
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Any received broadcast ends the wait on screen by closing the dialog and cancelling
            // the timeout before the action is checked.
            LoadingDialog.dismiss();
            timeoutHandler.removeMessages(1);
            if (intent.getAction().equals("DATA_STREAM_REQUEST")) {
                byte[] data = intent.getByteArrayExtra("data");
                // A reply that arrives after the timeout, or a second reply to the same request,
                // is dropped because the flag is already false.
                if (waitingForServer) {
                    waitingForServer = false;
                    handleDataStream(data);
                }
            }
        }
    };

    /**
     * This Handler is built with no explicit Looper during field initialisation, so it uses the
     * Looper of the thread that creates the fragment. Message 1 is the server timeout.
     */
    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.dismiss();
            if (msg.what == 1) {
                ToastUtil.showToastWithDuration(getActivity(), getString(R.string.an_che_str_server_no_response_please_connect), Toast.LENGTH_SHORT);
                waitingForServer = false;
            }
        }
    };

    /**
     * Handles only packets whose first byte is 0x07; any other packet is ignored without a
     * message.
     */
    private void handleDataStream(byte[] data) {
        List<VehicleData> list;
        if (data[0] == 0x07) {
            byte[] ls = new byte[4];
            // The two bytes after the type byte are copied into the low half of a 4-byte buffer,
            // with the high half zero, so bytesToInt can read them as an int length.
            System.arraycopy(data, 1, ls, 2, 2);
            int len = HexUtils.bytesToInt(ls, 0);
            // The payload starts at index 3 and is len - 4 bytes long. For example, len 50 takes
            // 46 bytes, from index 3 through 48.
            byte[] vehicleByte = HexUtils.subBytes(data, 3, len - 1 - 2 - 1);
            String str = HexUtils.bytesToString(vehicleByte);
            try {
                list = GsonUtils.fromJson(str.trim(), new TypeToken<List<VehicleData>>() {
                }.getType());
            } catch (Exception e) {
                e.fillInStackTrace();
                list = null;
            }
            if (list == null) {
                ToastUtil.showToastWithDuration(
                        getActivity(),
                        getString(R.string.an_che_str_data_receive_errors),
                        Toast.LENGTH_SHORT
                );
                return;
            }
            // Replaces any open vehicle list so that only one popup is shown; the user's pick
            // returns through onVehicleSelected.
            if (null != vehicleListPopup && vehicleListPopup.isShowing()) {
                vehicleListPopup.dismiss();
            }
            vehicleListPopup = new ObdWaitCheckPopup(getActivity(), list, this);
            vehicleListPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        }
    }


    /**
     * 用户在等待检测弹窗中选择了某一项车辆后回调
     */
    @Override
    public void onVehicleSelected(VehicleData vehicle, String oilType, String protocolType) {
        // In VIN mode the vehicle's plate number string is placed in the VIN field as it is.
        // Setting the fuel text fires the watchers, which can enable the next step.
        vehicleListPopup.dismiss();
        OBDParametersList.setVehicleData(vehicle);
        String plate = vehicle.getPlateNum();
        if (plateNumMode) {
            splitPlateNum(plate);
        } else {
            vinInput.setText(plate);
        }
        AnCheSingleton.getInstance().setProtocol(protocolType);
        AnCheSingleton.getInstance().setFuel(oilType);
        fuelTypeText.setText(oilType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_obd_infor_layout;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class builds the view from getLayoutId(); rootView must be stored before
        // initView, because the popups and the touch listener use it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending timeout so its handler cannot show a toast or touch the dialog after
        // the view is gone.
        if (timeoutHandler.hasMessages(1)) {
            timeoutHandler.removeMessages(1);
            LoadingDialog.dismiss();
        }
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(dataReceiver);
            broadcastManager = null;
        }
        if (null != vehicleListPopup && vehicleListPopup.isShowing()) {
            vehicleListPopup.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here and re-registering in onResume means replies are only received while
        // the fragment is resumed; one that arrives while it is paused is lost.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(dataReceiver);
            broadcastManager = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check stops a second registration when onResume runs without a matching
        // onPause.
        if (broadcastManager == null) {
            registerBroadcast();
        }
    }

    public void showHardwareVersion() {
        String hardWareMode = "";
        // If diagnosisProgramPath is null, string concatenation turns it into "null", and the
        // built path then begins with that text.
        File hm_file = new File(diagnosisProgramPath + "ANCHE" + File.separator + "Car_Type_Num.txt");
        if (hm_file.exists()) {
            List<String> list = FileLineReader.readLinesAsCsv(hm_file);
            String lineOfStr = list.get(0);
            String[] csv = lineOfStr.split(",");
            // Takes the third comma-separated field of the first line; for example, "a,b,c" gives
            // "c". A line with fewer than three fields, or an empty file, throws; a missing file
            // leaves the version empty.
            hardWareMode = csv[2];
        }
        diagnosisVersionText.setText(hardWareMode);
        AnCheSingleton.getInstance().setHardVersion(hardWareMode);
    }

    /**
     * Listens only for "DATA_STREAM_REQUEST" on the activity's LocalBroadcastManager, and stores
     * the manager so the null checks can tell whether it is registered.
     */
    public void registerBroadcast() {
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity());
        IntentFilter updateIF = new IntentFilter();
        updateIF.addAction("DATA_STREAM_REQUEST");
        broadcastManager.registerReceiver(dataReceiver, updateIF);
    }

}
