// Stands in for Baidu map SDK's BitmapDescriptor, the image of a map marker.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
