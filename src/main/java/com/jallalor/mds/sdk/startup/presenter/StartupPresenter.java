/*
 * Runs the start-up sequence for the first screen on the caller's thread. It initialises the Umeng
 * statistics SDK, checks that external storage is mounted, sets up the storage folders when none
 * are set, makes sure the customer folder exists, and reports the outcome through
 * StartupView.onStorageChecked.
 */
package com.jallalor.mds.sdk.startup.presenter;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.startup.view.StartupView;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;

/**
 * Starts the statistics of a new run, then checks the storage folder and tells the first screen.
 */
public class StartupPresenter extends BasePresenter3 {
    private StartupView view;

    public StartupPresenter(Context context, StartupView view, BaseView host) {
        this.mContext = context;
        this.view = view;
    }

    /**
     * appKey and channel go to the statistics SDK; with autoPage the pages are counted
     * automatically. The storage is usable when external storage is mounted and the customer
     * folder exists or can be made.
     */
    public void start(boolean autoPage, String appKey, String channel, String project) {
        // preInit with key and channel comes first, then init for a phone-type device.
        UMConfigure.preInit(mContext, appKey, channel);
        UMConfigure.init(mContext, UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(autoPage ? MobclickAgent.PageMode.AUTO : MobclickAgent.PageMode.MANUAL);
        boolean usable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // The folders are set up here when no activity start has done it yet: the first screen
        // loads its assets into them right after this check (same project names as the app's).
        if (usable && TextUtils.isEmpty(StoragePaths.rootDir)) {
            // The result of initialize replaces usable, so a failed set-up reports false even when
            // storage is mounted.
            usable = StoragePaths.initialize(mContext, PreferenceStore.getInstance(mContext, "shared_file"), appKey, channel, true, project);
        }
        // A null customerDir leaves usable as it was; otherwise the folder must exist already or
        // be created now.
        if (usable && StoragePaths.customerDir != null) {
            File dir = new File(StoragePaths.customerDir);
            usable = dir.exists() || dir.mkdirs();
        }
        // Called exactly once per start, with false when any check failed.
        view.onStorageChecked(usable);
    }
}
