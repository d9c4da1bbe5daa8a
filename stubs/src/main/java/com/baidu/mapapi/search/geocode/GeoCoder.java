// Stands in for Baidu search SDK's GeoCoder. Geocoding needs Baidu's servers; this one hands on to
// Android's Geocoder (see Geocoding): reverseGeoCode answers the point with the addresses Android gives
// for it, the first one's province, city and district and all of them as the places nearby. After
// destroy the listener hears nothing.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.Geocoding;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng point = option.location;
        Geocoding.at(point, 0, places -> answer(point, places));
        return true;
    }

    private void answer(LatLng point, List<PoiInfo> places) {
        if (listener == null) {
            return;
        }
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.error = Geocoding.error(places);
        result.location = point;
        if (places != null && !places.isEmpty()) {
            result.addressDetail.province = places.get(0).province;
            result.addressDetail.city = places.get(0).city;
            result.addressDetail.district = places.get(0).area;
            result.poiList = places;
        }
        listener.onGetReverseGeoCodeResult(result);
    }

    public void destroy() {
        listener = null;
    }
}
