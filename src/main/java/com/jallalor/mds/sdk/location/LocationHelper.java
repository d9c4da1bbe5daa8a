/*
 * Shares one location client among many listeners. Registering the first listener creates and
 * starts the client, every fix it reports is fanned out to all registered listeners, and stopping
 * clears every listener and discards the client. All state lives in the singleton returned by
 * getInstance.
 */
package com.jallalor.mds.sdk.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

/**
 * One location source for the app: callers register a listener, start a request and stop it when
 * a fix has come. A location client runs while listeners wait and each fix goes to all of them.
 */
public class LocationHelper implements BDLocationListener {

    private static LocationHelper instance;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private Context context;
    private LocationClient client;

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper();
        }
        // Refreshed on every call and reduced to the application context, which is the context any
        // client created later will receive.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void registerListener(BDLocationListener listener) {
        // A listener added twice is kept once, so it receives each fix once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // The client is created and started only when none exists; later registrations join the
        // running one.
        if (client == null) {
            client = new LocationClient(context);
            client.registerLocationListener(this);
            client.start();
        }
    }

    public void startLocation(BDLocationListener listener) {
        registerListener(listener);
    }

    public void requestLocation(BDLocationListener listener) {
        registerListener(listener);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Iterates over a copy so that a listener can register, or stop the helper, from inside
        // its own callback without breaking the loop.
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    public void stopLocation() {
        // Clears every listener, not only the caller's, and the next registration starts a fresh
        // client.
        listeners.clear();
        if (client != null) {
            client.stop();
            client = null;
        }
    }

    public void stop() {
        stopLocation();
    }
}
