/*
 * Runs the launch screen that decides, from stored preferences, whether to show the consent
 * dialog, asks for permissions, starts the startup presenter, loads assets and then opens the
 * guide, home or login page. Control moves through callbacks: consent or onCreate leads to
 * requestPermissionsSuccess, then initStatistics starts the presenter, then onStorageChecked
 * starts AssetLoader, and loadAssetsFileResult posts message 1 on the handler, which calls
 * enterNextPage. Shared state is mSharedFileUtils, whose stored version code is compared with 238
 * in several places, and the handler, whose messages 1 to 3 drive navigation. startPage writes 238
 * and finishes, so the first-run branches apply only until one navigation has happened.
 */
package com.jallalor.mds.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.callback.CodeCallback;
import com.jallalor.mds.dialog.AgreeMentActivity;
import com.jallalor.mds.dialog2.PrivacyPolicyDialog;
import com.jallalor.mds.dialog2.WaitDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.obdproject.OBDMainActivity;
import com.jallalor.mds.sdk.asset.AssetLoader;
import com.jallalor.mds.sdk.asset.LoadCallback;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.model.AppLanguage;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.permission.PermissionCallback;
import com.jallalor.mds.sdk.permission.PermissionRequester;
import com.jallalor.mds.sdk.startup.presenter.StartupPresenter;
import com.jallalor.mds.sdk.startup.view.StartupView;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.vci.request.FunctionPowerRequest;
import com.jallalor.mds.sdk.vci.request.PowerAuthorRequest;
import com.jallalor.mds.sdk.vci.request.RestrictTypeRequest;
import com.jallalor.mds.sdk.vci.request.StatusRequest;
import com.jallalor.mds.sdk.device.view.ConnectStateView;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.vin.bean.AdvertiseOrderInfo;
import com.jallalor.mds.sdk.widget.CountdownPropressbar;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.vinc.view.VincMainActivity;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

public class SplashActivity extends ActivityBase implements StartupView, LoadCallback, PermissionCallback, ConnectStateView, CodeCallback {
    private StartupPresenter presenter;
    /**
     * Used only by bindDefaultVci to request function powers for default devices.
     */
    private FunctionPowerRequest commandHelper;
    /**
     * Used after permissions are granted, to request restriction types for the stored user guid.
     */
    private RestrictTypeRequest vciDeviceHelper;
    /**
     * Used in enterNextPage to request the server-side VCI status; all three helpers are built in
     * onCreate before any path can reach them.
     */
    private StatusRequest deviceBindHelper;

    private WaitDialog infoDialog = null;
    private String userId;
    private LoginUser loginUser;
    private PrivacyPolicyDialog agreementDialog = null;
    private ImageView splashImage;
    private AdvertiseOrderInfo advertiseOrder;
    private ImageView advertisingImage;
    private CountdownPropressbar countdownBar;

    @Override
    public int getLayoutId() {
        return R.layout.mds_splash;
    }

    private void initStatistics() {
        // Starts the startup presenter, which was built in onCreate with this activity passed as
        // its view and its load callback.
        presenter.start(true,"HJG_C60","IMS_HJG_C60","IMS_HJG_C60");
    }

    /**
     * Called only from the consent dialog's positive button, so the map SDK is set up only after
     * the user agrees.
     */
    private void initMapSdk() {
        // 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.initialize(getApplicationContext());
        // 坐标类型设置为BD09LL
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    /**
     * 绑定默认VCI设备
     */
    private void bindDefaultVci() {
        String jsonVci = mSharedFileUtils.getUserVci();
        // Skipped when the stored list is empty, is the literal "[]", or the network check returns
        // 0.
        if (!TextUtils.isEmpty(jsonVci) && !jsonVci.equals("[]") && (NetWorkUtils.isNetworkAvailable(SplashActivity.this) != 0)) {
            //比对VCI是否有效
            Type type = new TypeToken<List<VciDevice>>() {
            }.getType();
            List<VciDevice> vciDevices = GsonUtils.fromJson(jsonVci, type);
            for (int i = 0; i < vciDevices.size(); i++) {
                VciDevice device = vciDevices.get(i);
                // Every device flagged as default gets its own request, so two default entries
                // produce two calls.
                if (device.getIsdefault() == 1) {
                    commandHelper.requestFunctionPowers(AppConfig.apiBaseUrl, "0180251", device.getVcisn());
                }
            }
        }
    }

    private int getAppLanguageId() {
        Locale locale = getResources().getConfiguration().locale;
        // The result depends only on the default locale's language code: "zh" gives simplified
        // Chinese, while "en" or any other code gives English.
        if (Locale.getDefault().getLanguage().endsWith("zh")) {
            return AppLanguage.CHINESE_SIMPLE.getLanguageId();
        } else {
            return AppLanguage.ENGLISH.getLanguageId();
        }
    }

    private void jumpAfterDelay(int time) {
        // Drops any pending timeout message so only the navigation message is left; a time of 0
        // still posts it, so navigation runs after the current callback returns.
        this.handler.removeMessages(3);
        this.handler.sendEmptyMessageDelayed(1, time);
    }

    /************* 隐私协议dialog **************/
    private void showPrivacyDialog() {
        String desMsg = "     欢迎使用黑金刚C软件。我们深知个人信息对于您的重要性，我们将严格遵守相关法律法规和隐私政策以保护您的个人信息。为了提供基础服务，黑金刚C软件需要联网调用您的如下权限或功能，并且在静默状态下或后台运行时收集必要信息：\n"
                + "获取蓝牙权限：用于连接硬件设备。\n"
                + "获取存储权限：用于缓存应用数据，应用升级。\n"
                + "获取定位权限：获取用户当前位置，用于蓝牙定位和连接。\n"
                + "获取相机和相册权限：用于商家门面的选择。\n"
                + "获取IMEI和MAC地址：用于推送软件升级服务。\n"
                + "获取当前软件列表：用于获取是否安装本公司其他应用，以便提供服务。\n"
                + "访问蜂窝移动网络：获取网络连接，与服务器通信。\n"
                + "访问WLAN：获取网络连接，与服务器通信。";
        // The first argument becomes the dialog body and the third its title; clicks on the two
        // bracketed keywords reach onCodeReceived, since this activity is the link listener.
        showAgreementDialog(desMsg, "我已阅读并同意《用户协议》与《隐私政策》。", "用户授权", new String[]{"《用户协议》", "《隐私政策》"}, "同意", "退出");
    }

    /**
     * 进入首页或者引导页面
     */
    private void enterNextPage() {
        //友盟统计初始化
        UMConfigure.init(SplashActivity.this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
        //新版本流程
        boolean isLeadPage = mSharedFileUtils.getAppVersionCode() < 238 ? true : false;
        // The guide page applies only while the stored version code is below 238 (for example 237)
        // and the language is Chinese; everyone else goes straight to home or login.
        if (isLeadPage && isChineseLanguage()) {
            startPage(LeadMainActivity.class);//应用进入导航页面
        } else {
            //去获取绑定的服务器上的VCI信息
            if (NetWorkUtils.isNetworkAvailable(SplashActivity.this) != 0) {
                // The status request is started without waiting for its reply, and navigation
                // below continues at once.
                deviceBindHelper.requestStatus(AppConfig.apiBaseUrl);
            }
            String strUser = mSharedFileUtils.getLoginUser();
            if (TextUtils.isEmpty(strUser)) {
                loginUser = null;
            } else {
                loginUser = GsonUtils.fromJson(strUser, LoginUser.class);
            }
            userId = mSharedFileUtils.getGuid();
            // Both a stored guid and a parsed login user are required; if either is missing, the
            // login page opens.
            if (!TextUtils.isEmpty(userId) && loginUser != null) {
                C90Application.getInstance().setLoginUser(loginUser);
                startPage(getHomeClass(mSharedFileUtils));
            } else {
                startPage(LoginActivity.class);
            }
        }
    }

    /**
     * The home of the launcher entry the app was last started from: the inspection station, the VIN
     * check or, for the app's own entry, HomeActivity.
     */
    public static Class<?> getHomeClass(PreferenceStore store) {
        String entry = store.getValue("home");
        // Matches on the suffix of the stored launcher class name: an alias ending in
        // OBDStationLauncher opens OBDMainActivity, one ending in VinCheckLauncher opens
        // VincMainActivity, and SplashActivity itself falls through to HomeActivity.
        return entry.endsWith("OBDStationLauncher") ? OBDMainActivity.class
                : entry.endsWith("VinCheckLauncher") ? VincMainActivity.class : HomeActivity.class;
    }

    /**
     * 跳转到指定页面并关闭当前页面
     *
     * @param tClass 目标页面
     */
    private void startPage(Class<?> tClass) {
        //升级完毕后更新版本标示
        mSharedFileUtils.setAppVersionCode(238);
        // Storing 238 on every navigation flips the version checks in onCreate, enterNextPage and
        // onStorageChecked for later launches, so consent and the guide page show only once.
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, tClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing removes the splash screen, so going back from the target page does not return
        // here.
        finish();
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 navigates, 2 swaps the splash image for the advertising image and starts
            // the countdown, and 3 is a timeout that turns into message 1.
            switch (msg.what) {
                case 1://进入主页
                    handler.removeMessages(3);
                    enterNextPage();
                    break;
                case 2://显示广告页
                    splashImage.setVisibility(View.GONE);
                    advertisingImage.setVisibility(View.VISIBLE);
                    handler.removeMessages(3);
                    countdownBar.start();
                    countdownBar.setVisibility(View.VISIBLE);
                    break;
                case 3://超时跳转
                    handler.removeMessages(3);
                    // Message 3 is removed before reposting, so a repeated timeout cannot queue a
                    // second navigation.
                    jumpAfterDelay(0);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1100 is the request code used when the advertising link was opened, so returning from
        // that page continues startup; 5000 asks for permissions again.
        if (requestCode == 1100) {
            jumpAfterDelay(0);
        } else if (requestCode == 5000) {
            mPermissionHelper.requestPermissions();
        }
    }

    @Override
    public void requestPermissionsSuccess() {
        String jsonVci = mSharedFileUtils.getUserVci();
        // Uses the same stored-list and network checks as bindDefaultVci.
        if (!TextUtils.isEmpty(jsonVci) && !jsonVci.equals("[]") && (NetWorkUtils.isNetworkAvailable(SplashActivity.this) != 0)) {
            PowerAuthorRequest powerAuthor = new PowerAuthorRequest(SplashActivity.this);
            powerAuthor.requestPower(AppConfig.apiBaseUrl);
            vciDeviceHelper.requestRestrictTypes(AppConfig.apiBaseUrl, "0180251", mSharedFileUtils.getGuid());
        } else {
            // With no usable stored devices or no network, startup goes straight to the presenter.
            initStatistics();
        }
    }

    @Override
    public void loadAssetsFileResult(boolean isSuccess) {
        LoadingDialog.dismissDialog();
        // Success moves on to navigation; failure shows an alert whose confirm button finishes the
        // activity.
        if (isSuccess) {
            jumpAfterDelay(0);
        } else {
            showAlertDialog("加载菜单文件失败!");
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 不是任务栈的根页面时直接关闭本界面
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // The launcher entry (this activity or one of its aliases in the manifest) names the home.
        mSharedFileUtils.setValue("home", getComponentName().getClassName());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        splashImage = (ImageView) findViewById(R.id.splashimage);
        advertisingImage = (ImageView) findViewById(R.id.advertisingimage);
        countdownBar = (CountdownPropressbar) findViewById(R.id.btn_jump_over);
        // Only the exact string "zh_CN" selects the Chinese splash image; any other value uses the
        // English one.
        if (StrTableUtils.language.equals("zh_CN")){
            splashImage.setImageResource(R.drawable.start);
            new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.start)
                    .error(R.drawable.start).fallback(R.drawable.start);
        }else {
            splashImage.setImageResource(R.drawable.start_en);
            new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.start_en)
                    .error(R.drawable.start_en).fallback(R.drawable.start_en);
        }
        mTitleBar.setVisibility(View.GONE);
        mLead.setVisibility(View.GONE);
        this.mSharedFileUtils.setShowHonorWallFlag(true);
        commandHelper = new FunctionPowerRequest(this);
        vciDeviceHelper = new RestrictTypeRequest(this);
        deviceBindHelper = new StatusRequest(this);
        presenter = new StartupPresenter(SplashActivity.this, this, this);
        // The permission requester is created before the branch below, because both the consent
        // dialog path and the direct path call it.
        mPermissionHelper = new PermissionRequester(this, this);

        // Uses the same rule as enterNextPage: a first run below version 238 in Chinese needs
        // consent before any permission request.
        boolean isLeadPage = mSharedFileUtils.getAppVersionCode() < 238 ? true : false;
        if (isLeadPage && isChineseLanguage()) {
            showPrivacyDialog();
        } else {
            mPermissionHelper.requestPermissions();
        }

        //默认VCI设备配置
        if (mSharedFileUtils != null) {
            // A serial already stored wins. Otherwise the default device is taken from the stored
            // list, or loaded from the helper when the list is empty. currentVciSn is set only when a
            // device is found.
            if (TextUtils.isEmpty(mSharedFileUtils.getScanDeviceSn())) {
                // A stored "[]" counts as non-empty here and goes through the parse branch, unlike
                // the "[]" checks in bindDefaultVci and requestPermissionsSuccess.
                String jsonVci = mSharedFileUtils.getUserVci();
                if (!TextUtils.isEmpty(jsonVci)) {
                    //解析VCI设备列表
                    VciDevice vciDevice = VciDeviceHelper.findDefaultDevice(GsonUtils.jsonToArrayList(jsonVci, VciDevice.class));
                    if (vciDevice != null) {
                        mSharedFileUtils.setScanDeviceSn(vciDevice.getVcisn());
                        AppConfig.currentVciSn = vciDevice.getVcisn();
                    }
                } else {
                    VciDevice defaultDevice = VciDeviceHelper.loadDefaultDevice(mSharedFileUtils);
                    if (defaultDevice != null) {
                        mSharedFileUtils.setScanDeviceSn(defaultDevice.getVcisn());
                        AppConfig.currentVciSn = defaultDevice.getVcisn();
                    }
                }
            } else {
                AppConfig.currentVciSn = mSharedFileUtils.getScanDeviceSn();
            }
        }
        this.setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdownBar != null) {
            countdownBar.stop();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling the superclass, so key presses are not consumed and the
        // activity's own key handling does not run.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending timeout so it cannot fire and navigate while the screen is paused.
        handler.removeMessages(3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideBluetoothConnectStateView();
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    @Override
    public void requestPermissionsFail() {
        // Offers to get permissions or cancel, with the text aligned left.
        questionDlg(context.getString(R.string.permission_msg_tip), context.getString(R.string.permission_msg_get), context.getString(R.string.permission_msg_cancel), "left");
    }

    @Override
    @RequiresApi(api = 26)
    public String[] getPermissions() {
        String[] permissions = null;
        // Asks for storage read and write and phone state; the array is built fresh on each call.
        permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        return permissions;
    }

    @Override
    public void showAssetsFileLoading() {
    }

    @Override
    public void setConnected(boolean isConnected) {
        // Ignores the flag, so a callback with either value restarts the presenter.
        initStatistics();
    }

    @Override
    public void onStorageChecked(boolean isUseable) {
        String safePath = StoragePaths.customerDir + "Download" + File.separator;
        // A usable storage area is required before assets are loaded; otherwise an alert is shown
        // and confirming it closes the screen.
        if (isUseable) {
            // Below version 238 the app language is reset to the phone's language; from 238 on the
            // default VCI is bound instead.
            if (mSharedFileUtils.getAppVersionCode() < 238) {
                //版本变化后：初始化语言ID为手机语言
                mSharedFileUtils.setAppLanguage(getAppLanguageId());
            } else {
                bindDefaultVci();
            }
            // Its result comes back through loadAssetsFileResult, which triggers navigation.
            new AssetLoader(this, 238, mSharedFileUtils).startLoading();
        } else {
            showAlertDialog(getString(R.string.str_sd_nopath));
        }
    }

    public void showAgreementDialog(String title, String positiveStr, String message, final String[] linkKeywords, String cancelable, String cancelBtn) {
        PrivacyPolicyDialog.Builder builder = new PrivacyPolicyDialog.Builder(context);
        builder.setTitle(message);
        builder.setLinkKeywords(linkKeywords);
        builder.setGravityByName("left");
        builder.setLinkListener(this);
        builder.setLinkText(positiveStr);
        builder.setMessage(title);
        // The fifth argument labels the agree button; agreeing sets up the map SDK before the
        // permission request, and the request leads to requestPermissionsSuccess or
        // requestPermissionsFail.
        builder.setPositiveButton(cancelable, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                initMapSdk();
                mPermissionHelper.requestPermissions();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining the consent ends the whole process, not just this screen.
                System.exit(0);
                dialog.dismiss();
            }
        });
        agreementDialog = builder.create();
        agreementDialog.setOwnerActivity(this);
        // With cancel and outside touch both disabled, the dialog can only be closed through one
        // of its two buttons.
        agreementDialog.setCancelable(false);
        agreementDialog.setCanceledOnTouchOutside(false);
        agreementDialog.show();
    }

    /**
     * Dialog点击事件回调方法
     *
     * @param code 用户协议（类型码：0）  隐私政策（类型码：1）
     */
    @Override
    public void onCodeReceived(String des, int code) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Code 0 opens the user agreement (1001); any other code opens the privacy policy (1004)
        // in AgreeMentActivity.
        if (code == 0) { // 用户协议
            bundle.putInt("ExplainInfo", 1001);
            bundle.putString("server_or_help", "用户协议");
        } else { // 隐私政策
            bundle.putInt("ExplainInfo", 1004);
            bundle.putString("server_or_help", "隐私政策");
        }
        intent.putExtras(bundle);
        intent.setClass(this, AgreeMentActivity.class);
        startActivity(intent);
    }

    public void showAlertDialog(String des) {
        WaitDialog.WaitDialogBuilder builder = new WaitDialog.WaitDialogBuilder(context);
        builder.setMessage(des);
        builder.setPositiveButton(this.getResources().getString(R.string.str_alert_info_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing the dialog and finishing leaves startup stopped at this point.
                infoDialog.dismiss();
                finish();
            }
        });
        infoDialog = builder.build();
        infoDialog.setOwnerActivity(this);
        infoDialog.setCancelable(false);
        infoDialog.show();
    }

    //初始化监听
    private void setListener() {
        advertisingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click does nothing unless an advertise order with a non-empty hyperlink is
                // set.
                if (advertiseOrder != null && !TextUtils.isEmpty(advertiseOrder.getHyperlink())) {
                    Intent intent = new Intent(SplashActivity.this, ExternalWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", advertiseOrder.getHyperlink());
                    bundle.putString("TITLE", advertiseOrder.getName());
                    intent.putExtras(bundle);
                    // The result code 1100 brings control back through onActivityResult, which
                    // resumes navigation.
                    startActivityForResult(intent, 1100);
                    // The countdown and any pending navigation or timeout are cancelled so startup
                    // waits while the web page is open.
                    countdownBar.stop();
                    handler.removeMessages(1);
                    handler.removeMessages(3);
                }
            }
        });
        // The countdown runs for 30000 ms, that is 30 seconds.
        countdownBar.setTimeMillis(30000);
        countdownBar.setProgressColor(getResources().getColor(R.color.jbt_color));
        countdownBar.setOutLineColor(getResources().getColor(R.color.time_color_bg));
        countdownBar.setCircleTextColor(getResources().getColor(R.color.color_222222));
        countdownBar.setOutLineWidth((int) getResources().getDimension(R.dimen.x4));
        countdownBar.setProgressLineWidth((int) getResources().getDimension(R.dimen.x4));
        countdownBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the countdown skips the advertisement: the timer stops and pending
                // messages are cleared before navigating at once.
                countdownBar.stop();
                handler.removeMessages(1);
                handler.removeMessages(3);
                jumpAfterDelay(0);
            }
        });
        //当倒计时结束的时候进行跳转
        countdownBar.setCountdownProgressListener(0, new CountdownPropressbar.OnCountdownProgressListener() {
            @Override
            public void onProgress(int progerss, int maxProgress) {
                // When counting back, the jump fires once the reported value reaches 0; when
                // counting forward, it fires at 100.
                if (countdownBar.getProgressType() == CountdownPropressbar.ProgressType.COUNT_BACK) {
                    if (maxProgress == 0) {
                        jumpAfterDelay(0);
                    }
                } else if (maxProgress == 100) {//跳转到引导页面或者登录页面
                    jumpAfterDelay(0);
                }
            }
        });
    }
}
