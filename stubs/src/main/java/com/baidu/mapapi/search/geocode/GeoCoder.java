// Stands in for Baidu search SDK's GeoCoder. Geocoding needs Baidu's servers, which are not
// reached here: no request is sent (reverseGeoCode answers false) and the listener is never
// called.
package com.baidu.mapapi.search.geocode;

public class GeoCoder {

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        return false;
    }

    public void destroy() {
    }
}
