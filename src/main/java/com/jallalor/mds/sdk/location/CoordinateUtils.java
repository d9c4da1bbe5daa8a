/*
 * Shifts a position from one coordinate system to another by working in polar form.
 */
package com.jallalor.mds.sdk.location;

/**
 * Turns a GCJ-02 ("mars") position into the BD-09 one the backend takes; the result is
 * {longitude, latitude}.
 */
public class CoordinateUtils {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static double[] convert(double lon, double lat) {
        // The radius and angle of (lon, lat) are nudged by small sine and cosine terms of the
        // scaled coordinates, then turned back into x and y and offset.
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        return new double[]{z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }
}
