// Stands in for Baidu search SDK's PoiSearch. POI search needs Baidu's servers; this one hands on to
// Android's Geocoder (see Geocoding): a city search answers the places the city and keyword name, a
// nearby search the addresses Android gives around the point (radius and keyword aside), page by page.
// After destroy the listener hears nothing.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.Geocoding;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        Geocoding.named(option.city + option.keyword, option.pageNum, this::answer);
        return true;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        Geocoding.at(option.location, option.pageNum, this::answer);
        return true;
    }

    private void answer(List<PoiInfo> places) {
        if (listener == null) {
            return;
        }
        PoiResult result = new PoiResult();
        result.error = Geocoding.error(places);
        result.allPoi = places;
        listener.onGetPoiResult(result);
    }

    public void destroy() {
        listener = null;
    }
}
