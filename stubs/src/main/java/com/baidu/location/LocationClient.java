// Stands in for Baidu's location client. Baidu's own positioning needs its servers; this client hands
// on to Android's LocationManager: while started it keeps the enabled providers fixing and, every scan
// span, gives its listeners the newest fix Android holds as a BDLocation, with the address and city
// that Android's Geocoder gives for it (none when it knows none). Without the location permission no
// fix comes, as with Baidu's.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient implements Runnable {

    /**
     * The span is fixed here and cannot be set, unlike Baidu's client, which takes it from a
     * LocationClientOption.
     */
    private static final long SCAN_SPAN = 1000;
    private final LocationManager manager;
    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationListener providers = fix -> { };
    private final List<BDLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        try {
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, SCAN_SPAN, 0, providers, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            return;
        }
        handler.post(this);
    }

    public void stop() {
        handler.removeCallbacks(this);
        manager.removeUpdates(providers);
    }

    @Override
    public void run() {
        handler.postDelayed(this, SCAN_SPAN);
        Location fix = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        if (fix == null) {
            return;
        }
        BDLocation location = new BDLocation();
        location.setLatitude(fix.getLatitude());
        location.setLongitude(fix.getLongitude());
        location.setRadius(fix.getAccuracy());
        try {
            for (android.location.Address found
                    : geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1)) {
                location.getAddress().address = found.getAddressLine(0);
                location.getAddress().city = found.getLocality();
            }
        } catch (IOException e) {
            // no address, as without a network
        }
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }
}
