/*
 * Hosts the app's main tabbed screen and drives startup work around it: five fragment tabs
 * switched by a radio group, several bound background services, and one-off checks for updates,
 * storage, location, trial restrictions and advertising. onCreate builds the presenters, runs
 * initView and then initData; onResume binds any service not yet registered on the application
 * object and applies a pending shop-tab request. The data-transfer service, once bound, is handed
 * to the Bluetooth, USB/serial and protocol singletons. Purchases go from the buy dialog through a
 * value-added info request, a pay-way popup and an order request to a WeChat or PayThread payment,
 * and end in server-side verification keyed by orderNumber. Teardown in onDestroy unbinds
 * everything and kills the process unless the application's feature flag is set.
 */
package com.jallalor.mds.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTabHost;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.dialog.DialogDismissListener;
import com.jallalor.mds.dialog.QdTipsDialogFragment;
import com.jallalor.mds.dialog.UpdatePopupDialog;
import com.jallalor.mds.dialog2.AdvertiseDialogFragment;
import com.jallalor.mds.dialog2.BuyDialog;
import com.jallalor.mds.dialog2.InformationDialog;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.fragment.MySettingsFragment;
import com.jallalor.mds.fragment.QdNewsFragment;
import com.jallalor.mds.fragment.ShoppingCartFragment;
import com.jallalor.mds.fragment.UpgradeManagerFragment;
import com.jallalor.mds.fragment.VehicleGroupFragment;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.honorwall.HonorView;
import com.jallalor.mds.jpush.JpushCostomMsgReceiver;
import com.jallalor.mds.pay.BooleanHolder;
import com.jallalor.mds.pay.PayResultListener;
import com.jallalor.mds.pay.PayThread;
import com.jallalor.mds.sdk.advertise.AdvertiseBean;
import com.jallalor.mds.sdk.advertise.AdvertiseView;
import com.jallalor.mds.sdk.advertise.ImsAdvertisePresenter;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.util2.BluetoothUtils;
import com.jallalor.mds.sdk.bluetooth.pojo.BandVci;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.database.VehicleDbManager;
import com.jallalor.mds.sdk.datatransfer.DataTransferService;
import com.jallalor.mds.sdk.feedback.FeedbackService;
import com.jallalor.mds.sdk.httpbean.CheckApkUpdateBean;
import com.jallalor.mds.sdk.httpbean.DeviceRestrictTypeBean;
import com.jallalor.mds.sdk.httpbean.GetValueAddedInfoBean;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.httpbean.PlaceOrderBean;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.httpbean.WeChatAppPayRequestBean;
import com.jallalor.mds.sdk.location.LocationHelper;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.permission.PermissionCallback;
import com.jallalor.mds.sdk.permission.PermissionRequester;
import com.jallalor.mds.sdk.permission.PermissionUtils;
import com.jallalor.mds.sdk.presenter.DownloadPresenter;
import com.jallalor.mds.sdk.protocol.ProtocolLibLoader;
import com.jallalor.mds.sdk.scan.service.CheckUploadService;
import com.jallalor.mds.sdk.scan.service.HeartbeatService;
import com.jallalor.mds.sdk.scan.service.ResourceUpdateService;
import com.jallalor.mds.sdk.tpms.InnerSerialPortDevice;
import com.jallalor.mds.sdk.update.presenter.ApkUpdatePresenter;
import com.jallalor.mds.sdk.update.view.ApkUpdateView;
import com.jallalor.mds.sdk.usb.UsbDataTransfer;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.util.StorageUtil;
import com.jallalor.mds.sdk.valueadded.PlaceOrderPresenter;
import com.jallalor.mds.sdk.valueadded.PlaceOrderView;
import com.jallalor.mds.sdk.valueadded.ValueAddedInfoApi;
import com.jallalor.mds.sdk.valueadded.ValueAddedInfoPresenter;
import com.jallalor.mds.sdk.valueadded.ValueAddedInfoView;
import com.jallalor.mds.sdk.valueadded.VerifyPayPresenter;
import com.jallalor.mds.sdk.valueadded.VerifyPayView;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.PayWayPopup;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements several presenter view callbacks, the permission callback and the Baidu location
 * listener, so most network and payment results come back into this one activity on the methods
 * overridden below.
 */
public class HomeActivity extends AnalyseActivity implements ApkUpdateView, PermissionCallback, ValueAddedInfoView, PlaceOrderView, PayResultListener, VerifyPayView, BDLocationListener {

    /**
     * Static, so the most recent location prompt is shared by every HomeActivity instance rather
     * than owned by one.
     */
    protected static Dialog locationAlertDialog;
    private PayResultReceiver resultReceiver;
    /**
     * Fragment classes in tab order; an index here is the number passed to tabHost.setCurrentTab,
     * so 0 is the vehicle group tab, 2 the news tab, 3 the cart and 4 the settings tab.
     */
    private Class[] tabFragments;
    private FragmentTabHost tabHost;
    private RadioGroup tabGroup;
    private RadioButton shopRadio;
    private RadioButton profileRadio;
    private PlaceOrderPresenter payPresenter;
    private VerifyPayPresenter orderPresenter;
    private ValueAddedInfoApi diagnosisPresenter;
    private ApkUpdatePresenter statusPresenter;
    private PayWayPopup buyPopupWindow;
    private IWXAPI wxApi;
    private PayThread aliPay;
    private View honorLayout;
    private QdTipsDialogFragment qdTipsDialog;
    private CheckUploadService checkUploadService;
    /**
     * Set to true as soon as bindService is called, not when the connection arrives; onDestroy
     * uses it to decide whether to unbind.
     */
    private boolean dataTransferBound = false;
    private boolean feedbackBound = false;
    private VciDevice currentVci;
    /**
     * Order number from the last value-added info response; it is sent with placeOrder and later
     * with verifyPayResult, so both must run after showValueAddedInfo has filled it.
     */
    private String orderNumber = null;

    private LinearLayout orderLayout;

    private InformationDialog messageDialog = null;
    /**
     * Runs on the thread that creates the activity, so the push listener can post here and the
     * banner is changed on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A push shows the order banner and queues message 258 to hide it again 10 * 1000
                // = 10000 ms later.
                case 257: //收到推送消息
                    orderLayout.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(258, 10 * 1000);
                    break;
                case 258:
                    orderLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private BuyDialog buyConfirmDialog = null;
    /**
     * Shared by the pay-way popup's buttons; the fourth placeOrder argument is the pay type, "0"
     * or "1", which comes back in onPlaceOrder to pick the payment path.
     */
    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btWxPay: //微信支付
                    // Needs currentVci to be non-null; in this class the popup is reached only
                    // through showBuyDialog, which initData opens after it has set currentVci.
                    payPresenter.placeOrder(AppConfig.apiBaseUrl, "0180251", mSharedFileUtils.getGuid(), orderNumber, "0", currentVci.getVcisn());
                    break;
                case R.id.btAliPay: //支付宝支付
                    payPresenter.placeOrder(AppConfig.apiBaseUrl, "0180251", mSharedFileUtils.getGuid(), orderNumber, "1", currentVci.getVcisn());
                    break;
                case R.id.ivShutDown: //弹出关闭对话窗口
                    // The shut-down icon does not close the popup directly; it asks first, and
                    // only the dialog's confirm button dismisses the popup.
                    showQuitDialog(getString(R.string.trial_version_msg_quit), getString(R.string.confirm), getString(R.string.cancle));
                    break;
            }
        }
    };

    private QuestionDialog quitDialog = null;
    private QuestionDialog confirmDialog = null;

    /**
     * Prompts a logged-in user with no bound VCI to add one; a user who is not logged in, or who
     * already has at least one VCI, sees nothing.
     */
    private void checkBindVci() {
        // 是否登录
        if (!TextUtils.isEmpty(mSharedFileUtils.getLoginUser())) {
         // 是否绑定VCI
            if (mSharedFileUtils.getVciCount() == 0) {
                // Tab 1 is the upgrade tab, where the prompt is not shown.
                if (tabHost.getCurrentTab() != 1) {
                    showJumpDialog(getResources().getString(R.string.str_alert_info_device_sysbind_dlg),getResources().getString(R.string.str_tip_yes_add_vci),getResources().getString(R.string.cancle),AddDeviceActivity.class);
                }
            }
        }
    }

    /**
     * Turns on automatic retries on the shared Bluetooth connector before setupVciDevices
     * configures which device it should reach.
     */
    private void initDeviceService(DataTransferService dts) {
        BluetoothConnector bc = BluetoothConnector.getInstance();
        bc.setAutoRetry(true); // 设置重试连接
        setupVciDevices(dts);
    }

    /**
     * The protocol loader receives the application context rather than the activity, so it does
     * not hold this screen after it is destroyed.
     */
    private void initProtocolService(DataTransferService dts) {
        ProtocolLibLoader protocol = ProtocolLibLoader.getInstance();
        protocol.setContext(getApplicationContext());
        protocol.setTransferService(dts);
    }

    /**
     * The USB transfer and the inner serial-port device both forward their data to the same
     * DataTransferService as Bluetooth does.
     */
    private void initSerialPortService(DataTransferService dts) {
        UsbDataTransfer.getInstance().init(this, dts);
        InnerSerialPortDevice.getInstance().init(dts);
        UsbDataTransfer.getInstance().setLoggingEnabled(true);
    }

    /**
     * 判断是否显示升级对话框
     */
    @Override
    public void checkApkUpdateResult(boolean haveNewVersion, CheckApkUpdateBean updateBean) {
        // With no newer release the cached package from an earlier download is removed; otherwise
        // a separate update activity is started with the bean.
        if (!haveNewVersion) {
            deleteCachedApk();
        } else {
            showUpdateDialog(updateBean);
        }
    }

    /**
     * Called with the result of diagnosisPresenter.getValueAddedInfo from the buy dialog; it
     * stores the order number and opens the pay-way popup showing the item title and its price.
     */
    @Override
    public void showValueAddedInfo(final GetValueAddedInfoBean.DataBean itemInfo) {
        String itemName = itemInfo.getBuyTitle();                   //购买条目名称
        orderNumber = itemInfo.getOrderNumber();//订单号
        int needPayMoney = itemInfo.getPrice();   //需要支付的钱数

        // A freshly inflated copy of the activity layout serves as the parent view for
        // showAtLocation, anchored at bottom centre with no offset.
        View v = getLayoutInflater().inflate(getLayoutId(), null);

        buyPopupWindow = new PayWayPopup(getActivity(), payClickListener, itemName, needPayMoney);
        buyPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Toggles between VISIBLE and GONE, so the hidden honor wall takes no layout space.
     */
    public void setHonorVisible(boolean visible) {
        if (visible) {
            honorLayout.setVisibility(View.VISIBLE);
        } else {
            honorLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // Runs after initView, because checkBindVci reads the current tab from tabHost, which
        // initView sets up.
        checkBindVci();

        // 显示荣誉墙
        if (mSharedFileUtils.isShowHonorWallFlag()) {
            // The flag is cleared before anything is shown, so the honor wall and the restriction
            // checks below run once per setting of the flag, even if no dialog ends up appearing.
            mSharedFileUtils.setShowHonorWallFlag(false);
            // isNetworkAvailable returns an int; any non-zero value is taken as having a network.
            if (NetWorkUtils.isNetworkAvailable(this) != 0) {
                if (mSharedFileUtils.isShowHonorWall()) {
                    setHonorVisible(true);
                    // The confirm action goes to the news tab for a logged-in user, or offers a
                    // jump to LoginActivity otherwise.
                    HonorView hv = new HonorView(getActivity(), findViewById(R.id.honorLayout), new HonorView.IHonorViewConfirm() {
                        @Override
                        public void doConfirm() {
                            if (C90Application.getInstance().getLoginUser() != null) {
                                tabHost.setCurrentTab(2);
                                tabGroup.check(R.id.rbShop);
                            } else {
                                showJumpDialog(context.getString(R.string.check_not_login), context.getString(R.string.bt_comfirm_text), context.getString(R.string.cancle), LoginActivity.class);
                            }
                        }
                    });
                } else {
                    setHonorVisible(false);
                }
            }

            if (C90Application.getInstance().getLoginUser() != null) {
                // The restriction list is stored as a JSON array; an empty string or the literal
                // "[]" means there is nothing to check.
                String messages = mSharedFileUtils.getVciImpose();
                if (!TextUtils.isEmpty(messages)&&!messages.equals("[]")) {
                    currentVci = VciDeviceHelper.findDefaultVci(mSharedFileUtils);
                    // Returning here ends initData, so the permission request, update check,
                    // disk-space check and location-services prompt are not run on this launch.
                    if (currentVci == null){
                        return;
                    }
                    List<DeviceRestrictTypeBean> restrictlst = GsonUtils.fromJson(messages, new TypeToken<List<DeviceRestrictTypeBean>>() {
                    }.getType());
                    for (int i = 0; i < restrictlst.size(); i++) {
                        // Only the restriction entry whose serial matches the default VCI is acted
                        // on; more than one matching entry would open one buy dialog each.
                        if (restrictlst.get(i).getVcisn().equals(currentVci.getVcisn())) {
                            if (NetWorkUtils.isNetworkAvailable(this) != 0) {
                                // Online, any positive restriction type with surplus time at or
                                // below zero opens the buy dialog with no right-hand button, since
                                // rightName is null.
                                if (restrictlst.get(i).getImposeType() > 0) {
                                    if (restrictlst.get(i).getSurplusTime() <= 0) {
                                        String message = restrictlst.get(i).getHint();
                                        showBuyDialog(getString(R.string.str_tip_buy_formal), null, message, getString(R.string.trial_version_msg_tip1));
                                    }
                                }
                            } else {
                                // Offline, only restriction type 5 is acted on, and its dialog
                                // adds a button that opens system settings so the user can check
                                // the network.
                                if (restrictlst.get(i).getImposeType() == 5) {
                                    String message = restrictlst.get(i).getHint();
                                    showBuyDialog(getString(R.string.str_tip_buy_formal), getString(R.string.trial_version_button_check_network), message, getString(R.string.trial_version_msg_check_network));
                                }
                            }
                        }
                    }
                }
            }
        }

        // The update check and location start only after fine location is granted; when it is
        // missing, requestPermissionsSuccess runs the same two steps once the user grants it.
        if (!PermissionUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            mPermissionHelper.requestPermissions();
        } else {
            statusPresenter = new ApkUpdatePresenter(this);
            // 检查更新
            statusPresenter.checkApkUpdate(AppConfig.imsClientUrl, "0180251", AppConfig.apkUpdateServiceNo, "0");
            LocationHelper locationHelper = LocationHelper.getInstance(getApplicationContext());
            locationHelper.startLocation(this);
        }

        // 检查磁盘空间
        long dataSpace = StorageUtil.getDataPartitionAvailableBytes();
        // The threshold is 50 * 1024 * 1024 = 52,428,800 bytes; a data partition with exactly that
        // much free still triggers the warning.
        if (dataSpace <= 50 * 1024 * 1024) {
            showNoSpaceDialog(getString(R.string.str_system_memory_no_space_hint));
        }

        // O_MR1 is API 27; on older releases the location-services switch is not checked at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (!CommonUtils.isLocationEnabled(getActivity().getContentResolver())) {
                showLocationDialog(getResources().getString(R.string.str_alert_info_caption), getString(R.string.str_location_enable_hint));
            }
        }
    }

    /**
     * The dialog is stored in messageDialog so the button listener can dismiss it; it cannot be
     * cancelled by Back.
     */
    private void showNoSpaceDialog(String msg) {
        InformationDialog.InformationDialogBuilder builder = new InformationDialog.InformationDialogBuilder(getActivity());
        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.bn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                messageDialog.dismiss();
            }
        });
        this.messageDialog = builder.create();
        messageDialog.setOwnerActivity(getActivity());
        messageDialog.setCancelable(false);
        messageDialog.show();
    }

    /**
     * Initialization UI
     */
    private void initView() {
        //进入首页后，如果接收到新的通知提示
        initJpushListener();
        // Also found again by HonorView in initData, which expects this lookup to succeed in the
        // same layout.
        honorLayout = findViewById(R.id.honorLayout);
        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        tabHost = (FragmentTabHost) findViewById(R.id.tabHost);
        RadioButton diagRadio = (RadioButton) findViewById(R.id.rbDiagnosis);
        shopRadio = (RadioButton) findViewById(R.id.rbShop);
        profileRadio = (RadioButton) findViewById(R.id.rbProfile);
        tabGroup = (RadioGroup) findViewById(R.id.rgTab);

        orderLayout = (LinearLayout) findViewById(R.id.layout_qd_order);
        // Lets the user hide the push banner before the 10 s timeout in the handler does.
        findViewById(R.id.img_qd_main_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderLayout.setVisibility(View.GONE);
            }
        });

        if (mSharedFileUtils.isQdTipsEnabled()) {
            showQdTipsDialog();
        }

        loadAdvertise();
        // Fragments are placed into content_frame by the support fragment manager; tabs must be
        // added after this setup call.
        tabHost.setup(getApplicationContext(), getSupportFragmentManager(), R.id.content_frame);

        // The news and shop buttons are hidden, but their tabs are still added and can be selected
        // from code.
        findViewById(R.id.rbQdNews).setVisibility(View.GONE);
        shopRadio.setVisibility(View.GONE);

        // Each tab's tag and indicator is its index as a string, from "0" to "4".
        for (int i = 0; i < tabFragments.length; i++) {
            TabHost.TabSpec spec = tabHost.newTabSpec(String.valueOf(i)).setIndicator(String.valueOf(i));
            tabHost.addTab(spec, tabFragments[i], null);
        }

        // 302 is the value read from the SHOPPING_LOGIN extra; the radio listener is attached only
        // afterwards, so checking rbShop here does not run the switch below.
        if (shoppingLogin == 302) {
            mTitleBar.setTitleText(getString(R.string.shop));
            tabHost.setCurrentTab(3);
            tabGroup.check(R.id.rbShop);
        } else {
            tabHost.setCurrentTab(0);
        }

        // Maps each radio id to a tab index: diagnosis 0, update 1, news 2, shop 3, profile 4.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.rbDiagnosis:
                        mTitleBar.setTitleText(getString(R.string.diagnosis));
                        tabHost.setCurrentTab(0);
                        mTitleLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rbUpdate:
                        mTitleBar.setTitleText(getString(R.string.upgrade));
                        tabHost.setCurrentTab(1);
                        mTitleLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rbShop:
                        mTitleBar.setTitleText(getString(R.string.shop));
                        tabHost.setCurrentTab(3);
                        mTitleLayout.setVisibility(View.VISIBLE);
                        break;
                    // Without a logged-in user the selection is moved back to diagnosis, which
                    // runs this listener again for rbDiagnosis and shows tab 0.
                    case R.id.rbProfile:
                        if (C90Application.getInstance().getLoginUser() != null) {
                            mTitleBar.setTitleText(getString(R.string.set));
                            tabHost.setCurrentTab(4);
                        } else {
                            tabGroup.clearCheck();
                            tabGroup.check(R.id.rbDiagnosis);
                            setCancelApp();
                        }
                        mTitleLayout.setVisibility(View.VISIBLE);
                        break;
                    // Without a logged-in user the group is cleared and a login prompt is shown;
                    // the title bar is hidden in both cases for this tab.
                    case R.id.rbQdNews:
                        if (C90Application.getInstance().getLoginUser() != null) {
                            mTitleBar.setTitleText(getString(R.string.qd_title));
                            tabHost.setCurrentTab(2);
                        } else {
                            tabGroup.clearCheck();
                            showJumpDialog(context.getString(R.string.check_not_login), context.getString(R.string.bt_comfirm_text), context.getString(R.string.cancle), LoginActivity.class);
                        }
                        mTitleLayout.setVisibility(View.GONE);
                        break;
                }
            }
        });

        // Folder creation runs on a background thread, so initView returns before the directory
        // exists.
        createDownloadFolder();
    }

    /**
     * The positive button opens the given activity; the negative button always falls back to the
     * diagnosis tab, and the dialog can be closed only through these buttons.
     */
    public void showJumpDialog(String messages, String Yes, String no, final Class<?> forward) {
        QuestionDialog.Builder builder = new QuestionDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(messages);
        builder.setPositiveButton(Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(forward);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Checking rbDiagnosis also runs the radio listener, which sets tab 0 and the
                // diagnosis title again.
                tabHost.setCurrentTab(0);
                tabGroup.check(R.id.rbDiagnosis);
                dialogInterface.dismiss();
            }
        });

        confirmDialog = builder.create();
        confirmDialog.setOwnerActivity(HomeActivity.this);
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    //购买完善版/网放认证弹出框
    private void showBuyDialog(String leftName, String rightName, String info, String title) {
        // The hint from the restriction record is HTML and is shown in a WebView inside the
        // dialog; the title text goes in the text view above it.
        View view = View.inflate(getActivity(), R.layout.alert_buy_listview, null);
        WebView wvBuyInfo = (WebView) view.findViewById(R.id.webViewBuyInfo);
        TextView tvTips = (TextView) view.findViewById(R.id.tvMessage);
        tvTips.setText(title);
        wvBuyInfo.loadData(info, "text/html;charset=UTF-8", null);

        BuyDialog.Builder builder = new BuyDialog.Builder(getActivity());
        builder.setTitle(getActivity().getResources().getString(R.string.str_alert_info_caption));
        builder.setContentView(view);
        builder.setNegativeButton(leftName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Requests the purchasable item; its result arrives in showValueAddedInfo, which
                // opens the pay-way popup.
                diagnosisPresenter.getValueAddedInfo(AppConfig.apiBaseUrl, mSharedFileUtils.getGuid(), "5", "0", "0", "0", "5");
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(rightName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system settings screen without dismissing the dialog, so it is still
                // shown when the user returns.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
        builder.setShutdownListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        buyConfirmDialog = builder.create();
        buyConfirmDialog.setOwnerActivity(getActivity());
        buyConfirmDialog.setCancelable(false);
        buyConfirmDialog.setCanceledOnTouchOutside(false);
        buyConfirmDialog.show();
    }

    /**
     * Adds nothing to the base class handling.
     */
    @Override
    public void onEvent(Message msg) {
        super.onEvent(msg);
    }

    @Override
    public void onPlaceOrder(PlaceOrderBean placeOrderBean) {
        // The pay type echoes the value sent from payClickListener: 0 for WeChat, 1 for the
        // PayThread path; any other value only closes the popup.
        switch (placeOrderBean.getData().getPayType()) {
            case 0: //调用微信支付
                // The result receiver is registered before the request is sent so the payment
                // result broadcast is not missed.
                registerPayReceiver();
                boolean weChatStatus = wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
                if (weChatStatus) {
                    WeChatAppPayRequestBean weChatBean = placeOrderBean.getData().getWechatAppPayRequest();
                    // Every field of the WeChat pay request is copied unchanged from the server's
                    // order response.
                    PayReq request = new PayReq();
                    request.appId = weChatBean.getAppid();
                    request.partnerId = weChatBean.getPartnerid();
                    request.prepayId = weChatBean.getPrepayid();
                    request.packageValue = weChatBean.getAppPackage();
                    request.nonceStr = weChatBean.getNoncestr();
                    request.timeStamp = weChatBean.getTimestamp();
                    request.sign = weChatBean.getSign();
                    wxApi.sendReq(request);
                } else {
                    ToastUtil.showToastWithDuration(getActivity(), getString(R.string.weixin_unexit), Toast.LENGTH_SHORT);
                }
                break;
            case 1: //调用支付宝支付
                // PayThread reports back through this activity as PayResultListener, so a success
                // arrives in onPaySuccess.
                aliPay = new PayThread(this);
                aliPay.startPay(placeOrderBean.getData().getAliAppPayRequest());
                break;
            default:
                break;
        }
        if (buyPopupWindow != null)
            buyPopupWindow.dismiss();
    }

    /**
     * Called when the server confirms the payment; the event lets any EventBus subscriber to
     * BooleanHolder react to the completed purchase.
     */
    @Override
    public void onVerifyFinished() {
        if (buyPopupWindow != null)
            buyPopupWindow.dismiss();
        org.greenrobot.eventbus.EventBus.getDefault().post(new BooleanHolder(true));
    }

    // 退出提示对话框的弹出
    public void showQuitDialog(String messages, String Confirm, String cancel) {
        QuestionDialog.Builder builder = new QuestionDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(messages);
        builder.setPositiveButton(Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Confirming quits only the pay-way popup, not the app.
                buyPopupWindow.dismiss();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        quitDialog = builder.create();
        quitDialog.setOwnerActivity(getActivity());
        quitDialog.setCancelable(false);
        quitDialog.setCanceledOnTouchOutside(false);
        quitDialog.show();
    }

    /**
     * Back is offered to handleBackKey first; any other key, or a Back it does not consume, goes
     * to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 用户点击返回键
            boolean handleResult = handleBackKey(keyCode, event);
            if (handleResult) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume read a SHOPPING_LOGIN extra delivered to an
        // already running activity.
        setIntent(intent);
    }

    // 备注退出APP的提示，退出APP
    private boolean handleBackKey(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 点击返回键,退出应用,点击两次
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // With lastBackTime starting at 0 the first press always shows the toast; a
                    // second press within 2 * 1000 = 2000 ms exits, so presses at t and t + 1500
                    // ms quit while t and t + 2500 ms just show the toast again.
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastBackTime > 2 * 1000) {
                        ToastUtil.showToastWithDuration(this, getResources().getString(R.string.string_logout_tips), Toast.LENGTH_SHORT);
                        lastBackTime = currentTime;
                    } else {
                        // Every activity tracked by the application is closed, then the task, and
                        // finally the JVM exits.
                        C90Application.getInstance().finishAllActivities();
                        finish();
                        finishAffinity();
                        System.exit(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Time in milliseconds of the last Back press that showed the exit toast.
     */
    private long lastBackTime = 0;

    @Override
    protected void onDestroy() {
        // While the application's feature flag is set, destruction only clears it and leaves
        // Bluetooth, the services and the process running.
        if (C90Application.getInstance().isFeatureEnabled()) {
            C90Application.getInstance().setFeatureEnabled(false);
        } else {
            // 关闭蓝牙连接
            BluetoothConnector.getInstance().unregisterBluetoothReceiver();
            BluetoothConnector.getInstance().closeSocket();
            if (dataTransferBound) {
                unbindService(dataTransferConnection);
            }
            if (feedbackBound) {
                unbindService(feedbackConnection);
            }
            // Both upload and heartbeat/resource services are unbound only after the upload
            // service has connected, since checkUploadService is set in its onServiceConnected.
            if (checkUploadConnection != null && checkUploadService != null) {
                unbindService(checkUploadConnection);
                unbindService(scanServiceConnection);
            }
            // The process is killed right after this, so services are unbound and the receiver
            // released first.
            unregisterPayReceiver();
            // 退出进程
            Process.killProcess(Process.myPid());
        }
        // Not reached in the non-flag branch, because killProcess ends the process before it.
        super.onDestroy();
    }

    private void registerPayReceiver() {
        // The receiver object is reused across payments, so each WeChat order registers the same
        // instance again.
        if (resultReceiver == null) {
            resultReceiver = new PayResultReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jallalor.mds.fragment.RequestBroadcast");
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within this app.
        getActivity().registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterPayReceiver() {
        if (resultReceiver != null) {
            getActivity().unregisterReceiver(resultReceiver);
            // Cleared so a second call does nothing and a later registration makes a fresh
            // receiver.
            resultReceiver = null;
        }
    }

    /**
     * Turns the WeChat payment result broadcast into a toast and, on success, a server
     * verification of the stored order.
     */
    private class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                }
            }
            // The result code defaults to 10 when absent, which matches no case and is ignored; 0
            // is success, -1 and -2 are shown as failure.
            switch (intent.getIntExtra("Code", 10)) {
                case 0:
                    ToastUtil.showToastWithDuration(getActivity(), getString(R.string.weixin_success), Toast.LENGTH_SHORT);
                    orderPresenter.verifyPayResult(AppConfig.apiBaseUrl, mSharedFileUtils.getGuid(), orderNumber);
                    break;
                case -1:
                case -2:
                    ToastUtil.showToastWithDuration(getActivity(), getString(R.string.weixin_failue), Toast.LENGTH_SHORT);
                    break;
            }
        }
    }

    /**
     * SHOPPING_LOGIN extra from the starting intent, 0 when there were no extras; 302 opens the
     * shop tab in initView.
     */
    private int shoppingLogin = 0;

    /**
     * Must run before initView, which reads shoppingLogin to choose the first tab.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            shoppingLogin = extras.getInt("SHOPPING_LOGIN");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled before initView, which loops over this array to add the tabs.
        tabFragments = new Class[]{VehicleGroupFragment.class, UpgradeManagerFragment.class, QdNewsFragment.class, ShoppingCartFragment.class, MySettingsFragment.class};
        mTitleBar.setRightIconVisibility(View.GONE);
        mTitleBar.setLeftIconVisibility(View.GONE);
        mLead.setVisibility(View.GONE);

        // 权限申请工具初始化
        mPermissionHelper = new PermissionRequester(this, this);
        // 初始化Presenter
        diagnosisPresenter = new ValueAddedInfoPresenter(this);
        // The presenters report back to this activity through the view interfaces it implements.
        orderPresenter = new VerifyPayPresenter(this);
        payPresenter = new PlaceOrderPresenter(this);
        // 微信注册
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // The app is registered with the WeChat API here so that sendReq in onPlaceOrder can be
        // used later.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // 读取传入参数
        readIntentExtras();
        // 初始化界面
        initView();
        // 初始化数据
        initData();

        // Started after initData and not tied to any field, so its results do not come back
        // through this activity.
        DownloadPresenter downloadPresenter = new DownloadPresenter();
        downloadPresenter.loadDeviceData(getActivity(), AppConfig.imsClientNewUrl, "0180251");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /***
     * 删除缓存的升级包
     */
    private void deleteCachedApk() {
        // The cached package lives in the download directory under the name saved in shared
        // preferences when it was fetched.
        String apkName = mSharedFileUtils.getApkName();
        String filePath = StoragePaths.downloadDir + File.separator + apkName;
        File apkFile = new File(filePath);
        // Only a regular existing file is deleted; a missing file or a directory of that name is
        // left alone.
        if (apkFile.isFile() && apkFile.exists()) {
            boolean ret = apkFile.delete();
        }
    }

    /**
     * The update prompt is an activity, so the bean travels as a Serializable extra under the key
     * "update_bean".
     */
    private void showUpdateDialog(CheckApkUpdateBean updateBean) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("update_bean", updateBean);
        intent.putExtras(bundle);
        intent.setClass(context, UpdatePopupDialog.class);
        startActivity(intent);
    }

    /**
     * Supplies the loading dialog with the load-data message that presenters can show while a
     * request runs.
     */
    @Override
    public Dialog getHttpRequestProgress() {
        return LoadingDialog.show(getActivity(), getString(R.string.str_alert_load_data), false, false, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    /**
     * Both fine and coarse location are asked for together; initData checks only fine location
     * before asking.
     */
    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10006;
    }

    /**
     * Runs the same update check and location start that initData does when the permission is
     * already held.
     */
    @Override
    public void requestPermissionsSuccess() {
        // 检查更新
        statusPresenter = new ApkUpdatePresenter(this);
        statusPresenter.checkApkUpdate(AppConfig.imsClientUrl, "0180251", AppConfig.apkUpdateServiceNo, "0");
        LocationHelper locationHelper = LocationHelper.getInstance(getApplicationContext());
        locationHelper.startLocation(this);
    }

    /**
     * A refusal is ignored; the update check and location start are simply skipped.
     */
    @Override
    public void requestPermissionsFail() {
    }

    /***
     * 创建文件夹
     */
    private void createDownloadFolder() {
        // 外部存储目录/MDS/HJG_C60
        final String appFolder = Environment.getExternalStorageDirectory().getPath() + File.separator + "MDS" + File.separator + "HJG_C60";
        // A single-thread executor keeps the directory creation off the UI thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                FileUtils2.createDirectory(appFolder);
            }
        });
    }

    /**
     * 初始化服务
     */
    private void bindCheckUploadService() {
        // Three services are bound here; the heartbeat and resource services share
        // scanServiceConnection and are told apart by binder type on connect.
        Intent intent = new Intent(this, CheckUploadService.class);
        bindService(intent, checkUploadConnection, BIND_AUTO_CREATE);
        bindService(new Intent(this, HeartbeatService.class), scanServiceConnection, BIND_AUTO_CREATE);
        bindService(new Intent(this, ResourceUpdateService.class), scanServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * 初始化服务
     */
    private void bindFeedbackService() {
        // Binding is asynchronous; the feedback service is registered globally only in
        // feedbackConnection once it connects.
        Intent intent = new Intent(this, FeedbackService.class);
        bindService(intent, feedbackConnection, BIND_AUTO_CREATE);
        // Marked before the connection arrives, which is what onDestroy checks before unbinding.
        feedbackBound = true;
    }

    /**
     * Configures the upload service with the project folder and project name, then publishes it on
     * the application object so onResume stops rebinding.
     */
    private ServiceConnection checkUploadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            CheckUploadService.CheckUploadBinder mBinder = (CheckUploadService.CheckUploadBinder) iBinder;
            checkUploadService = mBinder.getService();
            // HJG_C60 matches the folder name createDownloadFolder uses under external storage.
            checkUploadService.setProjectFolderName("HJG_C60");
            checkUploadService.setProjectName("IMS_HJG_C60");
            C90Application.getInstance().setCheckUploadService(checkUploadService);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /** Heartbeats with the device initialisation, and the resource checks, start once their service has the store. */
    private ServiceConnection scanServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The heartbeat is started and the resource checks are given the preferences store
            // depending on which service has connected.
            if (iBinder instanceof HeartbeatService.StateUploadBinder) {
                ((HeartbeatService.StateUploadBinder) iBinder).getService().setSharedUtilsToStartHeartbeat(mSharedFileUtils);
            } else if (iBinder instanceof ResourceUpdateService.ResourceUpdateBinder) {
                ((ResourceUpdateService.ResourceUpdateBinder) iBinder).getService().setSharedFileUtils(mSharedFileUtils);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /***
     * 服务连接
     */
    private ServiceConnection feedbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Creates the diagnose manager with loginUser as it stood in the last onResume, which
            // sets it before binding.
            FeedbackService.FeadBackBinder feadBackBinder = (FeedbackService.FeadBackBinder) service;
            FeedbackService feadBackService = feadBackBinder.getService();
            feadBackService.createDiagnoseManager(loginUser, "0180251", mSharedFileUtils, "IMS_HJG_C60");
            C90Application.getInstance().setFeedbackService(feadBackService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the global reference makes the next onResume bind the feedback service
            // again.
            C90Application.getInstance().setFeedbackService(null);
        }
    };

    /**
     * Refreshed on every onResume from the application context; feedbackConnection reads it when
     * the service connects.
     */
    private LoginUser loginUser;

    @Override
    protected void onResume() {
        super.onResume();
        // Read before any binding below so the feedback connection sees the current user.
        loginUser = appContext.getLoginUser();

        // Each service is bound only while its global reference is null, so a resume after a
        // successful connection does not bind again.
        if (C90Application.getInstance().getDataTransferService() == null) {
            bindDataTransferService();
        }

        if (C90Application.getInstance().getFeedbackService() == null) {
            bindFeedbackService();
        }

        if (C90Application.getInstance().getCheckUploadService() == null) {
            bindCheckUploadService();
        }

        Intent intent = getIntent();
        // -1 is both the default and the value written back below, so the shop tab is opened once
        // per 302 request.
        int code = intent.getIntExtra("SHOPPING_LOGIN", -1);
        if (code == 302) {
            mTitleBar.setTitleText(getString(R.string.shop));
            tabHost.setCurrentTab(3);
            tabGroup.check(R.id.rbShop);
            intent.putExtra("SHOPPING_LOGIN", -1);
            setIntent(intent);
        }

        // Opens the vehicle database in the Download folder under the customer directory on every
        // resume.
        String fileName = StoragePaths.customerDir + "Download" + File.separator;
        VehicleDbManager.getInstance().open(fileName);
    }

    /**
     * Publishes the service globally first, then wires Bluetooth, the USB and serial ports and the
     * protocol loader to it in that order.
     */
    public void onDataServiceBound(IBinder serviceBinder) {
        DataTransferService.LocalBinder dtsBinder = (DataTransferService.LocalBinder) serviceBinder;
        DataTransferService dts = dtsBinder.getService();
        // 向全局Context注册Service对象
        C90Application.getInstance().setDataTransferService(dts);
        initDeviceService(dts);
        initSerialPortService(dts);
        initProtocolService(dts);
    }

    /**
     * Configures the Bluetooth connector from the stored VCI list; with a default VCI it targets
     * that device and tries to reconnect, without one it only attaches the context and receive
     * listener.
     */
    private void setupVciDevices(DataTransferService dts) {
        BluetoothConnector bc = BluetoothConnector.getInstance();
        ArrayList<VciDevice> userVcis = new ArrayList<>();
        String json = mSharedFileUtils.getUserVci();
        VciDevice defaultVci = null;
        // An empty stored list leaves userVcis empty and defaultVci null, which leads to the else
        // branch.
        if (!TextUtils.isEmpty(json)) {
            userVcis = GsonUtils.fromJson(json, new TypeToken<List<VciDevice>>() {
            }.getType());
            defaultVci = VciDeviceHelper.findDefaultVci(mSharedFileUtils);
        }

        if (defaultVci != null) {
            List<BandVci> vcis = new ArrayList<>();
            VciDevice vci;
            BandVci bandVci;
            // Each stored VciDevice is copied into a BandVci with its Bluetooth address, default
            // flag, serial and pairing password, and the whole list is given to the connector.
            for (int i = 0; i < userVcis.size(); i++) {
                vci = userVcis.get(i);
                bandVci = new BandVci();
                bandVci.setBluetoothadd(vci.getBluetoothadd());
                bandVci.setIsdefault(vci.getIsdefault());
                bandVci.setVcisn(vci.getVcisn());
                bandVci.setPairingpwd(vci.getPairingpwd());
                vcis.add(bandVci);
            }

            bc.init(this);
            // The stored address is normalised by BluetoothUtils.formatAddress before use; the
            // default VCI's pairing password and serial follow.
            bc.setDeviceAddress(BluetoothUtils.formatAddress(defaultVci.getBluetoothadd()));
            bc.setPinCode(defaultVci.getPairingpwd());
            bc.setSerialNumber(defaultVci.getVcisn());
            bc.setBandVcis(vcis);
            bc.setReceiveListener(dts);
            // When not already connected, the connector is marked disconnected and a reconnect is
            // scheduled.
            if (!bc.isConnected()) {
                bc.setDisconnected(true);
                bc.scheduleReconnect();
            }
        } else {
            // 绑定上下文和数据接收监听
            bc.init(this);
            bc.setReceiveListener(dts);
            // With no default VCI there is nothing to reconnect to, so the connector is not marked
            // disconnected.
            bc.setDisconnected(false);
        }
    }

    private void bindDataTransferService() {
        Intent intent = new Intent(this, DataTransferService.class);
        bindService(intent, dataTransferConnection, Context.BIND_AUTO_CREATE);
        // Set right after bindService so onDestroy unbinds even if the connection has not arrived
        // yet.
        dataTransferBound = true;
    }

    private ServiceConnection dataTransferConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            onDataServiceBound(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the global reference lets the next onResume bind the data-transfer service
            // again.
            C90Application.getInstance().setDataTransferService(null);
        }
    };

    private void showQdTipsDialog() {
        if (getSupportFragmentManager() != null) {
            Bundle args = new Bundle();
            qdTipsDialog = new QdTipsDialogFragment(mSharedFileUtils);
            qdTipsDialog.setArguments(args);
            qdTipsDialog.show(getSupportFragmentManager(), "qd_tips_dialog");
            // The listener is set after show; when the tips dialog is dismissed, the app download
            // screen is opened.
            qdTipsDialog.setDismissListener(new DialogDismissListener() {
                @Override
                public void onDismiss() {
                    startDownloadApp();
                }
            });
        }
    }

    /**
     * Launched only from the tips dialog's dismiss listener.
     */
    private void startDownloadApp(){
        Intent intent = new Intent(getActivity(), DownLoadAppQdActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Fetches the current home advertisement and shows it in a dialog, reusing the cached picture
     * when the stored record has the same characteristic and its image file exists.
     */
    private void loadAdvertise() {
        new ImsAdvertisePresenter(new AdvertiseView() {
            @Override
            public void getAdvertiseSuccess(AdvertiseBean.Advertise advertise) {
                // The stored record is JSON in shared preferences; a missing record parses to null
                // and skips the cache check.
                AdvertiseBean.Advertise localAdvertise = GsonUtils.fromJson(mSharedFileUtils.getHomeAdvertise(), AdvertiseBean.Advertise.class);
                // One fixed file path is shared by every advertisement, so a new one overwrites
                // the previous picture.
                final String advertisePath = StoragePaths.downloadDir + File.separator + "hjg-home-advertise.png";
                File pictureFile = new File(advertisePath);
                if (localAdvertise != null) {
                    if (advertise.getCharacteristic().equals(localAdvertise.getCharacteristic()) && pictureFile.exists()) {
                        if (getSupportFragmentManager() != null) {
                            AdvertiseDialogFragment dialogFragment = new AdvertiseDialogFragment(mSharedFileUtils);
                            dialogFragment.show(getSupportFragmentManager(), "ims_advertise_dialog");
                        }

                        // A cache hit shows the dialog from the stored picture and skips the
                        // download.
                        return;
                    }
                }
                // Any old picture is deleted before downloading, and a failed delete is only
                // logged.
                try {
                    FileUtils2.deleteFile(pictureFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final AdvertiseBean.Advertise currentAdvertise = advertise;
                // Glide loads the image as a Drawable; on success it is converted to a Bitmap and
                // saved to the shared path.
                Glide.with(HomeActivity.this.context).load(advertise.getMessageUrl())
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {

                            @Override
                            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                Bitmap bitmap = FileUtils2.drawableToBitmap(drawable);
                                FileUtils2.saveBitmap(pictureFile, bitmap);

                                // The advertisement record is saved only after its picture is
                                // written, for the cache check on the next launch.
                                mSharedFileUtils.setHomeAdvertise(GsonUtils.toJsonStr(currentAdvertise));

                                if (getSupportFragmentManager() != null) {
                                    AdvertiseDialogFragment dialogFragment = new AdvertiseDialogFragment(mSharedFileUtils);
                                    dialogFragment.show(getSupportFragmentManager(), "ims_advertise_dialog");
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                            }
                        });
            }

            // A failed advertisement request shows nothing.
            @Override
            public void getAdvertiseErr(String err) {
            }
        }).getAdvertise("0180251");
    }

    /**
     * The PayThread result also ends in server verification of the stored order number, as the
     * WeChat path does through the receiver.
     */
    @Override
    public void onPaySuccess() {
        orderPresenter.verifyPayResult(AppConfig.apiBaseUrl, mSharedFileUtils.getGuid(), orderNumber);
    }

    /**
     * Stores the first location fix as text in shared preferences and stops locating, so only one
     * fix is recorded per start.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        String address = location.getAddress().address;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("latitude:").append(latitude).append(";");
        stringBuilder.append("longitude:").append(longitude).append(";");
        // With latitude 31.2, longitude 121.5 and address X the stored text is
        // latitude:31.2;longitude:121.5;address:X; and with a null address it ends in address:0
        // with no trailing semicolon.
        stringBuilder.append("address:").append(address == null ? "0" : address + ";");
        mSharedFileUtils.setAddress(stringBuilder.toString());
        // Stopping here makes each startLocation call yield one stored fix.
        stopBDLocation();
    }

    /**
     * Uses the same LocationHelper singleton that startLocation was called on.
     */
    private void stopBDLocation() {
        LocationHelper locationHelper = LocationHelper.getInstance(getApplicationContext());
        locationHelper.stopLocation();
    }

    /**
     * 首页监听服务通知栏
     */
    private void initJpushListener() {
        // The receiver is registered with LocalBroadcastManager, so it hears only broadcasts sent
        // inside this process.
        JpushCostomMsgReceiver jpushCostomMsgReceiver = new JpushCostomMsgReceiver(mSharedFileUtils);
        jpushCostomMsgReceiver.setJpushMsgListener(new JpushCostomMsgReceiver.JpushMsgListener() {
            @Override
            public void jpushMsg(String retMsg) {
                // The push text is not used; the handler only shows the banner for 10 s.
                handler.sendEmptyMessage(257);
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(jpushCostomMsgReceiver,
                new IntentFilter("com.jallalor.mds.jpush.MESSAGE_RECEIVED_ACTION_REMOTE_QDNEWS"));
    }

    // 提示用户打开位置服务的对话框
    private void showLocationDialog(String title, String sMsg) {
        InformationDialog.InformationDialogBuilder builder = new InformationDialog.InformationDialogBuilder(getActivity());
        // 设置字符串标题
        builder.setTitle(title);
        builder.setMessage(sMsg);
        builder.setPositiveButton(getActivity().getString(R.string.confirm), (dialog, which) -> onLocationDialogConfirm(dialog, which));
        // Kept in the static field and made non-cancelable, so the user must press confirm to
        // close it.
        locationAlertDialog = builder.create();
        locationAlertDialog.setOwnerActivity(getActivity());
        locationAlertDialog.setCancelable(false);
        locationAlertDialog.show();
    }

    /**
     * Opens the system location settings before dismissing the prompt.
     */
    private void onLocationDialogConfirm(DialogInterface dialog, int which) {
        CommonUtils.openLocationSettings(getActivity());
        dialog.dismiss();
    }
}
