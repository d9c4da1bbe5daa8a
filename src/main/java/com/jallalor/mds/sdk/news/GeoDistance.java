/*
 * Approximates the distance between two longitude/latitude points with a flat projection and
 * returns it as whole kilometres rounded up, formatted as a double string.
 */
package com.jallalor.mds.sdk.news;

public class GeoDistance {
    static double PI = 3.14159265359;
    static double TWO_PI = 6.28318530712;
    static double DEG_TO_RAD = 0.01745329252;
    static double EARTH_RADIUS = 6370693.5; // approximated earth radius in meters

    //计算两点间的距离
    public static String calculateDistance(double longitude1, double latitude1, double longitude2, double latitude2) {

        latitude1 *= DEG_TO_RAD;
        latitude2 *= DEG_TO_RAD;
        //计算横坐标
        double xLength = longitude1 * DEG_TO_RAD - longitude2 * DEG_TO_RAD;
        // Folds the longitude difference into the shorter way round the globe; the sign this
        // leaves does not matter because the value is squared.
        if (xLength > PI) {
            xLength = TWO_PI - xLength;
        } else if (xLength < -PI) {
            xLength += TWO_PI;
        }
        //计算纵坐标
        double yLength = latitude1 - latitude2;
        // The east-west scale uses the cosine of the first latitude only.
        xLength *= EARTH_RADIUS * Math.cos(latitude1);
        yLength *= EARTH_RADIUS;

        //距离单位是米
        double distance = Math.sqrt(xLength * xLength + yLength * yLength);
        //距离单位是千米
        distance = distance / 1000 ;
        // Example: two points one degree of latitude apart give about 111189.6 m, then 111.19 km,
        // which ceils to "112.0".
        distance = Math.ceil(distance);
        return distance + "";
    }
}
