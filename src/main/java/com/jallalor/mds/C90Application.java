package com.jallalor.mds;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import cn.jpush.android.api.JPushInterface;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.data.VehicleAuthorManager;
import com.jallalor.mds.sdk.database.DatabaseOpener;
import com.jallalor.mds.sdk.datatransfer.DataTransferService;
import com.jallalor.mds.sdk.feedback.FeedbackService;
import com.jallalor.mds.sdk.feedback.utils.LogSaveUtils;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.okhttp.JbtOkHttp;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.service.CheckUploadService;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.http.BaseUrl;
import com.jallalor.mds.view.customview.AppContextHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class C90Application extends Application {
    /**
     * Insertion order is kept, so the last element is the most recently added activity.
     * getTopActivity and finishLastActivity rely on this.
     */
    public List<Activity> activities = new LinkedList<>();
    private static C90Application instance;
    private LoginUser loginUser;
    private PreferenceStore preferences;
    private boolean featureEnabled = false;
    private CheckUploadService checkUploadService;
    private  DataTransferService dataTransferService  = null;
    private  FeedbackService feedbackService = null;
    // Static block to add default factories for SmartRefreshLayout header and footer
    static {
        // Runs once at class load, before any SmartRefreshLayout exists. Every layout that has no
        // header or footer of its own gets these.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            layout.setPrimaryColorsId(R.color.gray, android.R.color.white);
            return new ClassicsHeader(context);
        });

        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
            ClassicsFooter footer = new ClassicsFooter(context);
            footer.setDrawableSize(20);
            return footer;
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Comes after super so that the base context is already attached when install runs.
        androidx.multidex.MultiDex.install(this);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }


    /**
     * Null entries are skipped, and finished activities stay in the list.
     */
    public void finishAllActivities() {
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * The list must not be empty, or get throws IndexOutOfBoundsException. The activity is removed
     * from tracking before it finishes.
     */
    public void finishLastActivity() {
        Activity lastActivity = activities.get(activities.size() - 1);
        activities.remove(activities.size() - 1);
        lastActivity.finish();
    }

    public CheckUploadService getCheckUploadService() {
        return checkUploadService;
    }

    /**
     * Throws IndexOutOfBoundsException when no activity has been added.
     */
    public Activity getTopActivity() {
        return activities.get(activities.size() - 1);
    }


    public DataTransferService getDataTransferService() {
        return dataTransferService;
    }

    public FeedbackService getFeedbackService() {
        return feedbackService;
    }

    public void setCheckUploadService(CheckUploadService checkUploadService) {
        this.checkUploadService = checkUploadService;
    }

    public void setDataTransferService(DataTransferService dataTransferService) {
        this.dataTransferService = dataTransferService;
    }

    public void setFeedbackService(FeedbackService feedbackService) {
        this.feedbackService = feedbackService;
    }

    /**
     * Number of activities started but not yet stopped. It is 0 only while no activity is in the
     * started state.
     */
    private int startedActivityCount = 0;

    private void initApiConstants() {
        AppConfig.cookieValue = "API_SECRET_PLACEHOLDER^%s@%s";
        AppConfig.sessionId = "API_SALT_PLACEHOLDER^%s";
        AppConfig.deviceId = "API_SECRET_PLACEHOLDER^%s@%s";
        AppConfig.deviceName = "DEVICE_KEY_PLACEHOLDER";

        AppConfig.diagnoseUploadMethod = "ds.diagnose.upload";
        AppConfig.diagnoseUploadQueryMethod = "ds.diagnose.query";

        AppConfig.storeUrl = "JBT-M-002";
        AppConfig.paymentUrl = "JBT-S006";
        AppConfig.upgradeUrl = "HJG_P_1080_1920";

        AppConfig.dsPlatformUrl = "http://api-one.example/v2";
        AppConfig.tokenGatewayUrl = "http://gateway.example/api/v1/service";

        BaseUrl.PLATFORM_URL = "http://api-one.example/v2";
        // -Dmds.backend=http://127.0.0.1:PORT points every host at the replacement backend (stubs/backend).
        if (!TextUtils.isEmpty(System.getProperty("mds.backend"))) {
            AppConfig.useBackend(System.getProperty("mds.backend"));
        }
    }

    public static C90Application getInstance() {
        return instance;
    }

    public  LoginUser getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(LoginUser loginUser) {
        this.loginUser = loginUser;
        // A null user is stored but leaves the push alias untouched. A non-null user re-registers
        // the alias with its username.
        if (loginUser != null) {
            JPushInterface.setAlias(this, 0, loginUser.getUsername());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance returns this object to anything called later in onCreate.
        // Before this line it returns null.
        instance = this;
        AppContextHolder.setAppContext(this);
        initApiConstants();
        UMConfigure.preInit(this, null, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
        preferences = PreferenceStore.getInstance(this, "shared_file");

        JbtOkHttp.getInstance().init(this);
        DatabaseOpener.INSTANCE.init(this);
        DatabaseOpener.INSTANCE.setDebug(false);
        VinUtils.init(this);
        LogSaveUtils.getInstance().setAppInfo("IMS_HJG_C60_V2.3.8");
        cn.leo.messenger.MagicMessenger.init(this);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        // Restore the logged-in user
        String loginUserJson = preferences.getLoginUser();
        // Restores the user early, without the vehicle database. That database waits for the first
        // activity start, when StoragePaths is ready.
        if (!TextUtils.isEmpty(loginUserJson)) {
            LoginUser user = GsonUtils.fromJson(loginUserJson, LoginUser.class);
            setLoginUser(user);
        }
        // Registered last because the callbacks use instance and preferences, which are assigned
        // above.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment compares the old value, so this block runs only when the count goes
            // from 0 to 1. That happens on a cold start and on every return from the background.
            if (startedActivityCount++ == 0) {
                preferences = PreferenceStore.getInstance(instance, "shared_file");
                String loginUserJson = preferences.getLoginUser();
                if (TextUtils.isEmpty(StoragePaths.rootDir)) {
                    // StoragePaths is set up only once per process, while rootDir is still empty.
                    // It must run before loadVehicleDatabase below, which reads
                    // StoragePaths.downloadDir.
                    StoragePaths.initialize(instance, preferences, "HJG_C60", "IMS_HJG_C60",
                            true, "IMS_HJG_C60");
                }
                // The stored login is re-read on each return to the foreground, so a login saved
                // while the app was hidden is picked up. The vehicle database is loaded only when
                // a user is stored.
                if (!TextUtils.isEmpty(loginUserJson)) {
                    LoginUser user = GsonUtils.fromJson(loginUserJson, LoginUser.class);
                    setLoginUser(user);
                    loadVehicleDatabase();
                }

            }
        }


        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }


        @Override
        public void onActivityResumed(Activity activity) {

        }


        @Override
        public void onActivityPaused(Activity activity) {
        }


        @Override
        public void onActivityStopped(Activity activity) {
            // Pre-decrement pairs with the increment in onActivityStarted. Reaching 0 means no
            // started activity is left, so the app has gone to the background.
            if (--startedActivityCount == 0) {
                lastStoppedActivity = activity;
                stoppedToBackground = true;
            }
        }


        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }


        @Override
        public void onActivityDestroyed(Activity activity) {
        }

    };
    private Activity lastStoppedActivity;
    private boolean stoppedToBackground;

    /**
     * Requires StoragePaths.downloadDir to be initialized. The caller in onActivityStarted
     * guarantees this.
     */
    public void loadVehicleDatabase() {
        int preVersion = preferences.getAppVersionCode();
        VehicleAuthorManager dataManager = VehicleAuthorManager.getInstance();
        File updateFile = new File(StoragePaths.downloadDir + File.separator + "VehicleAuthor.db");
        // Both branches open the same directory
        if (preVersion >= 238 && updateFile.exists()) {
            dataManager.open(StoragePaths.downloadDir);
        } else {
            dataManager.open(StoragePaths.downloadDir);
        }
    }

    public boolean isFeatureEnabled() {
        return featureEnabled;
    }

    public void setFeatureEnabled(boolean enabled) {
        featureEnabled = enabled;
    }


}
