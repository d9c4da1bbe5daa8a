// Stands in for Baidu map SDK's initializer. The native map engine is for phones only: here
// initialising keeps the app's context, from which the search stand-ins reach Android's Geocoder.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    /**
     * Ignored in this stub: points stay in the WGS84 coordinates Android gives, whatever type is
     * set, unlike the SDK, which uses the set type.
     */
    public static void setCoordType(CoordType type) {
    }
}
