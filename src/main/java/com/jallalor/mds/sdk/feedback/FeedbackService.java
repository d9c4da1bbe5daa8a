/*
 * Bound service that keeps one DiagnoseLogManager and feeds it two signals: network changes from a
 * connectivity broadcast, and adapter link states from the connect_status channel of
 * MagicMessenger. Clients bind, reach the service through FeadBackBinder, and must call
 * createDiagnoseManager before any signal is passed on. onDestroy undoes both registrations.
 */
package com.jallalor.mds.sdk.feedback;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import cn.leo.messenger.MagicMessenger;

/**
 * Bound service that holds the DiagnoseLogManager and tells it of network changes and of the
 * adapter's link (the connector's "connect_status"), so that waiting logs and OBD check records go
 * up once a network is there and no adapter is connected.
 */
public class FeedbackService extends Service {
    private final FeadBackBinder binder = new FeadBackBinder();
    private DiagnoseLogManager diagnoseLogManager;

    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before createDiagnoseManager are ignored, because the manager
            // does not exist yet.
            if (diagnoseLogManager == null) {
                return;
            }
            int status = NetWorkUtils.isNetworkAvailable(context);
            diagnoseLogManager.onNetChange(status);
            // OBD check records are pushed on every change that leaves some network available, not
            // only the first such change.
            if (status != BaseDiagnoseLog.NETWORK_NONE) {
                diagnoseLogManager.uploadOBDCheckRecords();
            }
        }
    };

    public class FeadBackBinder extends Binder {
        public FeedbackService getService() {
            return FeedbackService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered for the whole life of the service, so network events are seen even while no
        // screen is bound.
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(netReceiver);
        // The subscription exists only if createDiagnoseManager ran, and the manager being
        // non-null shows that it did.
        if (diagnoseLogManager != null) {
            MagicMessenger.unsubscribe("connect_status");
        }
        super.onDestroy();
    }

    /**
     * Made once per service; the screen that binds first sets it up. loginUser is the signed-in
     * user of that screen (the manager reads the stored one when it uploads).
     */
    public void createDiagnoseManager(LoginUser loginUser, String appClientId, PreferenceStore sharedFileUtils, String buildFlavor) {
        // Later calls are ignored, so the first caller's appClientId, store and flavor stay for
        // the life of the service.
        if (diagnoseLogManager == null) {
            diagnoseLogManager = new DiagnoseLogManager(BaseDiagnoseLog.UPLOAD_NONE, appClientId, sharedFileUtils, this, buildFlavor);
            MagicMessenger.subscribe("connect_status", bundle -> {
                // Only bluetooth events change the state. A bluetooth_status of 1 maps to
                // connected; any other value maps to closed.
                if ("bluetooth".equals(bundle.getString("type"))) {
                    diagnoseLogManager.setConnectStatus(bundle.getInt("bluetooth_status") == 1
                            ? BaseDiagnoseLog.BLUETOOTH_CONNECT_SUCCESS : BaseDiagnoseLog.BLUETOOTH_CLOSE);
                }
            });
        }
    }

    public DiagnoseLogManager getDiagnoseLogManager() {
        return diagnoseLogManager;
    }
}
