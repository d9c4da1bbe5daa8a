/*
 * Base screen for the app's activities. onCreate registers the activity with the application,
 * applies the saved language, builds a shared frame with a title bar, places the subclass layout
 * from getLayoutId inside it, and subscribes to EventBus. onResume marks the activity as current
 * and adds a floating status overlay whose Bluetooth icon follows the connector. onEvent acts on
 * posted Message codes only in that current activity: it refreshes icons, shows or closes
 * Bluetooth dialogs, and starts a VCI firmware update after a connect. The class also offers
 * permission, tip and login-timeout dialogs, a logout that clears stored user and connector data,
 * and start helpers that add slide animations.
 */
package com.jallalor.mds.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.activity.ChooseCarTypeActivity;
import com.jallalor.mds.activity.HomeActivity;
import com.jallalor.mds.activity.LoginActivity;
import com.jallalor.mds.activity.VehicleRightActivity;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.dialog2.ScanResultDialog;
import com.jallalor.mds.dialog2.WaitDialog;
import com.jallalor.mds.feedback.FeedbackActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.b.vciload.AnalysePresenter;
import com.jallalor.mds.sdk.bluetooth.view.BluetoothDisconnectedDialog;
import com.jallalor.mds.sdk.bluetooth.view.BluetoothProgressDialog;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.AppContext;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.data.VehicleAuthorManager;
import com.jallalor.mds.sdk.language.presenter.SelectLanguagePresenter;
import com.jallalor.mds.sdk.language.presenter.SelectLanguagePresenterImpl;
import com.jallalor.mds.sdk.model.AppLanguage;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.permission.PermissionRequester;
import com.jallalor.mds.sdk.update.VciUpdateManager2;
import com.jallalor.mds.sdk.upgrade.command.FirmwareDao;
import com.jallalor.mds.sdk.upgrade.model.FirmwareInfo;
import com.jallalor.mds.view.EllipSizeTextView;
import com.jallalor.mds.view.MainMoveLayout;
import com.jallalor.mds.view.TitleBar;
import com.jallalor.mds.vinc.view.VincMainActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A subclass's onCreate must call super first, because that sets context, mSharedFileUtils and the
 * title views that the helpers below read.
 */
public abstract class ActivityBase extends FragmentActivity {

    /**
     * Request code used by questionDlg's settings button; onActivityResult asks for permissions
     * again when this code comes back.
     */
    public static final int REQUEST_PERMISSION_SETTING = 5000;
    /**
     * Opened in onCreate from the "shared_file" store; getSharedFileUtils looks the store up again
     * while this is still null.
     */
    protected PreferenceStore mSharedFileUtils;
    protected View mRootView;
    protected TitleBar mTitleBar;
    protected LinearLayout mTitleLayout;
    protected LinearLayout mLead;

    protected RelativeLayout rlContent;
    protected C90Application appContext;
    /**
     * Static, so every instance overwrites it in initBaseView and it holds the path view of the
     * most recently created screen.
     */
    protected static EllipSizeTextView tvCbPath;

    /**
     * Set to this in onCreate; the dialogs, toasts and scan result dialog built here use it as
     * their context.
     */
    public Context context;

    protected PermissionRequester mPermissionHelper;
    private boolean isRegister = false;
    private SelectLanguagePresenter mSelectLanguagePresenter;

    /**
     * Created once per activity by initBluetoothConnectedStateView; a non-null mainMoveLayout
     * marks the overlay as already attached.
     */
    private ImageView sunshineReportImage;
    private ViewGroup rootViewGroup;
    private MainMoveLayout mainMoveLayout;
    private View titleDividerLine;
    protected boolean isLoad = true;

    public abstract int getLayoutId();

    protected void setData() {
    }

    /**
     * Uses reflection to set screenOrientation in the private mActivityInfo field to unspecified,
     * so a fixed orientation from the manifest no longer applies. Returns false and prints the
     * stack trace if the field can't be reached.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the common frame: activity_base with the title bar, the lead area, the path text and
     * rlContent, which hosts the subclass layout. It must run after requestWindowFeature because
     * it calls setContentView.
     */
    private void initBaseView() {
        setContentView(R.layout.activity_base);
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleLayout = (LinearLayout) findViewById(R.id.titleView);

        mLead = (LinearLayout) findViewById(R.id.lead);

        tvCbPath = (EllipSizeTextView) findViewById(R.id.tvCbPath);
        rlContent = (RelativeLayout) findViewById(R.id.rlContent);
        // The layout is inflated against rlContent without attaching, so its root layout params
        // are resolved for that parent. It is then added explicitly.
        // A screen that builds its layout in code returns 0 and has nothing to inflate here.
        if (getLayoutId() != 0) {
            mRootView = getLayoutInflater().inflate(getLayoutId(), rlContent, false);
            rlContent.addView(mRootView);
        }
        titleDividerLine = findViewById(R.id.titleDividerLine);
        // The left title button goes through onBackPressed, so a subclass override, such as
        // popping a fragment, applies to it as well; the right button opens the feedback screen.
        mTitleBar.setOnTitleBarViewClickListener(new TitleBar.OnTitleBarViewClickListener() {
            @Override
            public void onTitleBarLeftViewClickListener() {
                onBackPressed();
            }

            @Override
            public void onTitleBarRightViewClickListener() {
                startProblemFeedBack();
            }

            @Override
            public void onTitleBarTitleTextClickListener() {

            }
        });
    }

    /**
     * Runs on every onResume. The overlay is inflated and added to the window's content view only
     * the first time, guarded by mainMoveLayout being null. Every call then resyncs the Bluetooth
     * icon with the connector's current state.
     */
    private void initBluetoothConnectedStateView() {

        if (mainMoveLayout == null) {
            rootViewGroup = (ViewGroup) ActivityBase.this.findViewById(android.R.id.content);
            // Inflated without a parent, so it gets default layout params when added to
            // rootViewGroup; because it is added last, it sits above the base frame.
            View view = getLayoutInflater().inflate(R.layout.bluetooth_status_layout_new, null);
            if (view == null)
                return;
            sunshineReportImage = (ImageView) view.findViewById(R.id.ivSunshineReport);
            mainMoveLayout = (MainMoveLayout) view.findViewById(R.id.mainMoveLayout);
            mainMoveLayout.setOnMainMoveClickListener(new MainMoveLayout.OnMainMoveClickListener() {
                @Override
                public void onMainMoveClick(View v) {
                    switch (v.getId()) {
                        // Tapping the report image opens the scan result dialog; the image starts
                        // as GONE below, and hideBluetoothConnectStateView hides it again.
                        case R.id.ivSunshineReport:
                            ScanResultDialog dialog = new ScanResultDialog(context, mSharedFileUtils, false);
                            dialog.show();
                            break;
                    }
                }
            });
            sunshineReportImage.setVisibility(View.GONE);
            rootViewGroup.addView(view);
        }

        updateBluetoothConnectState(BluetoothConnector.getInstance().isConnected());
    }

    /**
     * Keeps the display awake while any screen built on this class is shown.
     */
    private void setKeepScreenOn() {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams
                .FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Collects the firmware files found in the IMS_HJG folder under the VCI directory. It hands
     * them to the shared update manager together with the connector's data transfer and skip
     * callback, and all setters run before start() so start sees them.
     */
    private void startVciUpdate() {
        VciUpdateManager2 manager = VciUpdateManager2.getInstance();
        String dirPath = StoragePaths.vciDir + "IMS_HJG";
        List<FirmwareInfo> firmwareInfoList = FirmwareDao.queryAllFirmware(dirPath);
        manager.setActivity(this);
        manager.setTransfer(BluetoothConnector.getInstance().getDataTransfer());
        manager.setFirmwareFiles(firmwareInfoList);
        manager.setSkipCallback(BluetoothConnector.getInstance().getSkipCallback());
        manager.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the app settings page that questionDlg opened: ask for the permissions again,
        // in case the user granted them there.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            mPermissionHelper.requestPermissions();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with a slide to the right, the reverse of the
        // slide-in used by the start helpers.
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Finishes activities from the top, recursing, until the top activity is a HomeActivity,
     * VehicleRightActivity, ChooseCarTypeActivity or VincMainActivity, is the given activity, or
     * is null. Example: with Home, A and B open and activity A passed in, B is finished, then the
     * top is A and the recursion stops.
     */
    protected void goBackActivity(Activity activity) {
        Activity topActivity = appContext.getTopActivity();
        if (!(topActivity instanceof HomeActivity)
                && !(topActivity instanceof VehicleRightActivity)
                && !(topActivity instanceof ChooseCarTypeActivity)
                && !(topActivity instanceof VincMainActivity)
                && topActivity != null
                && topActivity != activity) {
            appContext.finishLastActivity();
            goBackActivity(activity);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * On API 26 only, a translucent or floating window gets its fixed orientation cleared before
     * super.onCreate, so the framework's own creation sees an unspecified orientation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.O) && isTranslucentOrFloating()) {
            boolean result = fixOrientation();
            Log.i("BaseActivity", "onCreate fixOrientation when Oreo, result = " + result);
        }
        super.onCreate(savedInstanceState);
        appContext = C90Application.getInstance();
        appContext.addActivity(this);
        context = this;
        // Loaded before the language step because applyLanguage receives this store.
        mSharedFileUtils = PreferenceStore.getInstance(this, "shared_file");
        // Must come before initBaseView's setContentView, since window features can't be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSelectLanguagePresenter = new SelectLanguagePresenterImpl(this);
        // Applied before the base frame is inflated, so those views are created after the language
        // is set.
        mSelectLanguagePresenter.applyLanguage(mSharedFileUtils);
        com.umeng.analytics.MobclickAgent.setScenarioType(this,
                com.umeng.analytics.MobclickAgent.EScenarioType.E_UM_NORMAL);
        initBaseView();

        setKeepScreenOn();
        // Registered last, after the views exist, because onEvent touches them; it is unregistered
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRegister = false;
        EventBus.getDefault().unregister(this);
        // Removes the entry that addActivity added in onCreate.
        C90Application.getInstance().activities.remove(this);
    }

    /**
     * Delivered on the main thread to every registered instance for each Message posted to the
     * default EventBus; only the instance set as current in onResume acts on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Message msg) {

        Log.i("EventBus", "处理EventBus消息CCC:" + this);

        boolean isCurrentActivity = false;
        Activity currentActivity = AppContext.getCurrentActivity();
        if (currentActivity != null && currentActivity.equals(this)) {
            isCurrentActivity = true;
            Log.i("EventBus", "处理EventBus消息DDD:" + this);
        }
        if (!isCurrentActivity)
            return;

        // Codes by effect: 0 stops the analysis presenter when this is an AnalyseActivity and
        // refreshes the Bluetooth icon. 1 refreshes the icon, closes the disconnected dialog and
        // starts the firmware update. 2 shows that dialog, aborts any running update and shows the
        // disconnected icon. 3 shows the discovery progress and 6 closes it. 1001 to 1004 go to
        // updateOBDSocketConnectState, and other codes are ignored.
        switch (msg.what) {
            case 0: {
                if (this instanceof AnalyseActivity) {
                    AnalysePresenter analysePresenter = AnalysePresenter
                            .getInstance();
                    if (analysePresenter != null)
                        analysePresenter.stop();
                }
                updateBluetoothConnectState(BluetoothConnector.getInstance().isConnected());
            }
            break;
            case 1: {
                updateBluetoothConnectState(BluetoothConnector.getInstance().isConnected());
                BluetoothDisconnectedDialog.dismissCurrent();
                startVciUpdate();
            }
            break;
            case 2: {
                BluetoothDisconnectedDialog.show3(this, R.style.dialogStyle, R.layout.activity_bluetooth_disconnect_dialog);
                VciUpdateManager2 manager = VciUpdateManager2.getInstance();
                manager.abortIfUpdating();
                updateBluetoothConnectState(false);
            }
            break;
            case 3: {
                if (isCurrentActivity)
                    BluetoothProgressDialog.showDiscovering(this);
            }
            break;
            case 1001:
            case 1002:
            case 1003:
            case 1004:
                updateOBDSocketConnectState(msg.what);
                break;
            case 6: {
                if (isCurrentActivity)
                    BluetoothProgressDialog.dismissCurrent();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
        // A disconnected dialog is closed when the screen leaves the foreground.
        BluetoothDisconnectedDialog.dismissCurrent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        // The permission helper sees the result first; the framework's handling runs only when the
        // helper reports that it did not consume it.
        if (mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isRegister)
            this.isRegister = true;
        com.umeng.analytics.MobclickAgent.onResume(this);
        // Marks this as the screen that onEvent acts in; the last activity to resume takes over.
        AppContext.setCurrentActivity(this);
        // Adds the overlay on the first resume and resyncs the icon, which covers connection
        // changes that happened while onEvent was ignoring this screen.
        initBluetoothConnectedStateView();
    }

    public Activity getActivity() {
        return ActivityBase.this;
    }

    /**
     * 显示蓝牙连接状态
     *
     * @param bluetoothConnectState
     */
    protected void updateBluetoothConnectState(boolean bluetoothConnectState) {
        // Returns without change when no view with id ivBluetooth is in the current hierarchy.
        if (findViewById(R.id.ivBluetooth) == null)
            return;
        if (bluetoothConnectState) {
            ((ImageView) findViewById(R.id.ivBluetooth)).setImageResource(R.drawable.bluetooth_connect);
        } else {
            ((ImageView) findViewById(R.id.ivBluetooth)).setImageResource(R.drawable.bluetooth_disconnect);
        }

    }

    /**
     * 更新服务器连接状态
     *
     * @param state
     */
    protected void updateOBDSocketConnectState(int state) {
        if (findViewById(R.id.ivServer) == null)
            return;
        // Only 1002 shows the connected icon; 1001, 1003 and 1004 from onEvent all show the
        // disconnected one.
        if (state == 1002) {
            ((ImageView) findViewById(R.id.ivServer)).setImageResource(R.drawable.obd_server_connected);
        } else {
            ((ImageView) findViewById(R.id.ivServer)).setImageResource(R.drawable.obd_server_disconnected);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 授权提示框
     *
     * @param content
     * @param OkText
     * @param FalseText
     * @param methodName
     */
    public void questionDlg(final String content, final String OkText, final String FalseText, final String
            methodName) {
        // The dialog can't be cancelled by back or by an outside tap, so the user must choose. The
        // positive button opens this app's system settings page for a result; the negative button
        // either ends the process or asks for permissions again.
        QuestionDialog.Builder builder = new QuestionDialog.Builder(context);
        String title = this.getResources().getString(R.string.str_alert_info_caption);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(OkText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                dialog.dismiss();

            }
        });
        builder.setNegativeButton(FalseText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Decided by the button text: when the negative label equals the quit string,
                // System.exit(0) ends the process and the lines after it never run. Any other
                // label dismisses the dialog and asks for permissions again.
                if (getResources().getString(R.string.permission_msg_quit).equals(FalseText)) {
                    System.exit(0);
                }
                dialog.dismiss();
                mPermissionHelper.requestPermissionsAgain(true);
            }

        });
        // methodName is optional and is passed to the builder's setAlignment only when it is
        // non-null.
        if (methodName != null) {
            builder.setAlignment(methodName);
        }
        // Stored in a field; a later call replaces the reference.
        questionDlg = builder.create();
        questionDlg.setOwnerActivity(this);
        questionDlg.setCancelable(false);
        questionDlg.setCanceledOnTouchOutside(false);
        questionDlg.show();
    }

    /**
     * 授权提示框
     *
     * @param content
     * @param OkText
     * @param FalseText
     */
    public void questionDlg(final String content, final String OkText, final String FalseText) {
        questionDlg(content, OkText, FalseText, null);
    }


    /**
     * 信息提示框
     *
     * @param title
     * @param message
     */
    public void tipDialog(final String title, final CharSequence message, final int gravity) {
        // Uses the default height ratio of 0.3.
        tipDialog(title, message, gravity, 0.3);
    }

    /**
     * 信息提示框
     *
     * @param title
     * @param message
     * @param ratio
     */
    public void tipDialog(final String title, final CharSequence message, final int gravity, final double ratio) {

        // Built and shown on the UI thread of the application's top activity, not necessarily this
        // one. This lets the method be called from any thread, and the dialog appears on whichever
        // screen is in front.
        C90Application.getInstance().getTopActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Context context = C90Application.getInstance().getTopActivity();
                        WaitDialog.WaitDialogBuilder builder = new WaitDialog.WaitDialogBuilder(C90Application
                                .getInstance().getTopActivity());
                        builder.setTitle(title);
                        builder.setMessage(message);
                        builder.setGravity(gravity);
                        builder.setHeightRatio(ratio);
                        builder.setPositiveButton(context.getResources().getString(
                                R.string.str_alert_info_confirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Dismisses through the field, then runs the
                                        // tidDialogDismissCallback hook, and only after that
                                        // clears the field.
                                        if (infoAlert != null)
                                            infoAlert.dismiss();
                                        tidDialogDismissCallback();
                                        infoAlert = null;
                                    }
                                });
                        infoAlert = builder.create();
                        infoAlert.setOwnerActivity(C90Application.getInstance().getTopActivity());
                        infoAlert.setCancelable(false);
                        infoAlert.show();
                    }
                }
        );
    }

    public void loginAgain() {
    }

    /**
     * Empty hook that runs when the tip dialog's confirm button is pressed; subclasses can
     * override it.
     */
    public void tidDialogDismissCallback() {
    }

    /**
     * 为tipDialog() 做重载
     *
     * @param title
     * @param message
     */
    public void tipDialog(final String title, final String message) {
        // A left-aligned tip with the default 0.3 height ratio.
        tipDialog(title, message, Gravity.LEFT);
    }

    /**
     * 登录超时提示框
     *
     * @param message
     * @param OkText
     */
    public void showLoginTimeoutDialog(final String message, final String OkText) {
        // The dialog can't be cancelled, so its button is the only way out: it opens the login
        // screen and then closes the dialog.
        WaitDialog.WaitDialogBuilder builder = new WaitDialog.WaitDialogBuilder(
                context);
        builder.setTitleRes(R.string.str_alert_info_caption);
        builder.setMessage(message);
        builder.setPositiveButton(OkText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        toLoginActivity();
                        mInfoAlert.dismiss();
                    }
                });
        mInfoAlert = builder.create();
        mInfoAlert.setOwnerActivity(this.getActivity());
        mInfoAlert.setCancelable(false);
        mInfoAlert.show();
    }

    /**
     * Dialogs are kept in fields so their click handlers can dismiss them; each show replaces the
     * earlier reference.
     */
    private WaitDialog mInfoAlert = null;//提示消息框

    private QuestionDialog questionDlg = null;//询问对话框
    private WaitDialog infoAlert = null;

    /**
     * Returns a fresh lookup of the same store when called before onCreate has set the field.
     */
    public PreferenceStore getSharedFileUtils() {
        if (this.mSharedFileUtils == null) {
            return PreferenceStore.getInstance(this, "shared_file");
        }
        return this.mSharedFileUtils;
    }

    public TitleBar getTitleBar() {
        return this.mTitleBar;
    }

    /**
     * 超时退出
     */
    protected void startLoginActivity() {
        // Stored login data is cleared first, then the timeout dialog is shown; its button leads
        // to the login screen.
        clearLoginUserInfo();
        showLoginTimeoutDialog(this.context.getResources().getString(
                R.string.RESPONSE_TIME_OUT), this.context.getResources()
                .getString(R.string.confirm));
    }

    /**
     * Empties the stored user, VCI and GUID fields and sets the VCI count to 0. It also closes the
     * vehicle authorization manager, clears the application's login user and signs the analytics
     * profile off. mSharedFileUtils is used directly, so onCreate must have run.
     */
    protected void clearLoginUserInfo() {// 登出清理数据

        C90Application c = C90Application.getInstance();
        mSharedFileUtils.setUserVci("");
        mSharedFileUtils.setVciFunctionPowers("");
        mSharedFileUtils.setLoginUser("");
        VehicleAuthorManager.getInstance().close();
        mSharedFileUtils.setVciStatus("");
        mSharedFileUtils.setVciImpose("");
        mSharedFileUtils.setVciCount(0);
        mSharedFileUtils.setGuid("");
        c.setLoginUser(null);
        com.umeng.analytics.MobclickAgent.onProfileSignOff();
    }

    /**
     * Releases the Bluetooth link only when it is connected, but always stops the data transfer
     * and blanks the device address, PIN and serial number before clearing user data.
     */
    private void Logout() {
        BluetoothConnector c = BluetoothConnector.getInstance();
        if (c.isConnected()) {
            c.release();
        }
        c.getDataTransfer().stop();
        c.setDeviceAddress("");
        c.setPinCode("");
        c.setSerialNumber("");
        clearLoginUserInfo();
    }

    /**
     * 取消应用
     */
    protected void setCancelApp() {
        // A full logout followed by the login screen; this activity itself is not finished here.
        Logout();
        toLoginActivity();
    }

    public void setDividerLineVisibility(int visibility) {
        // Usable only after onCreate, because titleDividerLine comes from the base layout.
        titleDividerLine.setVisibility(visibility);
    }

    public void setTitleBarBackgroud(Drawable drawable) {
        mTitleBar.setBackground(drawable);
    }

    /**
     * 跳转至登录页面
     */
    protected void toLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        Bundle bundle = new Bundle();
        // Passes LOGIN_FROM = 1 as an extra to the login screen.
        bundle.putInt("LOGIN_FROM", 1);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Pairs with the onCreate step: on API 26 a translucent or floating screen ignores orientation
     * requests entirely; everywhere else the request passes through.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.O) && isTranslucentOrFloating()) {
            Log.i("BaseActivity", "avoid calling setRequestedOrientation when Oreo.");
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * Shows a short no-network toast and returns false only when NetWorkUtils reports 0; any other
     * value counts as connected.
     */
    public boolean WifiNet(){
        int type = NetWorkUtils.isNetworkAvailable(context);
        if(type==0){
            Toast.makeText(context, this.getResources().getString(R.string.no_network),Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * 查询Window 是否透明
     * @return
     */
    private boolean isTranslucentOrFloating(){
        // Reads the window style attributes through the internal Window styleable array, then
        // calls ActivityInfo's static isTranslucentOrFloating by reflection. Any failure is
        // printed and treated as false, which leaves orientation handling unchanged.
        boolean             isTranslucentOrFloating = false;
        try{
            int[]       styleableRes =(int[])Class.forName("com.android.internal.R$styleable").getField
                    ("Window").get(null);
            TypedArray      ta = obtainStyledAttributes(styleableRes);
            Method  m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (Boolean)m.invoke(null, ta);
            m.setAccessible(false);
        }catch(Exception e) {
            e.printStackTrace();
        }

        return isTranslucentOrFloating;

    }

    /**
     *
     * 跳转至反馈页面
     */
    public void startProblemFeedBack() {
        Intent intent = new Intent(getActivity(), FeedbackActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转至某页面，加入页面动画
     *
     * @param clz
     */
    public void startActivity(Class<?> clz) {
        // Every start helper slides the new screen in from the right. The two non-result variants
        // set NEW_TASK and SINGLE_TOP, so an instance already at the top is reused rather than
        // stacked; the for-result variants set no flags.
        Intent intent = new Intent(this, clz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 跳转至某页面（含onActivitForResult），加入页面动画
     *
     * @param clz
     */
    public void startActivityForResult(Class<?> clz, int requestCode) {
        Intent intent = new Intent(this, clz);
        startActivityForResult(intent, requestCode);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 跳转至某页面，加入页面动画
     *
     * @param clz
     */
    public void startActivity(Intent intent, Class<?> clz) {
        // Overwrites the intent's target class and all of its flags; extras already on the intent
        // are kept.
        intent.setClass(this, clz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 跳转至某页面（含onActivitForResult），加入页面动画
     *
     * @param clz
     */
    public void startActivityForResult(Intent intent, Class<?> clz, int requestCode) {
        intent.setClass(this, clz);
        startActivityForResult(intent, requestCode);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public boolean isChineseLanguage(){
        // True only when the stored language id equals the simplified Chinese id.
        return mSharedFileUtils.getAppLanguage() == AppLanguage.CHINESE_SIMPLE.getLanguageId();
    }

    /**
     * 隐藏主界面显示蓝牙连接状态图标的view
     */
    protected void hideBluetoothConnectStateView() {
        // Does nothing before the overlay has been created on the first resume.
        if (sunshineReportImage == null)
            return;
        sunshineReportImage.setVisibility(View.GONE);
    }
}
