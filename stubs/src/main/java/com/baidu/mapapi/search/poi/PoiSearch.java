// Stands in for Baidu search SDK's PoiSearch. POI search needs Baidu's servers, which are not
// reached here: no request is sent (the searches answer false) and the listener is never called.
package com.baidu.mapapi.search.poi;

public class PoiSearch {

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        return false;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        return false;
    }

    public void destroy() {
    }
}
