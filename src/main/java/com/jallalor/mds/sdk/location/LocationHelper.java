package com.jallalor.mds.sdk.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One location source for the app: callers register a listener, start a request and stop it when
 * a fix has come. The map SDK's location client is not part of this build, so no fix is delivered.
 */
public class LocationHelper {

    private static LocationHelper instance;
    private final List<BDLocationListener> listeners = new ArrayList<>();

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    public void registerListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void startLocation(BDLocationListener listener) {
        registerListener(listener);
    }

    public void requestLocation(BDLocationListener listener) {
        registerListener(listener);
    }

    public void stopLocation() {
        listeners.clear();
    }

    public void stop() {
        stopLocation();
    }
}
