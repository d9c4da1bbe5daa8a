// Stands in for Baidu map SDK's initializer. The native map engine is for phones only: here
// initialising does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
    }
}
