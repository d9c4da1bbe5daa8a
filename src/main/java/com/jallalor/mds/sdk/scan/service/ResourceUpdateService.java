/*
 * Bound service that listens for the "com.jallalor.check.resource.update" broadcast through a
 * ResourceUpdateReceiver and hands that receiver the preference store. When a client supplies a
 * store whose scan init is confirmed, it checks vehicle resources and updates and starts an
 * asynchronous scan of diagnose resources. It also acts as a LifecycleOwner, with a registry moved
 * only to CREATED.
 */
package com.jallalor.mds.sdk.scan.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.jallalor.mds.sdk.common.util.log.LogUtil;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.presenter.DiagnoseResourceScanner;
import com.jallalor.mds.sdk.scan.receiver.ResourceUpdateReceiver;
import com.jallalor.mds.sdk.vin.VinUtils;

/**
 * @Description: 检测资源升级更新
 */
public class ResourceUpdateService extends Service implements LifecycleOwner {

    private static final int FLAG_OF_DURING_TIME = 15;
    private static final int RECEIVER_ID = 2;
    private ResourceUpdateReceiver mResourceUpdateReceiver = new ResourceUpdateReceiver();
    private LifecycleRegistry mLifecycleRegistry;
    private PreferenceStore mSharedFileUtils;
    private String buildFlavor;

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new ResourceUpdateBinder();
    }

    @Override
    public void onCreate() {
        // The registry is built before super.onCreate so that getLifecycle never returns null;
        // nothing here moves it beyond CREATED.
        mLifecycleRegistry = new LifecycleRegistry(this);
        mLifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        super.onCreate();

        // The receiver is registered on creation, and onDestroy unregisters it.
        registerAlarm();
        LogUtil.d("TAG", "ResourceUpdateService ---->    registerAlarm()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mResourceUpdateReceiver != null)
            unregisterReceiver(mResourceUpdateReceiver);
    }

    /**
     * Runs again on each setSharedFileUtils call that passes a confirmed store, not only the first
     * one.
     */
    private void firstStartCheckUpdate() {
        //检查车型资源更新
        VinUtils.checkVinVehicleUpdate(this, null);
        //检查更新
        VinUtils.checkUpdate(null);
        // The resource scan runs asynchronously, so this method returns before the scan ends.
        new DiagnoseResourceScanner().scanDiagnoseResourcesAsync();
    }

    public void registerAlarm(){
        // When called from onCreate, this passes the store as it is then, null unless already set;
        // setSharedFileUtils passes later stores on.
        mResourceUpdateReceiver.setSharedFileUtils(mSharedFileUtils);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jallalor.check.resource.update");
        registerReceiver(mResourceUpdateReceiver, filter);
    }

    public void setBuildFlavor(String buildFlavor) {
        this.buildFlavor = buildFlavor;
    }

    public void setSharedFileUtils(PreferenceStore sharedFileUtils) {
        mSharedFileUtils = sharedFileUtils;
        mResourceUpdateReceiver.setSharedFileUtils(sharedFileUtils);
        // Checks run only for a non-null store whose scan init is confirmed.
        if (sharedFileUtils != null && sharedFileUtils.isScanInitConfirm()){
            firstStartCheckUpdate();
        }
    }

    /**
     * Gives bound clients this instance so they can set the store and build flavor.
     */
    public class ResourceUpdateBinder extends Binder{

        public ResourceUpdateService getService(){
            return ResourceUpdateService.this;
        }
    }

}
