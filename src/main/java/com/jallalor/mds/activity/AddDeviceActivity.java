/*
 * Binds a diagnostic interface device to the user's account from a typed or scanned serial number,
 * then saves it locally and, for restricted devices, offers a paid upgrade. The relate button
 * sends a bind request, and its result arrives in bindDevice. That callback stores the device and
 * its restriction record in mSharedFileUtils, reconnects Bluetooth if the device is marked
 * default, and starts the status and vehicle-auth requests. setProgressVisible then closes the
 * page or opens the buy dialog, depending on imposeType. The purchase runs through
 * showValueAddedInfo, placeOrder, onPlaceOrder, a payment, and then verifyPayResult, carrying
 * orderNumber and vciSn between these callbacks.
 */
package com.jallalor.mds.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.dialog2.BuyDialog;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.dialog2.WaitDialog;
import com.jallalor.mds.dialog.AgreeMentActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.pay.PayResultListener;
import com.jallalor.mds.pay.PayThread;
import com.jallalor.mds.sdk.contract.ProgressView;
import com.jallalor.mds.sdk.account.VehicleAuthPresenter;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.util2.BluetoothUtils;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.vci.request.StatusRequest;
import com.jallalor.mds.sdk.vci.request.VciBindApi;
import com.jallalor.mds.sdk.vci.request.VciBindRequest;
import com.jallalor.mds.sdk.device.view.BindDeviceView;
import com.jallalor.mds.sdk.httpbean.BindDeviceBean;
import com.jallalor.mds.sdk.httpbean.DeviceBean;
import com.jallalor.mds.sdk.httpbean.DeviceRestrictTypeBean;
import com.jallalor.mds.sdk.httpbean.GetValueAddedInfoBean;
import com.jallalor.mds.sdk.httpbean.PlaceOrderBean;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.httpbean.WeChatAppPayRequestBean;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.permission.PermissionCallback;
import com.jallalor.mds.sdk.permission.PermissionRequester;
import com.jallalor.mds.sdk.permission.PermissionUtils;
import com.jallalor.mds.sdk.valueadded.PlaceOrderPresenter;
import com.jallalor.mds.sdk.valueadded.PlaceOrderView;
import com.jallalor.mds.sdk.valueadded.ValueAddedInfoApi;
import com.jallalor.mds.sdk.valueadded.ValueAddedInfoPresenter;
import com.jallalor.mds.sdk.valueadded.ValueAddedInfoView;
import com.jallalor.mds.sdk.valueadded.VerifyPayPresenter;
import com.jallalor.mds.sdk.valueadded.VerifyPayView;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.input.watch.AllFilledWatcher;
import com.jallalor.mds.input.watch.FillStateListener;
import com.jallalor.mds.view.PayWayPopup;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备页面
 */

public class AddDeviceActivity extends ActivityBase implements View.OnClickListener, FillStateListener,
        BindDeviceView, ProgressView, PermissionCallback, ValueAddedInfoView, PlaceOrderView, PayResultListener, VerifyPayView {

    private TextView findVciText;
    private CheckBox defaultCheckBox;
    private EditText snInput;
    private EditText checkCodeInput;
    private Button relateButton;
    /**
     * Serial number returned by the bind response. It is null until bindDevice runs, and it is
     * written into both saved lists and sent with every order.
     */
    private String vciSn;
    private String defaultFlag;
    private VciBindApi relatePresenter;
    private VehicleAuthPresenter bindPresenter;
    private StatusRequest devicePresenter;
    private BluetoothConnector bluetoothManager;
    private Bundle resultExtras;
    /**
     * HTML text from the bind response, rendered in the buy dialog's web view.
     */
    private String hint;
    /**
     * Restriction type from the bind response. Any value above 0 makes setProgressVisible show the
     * buy dialog; 0 or below closes the page.
     */
    private int imposeType;

    private ValueAddedInfoApi buyPresenter;
    private VerifyPayPresenter orderPresenter;
    /**
     * Order number from the value-added info response. It stays null until showValueAddedInfo runs
     * and is reused both for placing the order and for verifying the payment.
     */
    private String orderNumber = null;
    /** 微信、支付宝等支付popupwindow */
    private PayWayPopup buyPopup;
    private PlaceOrderPresenter payPresenter;
    private BuyDialog buyDialog = null;

    /** 微信工具 */
    private IWXAPI wxApi;

    /**
     * 微信、支付宝等支付popupwindow事件监听
     */
    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both pay buttons place the same order and differ only in the pay type string: "0"
            // for the WeChat button and "1" for the other. onPlaceOrder switches on the same two
            // values from the response.
            int id = v.getId();
            if (id == R.id.btWxPay) {
                payPresenter.placeOrder(AppConfig.apiBaseUrl, "0180251",
                        mSharedFileUtils.getUserCode(), orderNumber, "0", vciSn);
            } else if (id == R.id.btAliPay) {
                payPresenter.placeOrder(AppConfig.apiBaseUrl, "0180251",
                        mSharedFileUtils.getUserCode(), orderNumber, "1", vciSn);
            } else if (id == R.id.ivShutDown) {
                // The close icon does not quit at once; it asks first, and only the confirm button
                // ends the page.
                showQuitDialog(getString(R.string.trial_version_msg_quit),
                        getString(R.string.confirm), getString(R.string.cancle));
            }
        }
    };

    /**
     * 显示购买弹框
     */
    private void showBuyDialog() {

        // Only shown when the bound device has imposeType above 0, so hint is already set by
        // bindDevice.
        View view = View.inflate(getActivity(), R.layout.alert_buy_listview, null);

        WebView wvShow = (WebView) view.findViewById(R.id.webViewBuyInfo);
        TextView textView = (TextView) view.findViewById(R.id.tvMessage);
        wvShow.loadData(hint, "text/html;charset=UTF-8", null);
        textView.setText(getString(R.string.trial_version_msg_tip3));

        BuyDialog.Builder receiptkBuilder = new BuyDialog.Builder(getActivity());
        receiptkBuilder.setTitle(getActivity().getResources().getString(R.string.str_alert_info_caption));
        receiptkBuilder.setCustomView(view);
        receiptkBuilder.setPositiveButton(getString(R.string.str_tip_buy_formal),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Fetches purchase details; the response comes back in showValueAddedInfo,
                        // which opens the pay-way popup.
                        buyPresenter.getValueAddedInfo(AppConfig.apiBaseUrl, mSharedFileUtils.getUserCode(),
                                "5", "0", "0", "0", "5");
                        dialog.dismiss();
                    }
                });
        receiptkBuilder.setNegativeButton(getString(R.string.trial_version_msg_experience),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the purchase still leaves the page with the device bound,
                        // because bindDevice saved it before this dialog appeared.
                        dialog.dismiss();
                        finish();
                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    }
                });
        receiptkBuilder.setShutdownListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        buyDialog = receiptkBuilder.create();
        buyDialog.setOwnerActivity(getActivity());
        // With cancel and outside taps disabled, the only ways out are the buy, try and close
        // buttons.
        buyDialog.setCancelable(false);
        buyDialog.setCanceledOnTouchOutside(false);
        buyDialog.show();
    }

    @Override
    public void showValueAddedInfo(GetValueAddedInfoBean.DataBean dataBean) {
        String str = dataBean.getBuyTitle();
        // Must be saved here, since both placeOrder and the later verification read this field
        // rather than the bean.
        orderNumber = dataBean.getOrderNumber();
        int iPrice = dataBean.getPrice();

        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(getLayoutId(), null);

        buyPopup = new PayWayPopup(getActivity(), payClickListener, str, iPrice);
        // Anchors the popup at the bottom centre of the screen, using a freshly inflated copy of
        // the page layout as the anchor view.
        buyPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onPaySuccess() {
        // Invoked through the PayResultListener that onPlaceOrder hands to PayThread. The server's
        // answer arrives in onVerifyFinished, which closes the page.
        orderPresenter.verifyPayResult(AppConfig.apiBaseUrl, mSharedFileUtils.getUserCode(),
                orderNumber);
    }

    /**
     * 支付宝支付
     */
    private PayThread aliPayTask;

    /** 显示退出对话框 */
    private QuestionDialog quitDialog = null;

    /**
     * Confirming dismisses the pay popup before finishing, so buyPopup must already exist; it
     * does, because this dialog is opened only from that popup's close icon. Cancel leaves the
     * popup open.
     */
    public void showQuitDialog(String msg, String okText, String cancleText) {
        QuestionDialog.Builder receiptkBuilder = new QuestionDialog.Builder(getActivity());
        receiptkBuilder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        receiptkBuilder.setMessage(msg);
        receiptkBuilder.setPositiveButton(okText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                buyPopup.dismiss();
                finish();
                dialog.dismiss();
            }
        });
        receiptkBuilder.setNegativeButton(cancleText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        quitDialog = receiptkBuilder.create();

        quitDialog.setOwnerActivity(getActivity());
        quitDialog.setCancelable(false);
        quitDialog.setCanceledOnTouchOutside(false);
        quitDialog.show();
    }

    /** 微信支付广播 */
    private class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the result broadcast that registerResultReceiver subscribes to before a
            // WeChat request is sent.
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                }
            }

            // A missing "Code" extra yields 10, which matches no case, so no toast is shown but
            // the page still finishes below.
            int wxpayResultFlag = intent.getIntExtra("Code", 10);

            switch (wxpayResultFlag) {
                // Code 0 means success: it toasts and asks the server to confirm orderNumber, just
                // as onPaySuccess does for the other pay type.
                case 0: {
                    ToastUtil.showToastWithDuration(getActivity(), getString(R.string.weixin_success),
                            Toast.LENGTH_SHORT);
                    // 微信支付成功查询订单
                    orderPresenter.verifyPayResult(AppConfig.apiBaseUrl, mSharedFileUtils.getUserCode(),
                            orderNumber);

                    break;
                }
                case -1:
                case -2: {
                    ToastUtil.showToastWithDuration(getActivity(), getString(R.string.weixin_failue),
                            Toast.LENGTH_SHORT);
                    break;
                }
            }

            // Runs for every code, success, failure or unknown, so any pay result broadcast ends
            // the page.
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    private PayResultReceiver resultReceiver;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_device;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListener() {

        relateButton.setOnClickListener(this);
        findVciText.setOnClickListener(this);
        // Only the serial field is watched, so the relate button enables on the serial alone; the
        // check code field is not required.
        List<EditText> list = new ArrayList<>();
        list.add(snInput);
        AllFilledWatcher watcher = new AllFilledWatcher(this, list, null);
        snInput.addTextChangedListener(watcher);

        snInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final EditText et = snInput;
                // Index 2 of getCompoundDrawables is the right-hand drawable. With no icon it
                // returns false, leaving normal touch handling alone.
                Drawable drawableRight = et.getCompoundDrawables()[2];
                if (drawableRight == null) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Hit test for the right-hand icon. For example, with width 600, right padding
                    // 20 and a 48-pixel icon, a release at x above 532 counts as a tap on the
                    // icon.
                    if (event.getX() > et.getWidth() - et.getPaddingRight()
                            - drawableRight.getIntrinsicWidth()) {
                        // 点击右侧图标扫码
                        if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.CAMERA))
                            startScan();
                        else
                            mPermissionHelper.requestPermissions();
                    }
                }
                // Always returns false so the EditText still handles the touch itself and gets
                // focus and the cursor.
                return false;
            }
        });

        defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonview, boolean isChecked) {

                // While a Bluetooth device is connected the box is forced back to unchecked, so
                // the default device cannot change during a connection.
                if (bluetoothManager.isConnected()) {
                    defaultCheckBox.setChecked(false);
                    ToastUtil.showToastWithDuration(context, getResources().getString(R.string.str_bluetooth_change_vci), Toast.LENGTH_SHORT);
                } else if (isChecked) {
                    defaultFlag = "1";
                } else {
                    defaultFlag = "0";
                }
            }
        });
    }

    @Override
    public void onFillStateChanged(boolean showAttention, boolean allFilled) {

        // Only showAttention decides the button state; allFilled is not read.
        if (showAttention) {
            relateButton.setEnabled(true);
        } else {
            relateButton.setEnabled(false);
        }
    }


    @Override
    public int getPermissionsRequestCode() {
        // Request code that PermissionRequester uses for the camera request; its outcome comes
        // back in requestPermissionsSuccess or requestPermissionsFail.
        return 10003;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.CAMERA};
    }

    private void initView() {

        snInput = (EditText) findViewById(R.id.etSN);
        checkCodeInput = (EditText) findViewById(R.id.etCheck);
        defaultCheckBox = (CheckBox) findViewById(R.id.cbaddDeviceDefault);
        relateButton = (Button) findViewById(R.id.btRelate);
        findVciText = (TextView) findViewById(R.id.tvFindVci);
        // The find-device link is hidden only when the table language is exactly "en_US".
        if (StrTableUtils.language.equals("en_US")) {
            findVciText.setVisibility(View.GONE);
        } else {
            findVciText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only the scanner started by startScan (request code 100) when it returns result
        // code 207.
        if (requestCode == 100
                && resultCode == 207) {
            resultExtras = data.getExtras();
            String str = resultExtras.getString("result");
            if (str != null) {
                // A scanned code must be exactly 12 characters. For example, an 11-character code
                // shows a toast and leaves the field unchanged.
                if (str.length() != 12) {
                    ToastUtil.showToastWithDuration(getActivity(), getResources().getString(R.string.toast_sacn_SN), Toast.LENGTH_SHORT);
                } else {

                    snInput.setText(str);
                    // Moves the cursor to the end of the inserted serial.
                    snInput.setSelection(str.length());
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be looked up before setListener attaches listeners to them.
        initView();
        setListener();
        // Starts disabled until the fill watcher reports the serial field as filled.
        relateButton.setEnabled(false);

        relatePresenter = new VciBindRequest(this);

        bluetoothManager = BluetoothConnector.getInstance();

        bindPresenter = new VehicleAuthPresenter(this);
        devicePresenter = new StatusRequest(this);

        buyPresenter = new ValueAddedInfoPresenter(this);
        orderPresenter = new VerifyPayPresenter(this);
        payPresenter = new PlaceOrderPresenter(this);

        // Created here so the scan icon's touch handler can request the camera permission.
        mPermissionHelper = new PermissionRequester(this, this);

        mTitleBar.setTitleText(getString(R.string.title_relate_new_device));
        mTitleBar.setLeftIcon(R.drawable.back);
        mLead.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btRelate) {
            // A network type of 0 is treated as offline. Otherwise the bind request goes to the v2
            // base URL, and its result arrives in bindDevice.
            if (CommonUtils.getNetworkType(context) != 0) {
                relatePresenter.bindDevice(AppConfig.apiV2BaseUrl, "0180251",
                        mSharedFileUtils.getUserCode(), "0");
            } else {
                ToastUtil.showToastWithDuration(context, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
            }
        } else if (id == R.id.tvFindVci) {
            openAgreement();

        }
    }

    @Override
    public int getBindState() {
        // Returns 0 only when the default box is unchecked and the user already has stored
        // devices; otherwise it returns 1. For example, a user whose stored list is "[]" gets 1
        // even with the box unchecked.
        if (!defaultCheckBox.isChecked()
                && !mSharedFileUtils.getUserVci().equals("[]")
                && !mSharedFileUtils.getUserVci().equals("")) {
            return 0;
        }
        return 1;
    }

    @Override
    public void bindDevice(BindDeviceBean bean) {

        DeviceBean data = bean.getData();

        imposeType = data.getImposeType();
        int surplusAuthTime = data.getSurplusTime();
        hint = data.getHint();

        // Set before the two save calls, because both write vciSn into their records.
        vciSn = data.getVcisn();

        // Runs before the default-device block, whose helper reads the device from
        // mSharedFileUtils, so the just-bound device is already stored.
        saveVciDevice(data);//保存VCI设备信息
        saveRestrictType(data);//保存设备限制类型信息

        if (data.getIsDefault() == 1) {
            BluetoothConnector connector = BluetoothConnector.getInstance();
            VciDevice vciDevice = VciDeviceHelper.getVciDevice(mSharedFileUtils);
            connector.init(getActivity());
            connector.setDeviceAddress(BluetoothUtils.formatAddress(vciDevice.getBluetoothadd()));
            connector.setPinCode(vciDevice.getPairingpwd());
            connector.setSerialNumber(vciDevice.getVcisn());

            // The reconnect is scheduled only if no connection attempt is already in progress, so
            // a connection already under way is left alone.
            if (!connector.isConnecting()) {
                connector.setDisconnected(true);
                connector.scheduleReconnect();
            }
        }
        devicePresenter.requestStatus(AppConfig.apiBaseUrl);

        if (bindPresenter == null)
            bindPresenter = new VehicleAuthPresenter(this);
        // Sends the serial exactly as typed in the field, the same text getVin returns.
        bindPresenter.requestAuthor(AppConfig.imsClientNewUrl, "0180251", AppConfig.vehicleAuthServiceNo, snInput.getText().toString());
    }

    @Override
    public void onBindFinished() {
        // Called when binding could not complete; it shows the notice that this device cannot be
        // added.
        showCantAddDialog();
    }


    private void saveVciDevice(DeviceBean bean) {

        VciDevice device = new VciDevice();
        List<VciDevice> devicelist;

        String vciList = mSharedFileUtils.getUserVci();

        // An empty string and "[]" both mean no stored devices, and either starts a fresh list.
        if (!TextUtils.isEmpty(vciList) && !vciList.equals("[]")) {
            //转换
            devicelist = GsonUtils.fromJson(vciList, new TypeToken<List<VciDevice>>() {
            }.getType());

            // When the new device is default, every stored default flag is cleared. For example,
            // stored flags [1,0] become [0,0], and the appended entry then holds the only 1.
            if (bean.getIsDefault() == 1) {
                for (int i = 0; i < devicelist.size(); i++) {
                    if (devicelist.get(i).getIsdefault() == 1)
                        devicelist.get(i).setIsdefault(0);
                }
            }

        } else {
            devicelist = new ArrayList<>();
        }

        device.setBluetoothadd(bean.getBlueToothAddress());
        device.setIsdefault(bean.getIsDefault());
        device.setPairingpwd(bean.getPairingPwd());
        device.setVcisn(vciSn);

        // Appends without any duplicate check, so binding the same serial twice stores two
        // entries.
        devicelist.add(device); //列表添加

        // The stored count always equals the list length after the append; for example, two stored
        // devices plus this one saves 3.
        mSharedFileUtils.setVciCount(devicelist.size());

        String jsonList = GsonUtils.toJsonStr(devicelist);
        mSharedFileUtils.setUserVci(jsonList);
    }

    /**
     * 保存设备限制类型信息
     */
    private void saveRestrictType(DeviceBean bean) {
        DeviceRestrictTypeBean restrictType = new DeviceRestrictTypeBean();
        List<DeviceRestrictTypeBean> typeList;

        String restrictList = mSharedFileUtils.getVciImpose();

        // Same empty-or-"[]" rule as the device list. Records are appended with no duplicate check
        // or default handling.
        if (!TextUtils.isEmpty(restrictList) && !restrictList.equals("[]")) {
            //转换
            typeList = GsonUtils.fromJson(restrictList, new TypeToken<List<DeviceRestrictTypeBean>>() {
            }.getType());
        } else {
            typeList = new ArrayList<>();
        }
        restrictType.setVcisn(vciSn);
        restrictType.setHint(bean.getHint());
        restrictType.setImposeName(bean.getImposeName());
        restrictType.setImposeType(bean.getImposeType());
        restrictType.setSurplusTime(bean.getSurplusTime());
        restrictType.setImposeFunctions(bean.getImposeFunctions());

        typeList.add(restrictType);

        mSharedFileUtils.setVciImpose(GsonUtils.toJsonStr(typeList));
    }


    private WaitDialog cantAddDialog = null;

    /**
     * Not cancelable, so the user must press the confirm button, which dismisses the dialog
     * through the cantAddDialog field.
     */
    private void showCantAddDialog() {
        WaitDialog.WaitDialogBuilder cantAddBuilder = new WaitDialog.WaitDialogBuilder(context);
        cantAddBuilder.setTitleRes(R.string.str_alert_info_caption);
        cantAddBuilder.setMessageRes(R.string.cant_add_this_device);
        cantAddBuilder.setPositiveButton(R.string.bt_comfirm_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cantAddDialog.dismiss();
            }
        });
        cantAddDialog = cantAddBuilder.create();
        cantAddDialog.setOwnerActivity(getActivity());
        cantAddDialog.setCancelable(false);
        cantAddDialog.show();
    }

    private void openAgreement() {
        Intent intent = new Intent();
        // 设置Bundle给Intent
        Bundle bundle = new Bundle();
        // Tells AgreeMentActivity which page to show, with the help string as its title. The
        // launch uses the base class's class-based startActivity helper.
        bundle.putInt("ExplainInfo", 1003);
        bundle.putString("server_or_help", getResources().getString(R.string.help));
        intent.putExtras(bundle);
        startActivity(intent, AgreeMentActivity.class);
    }

    private void registerResultReceiver() {
        // Reuses one receiver instance so unregisterResultReceiver can later remove the same
        // object.
        if (resultReceiver == null) {
            resultReceiver = new PayResultReceiver();
        }
        IntentFilter reqFilter = new IntentFilter();
        reqFilter.addAction(EVTWX_SDK_PAY_REQUEST);
        // On API 33 and above the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(resultReceiver, reqFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(resultReceiver, reqFilter);
        }

    }

    private void unregisterResultReceiver() {
        // The null check lets onDestroy call this even if no WeChat payment was ever started;
        // clearing the field marks the receiver as removed.
        if (resultReceiver != null) {
            getActivity().unregisterReceiver(resultReceiver);
            resultReceiver = null;
        }
    }

    private static final String EVTWX_SDK_PAY_REQUEST = "com.jallalor.mds.fragment.RequestBroadcast";

    @Override
    public void requestPermissionsFail() {
        // Shown when the camera permission is refused, offering to request it again or cancel.
        questionDlg(context.getString(R.string.permission_msg_tip_camera),
                context.getString(R.string.permission_msg_get),
                context.getString(R.string.permission_msg_cancel),
                "left");
    }

    @Override
    public void requestPermissionsSuccess() {
        startScan();
    }

    private void startScan() {
        Intent intent = new Intent(context, ScanSnBarCodeActivity.class);
        // Request code 100 is the one onActivityResult checks for.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the pay receiver so it does not outlive the activity.
        unregisterResultReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recreated on every start so wxApi exists before onPlaceOrder checks whether WeChat is
        // installed.
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onPlaceOrder(PlaceOrderBean bean) {
        int payType = bean.getData().getPayType();
        switch (payType) {
            case 0: {
                // Registered before the request is sent, so the result broadcast is already being
                // listened for when it arrives.
                registerResultReceiver();
                // 判断是否安装了微信应用并支持此功能
                boolean isWXEnabled = wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
                // Requires WeChat to be both installed and able to support the API; otherwise only
                // a toast is shown and no request is sent.
                if (isWXEnabled) {
                    WeChatAppPayRequestBean weChatPayInfo = bean.getData().getWechatAppPayRequest();
                    PayReq req = new PayReq();
                    // Every PayReq field is copied unchanged from the server's prepared request.
                    req.appId = weChatPayInfo.getAppid();
                    req.partnerId = weChatPayInfo.getPartnerid();
                    req.prepayId = weChatPayInfo.getPrepayid();
                    req.packageValue = weChatPayInfo.getAppPackage();
                    req.nonceStr = weChatPayInfo.getNoncestr();
                    req.timeStamp = weChatPayInfo.getTimestamp();
                    req.sign = weChatPayInfo.getSign();

                    wxApi.sendReq(req);
                } else {
                    ToastUtil.showToastWithDuration(getActivity(), getString(R.string.weixin_unexit),
                            Toast.LENGTH_SHORT);
                }
            }
            break;
            case 1: {
                String orderInfo = bean.getData().getAliAppPayRequest();
                // Pay type 1 hands the server's order string to PayThread, with this activity as
                // its result listener; success returns through onPaySuccess.
                aliPayTask = new PayThread(this);
                aliPayTask.startPay(orderInfo);
            }
            break;
        }

        // Runs after any pay type, including unknown values that start no payment.
        if (buyPopup != null) {
            buyPopup.dismiss();
        }
    }

    @Override
    public String getCheckCode() {
        return checkCodeInput.getText().toString();
    }

    @Override
    public void setProgressVisible(boolean isShow) {
        // Whatever value isShow has, a restricted device (imposeType above 0) gets the buy dialog,
        // and any other device closes the page.
        if (imposeType > 0)
            showBuyDialog();
        else {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    @Override
    public Dialog getHttpRequestProgress() {
        // Supplies the loading dialog shown while HTTP requests run.
        return LoadingDialog.createProgressDialog(getActivity(),
                getString(R.string.str_alert_load_data), false, false,
                null);
    }

    @Override
    public void loginAgain() {
        startLoginActivity();
    }

    @Override
    public void onVerifyFinished() {
        // Called once payment verification completes, ending the purchase flow by closing the
        // page.
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public String getVin() {
        return snInput.getText().toString();
    }
}
