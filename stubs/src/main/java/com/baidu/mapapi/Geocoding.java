// Not a Baidu class: what the search stand-ins (GeoCoder, PoiSearch) share. Baidu's searches need its
// servers; these hand on to Android's Geocoder, made from the context the app gave SDKInitializer:
// asked off the main thread, as the SDK searches, its addresses turned into places (PoiInfo), a page
// of 10 (the SDK's default), handed to the main thread, where the SDK calls its listeners; null when
// the Geocoder fails.
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class Geocoding {
    private static final int PAGE = 10;

    /** The places at the point, nearest first. */
    public static void at(LatLng point, int page, Consumer<List<PoiInfo>> answer) {
        ask((geocoder, listener) -> geocoder.getFromLocation(point.latitude, point.longitude,
                (page + 1) * PAGE, listener), page, answer);
    }

    /** The places the name describes. */
    public static void named(String name, int page, Consumer<List<PoiInfo>> answer) {
        ask((geocoder, listener) -> geocoder.getFromLocationName(name, (page + 1) * PAGE, listener), page, answer);
    }

    public static SearchResult.ERRORNO error(List<PoiInfo> places) {
        return places == null ? SearchResult.ERRORNO.NETWORK_ERROR
                : places.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
    }

    private static void ask(BiConsumer<Geocoder, Geocoder.GeocodeListener> ask, int page,
                            Consumer<List<PoiInfo>> answer) {
        Geocoder geocoder = new Geocoder(SDKInitializer.context);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> ask.accept(geocoder, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> found) {
                List<PoiInfo> places = new ArrayList<>();
                // Paging is done here, not by a server: page 2 asks Android for 30 addresses and
                // keeps those from index 20 on, so if Android finds fewer than 21 the page is
                // empty and error gives RESULT_NOT_FOUND.
                for (Address address : found.subList(Math.min(page * PAGE, found.size()), found.size())) {
                    places.add(place(address));
                }
                main.post(() -> answer.accept(places));
            }

            @Override
            public void onError(String message) {
                main.post(() -> answer.accept(null));
            }
        })).start();
    }

    private static PoiInfo place(Address address) {
        PoiInfo place = new PoiInfo();
        place.name = address.getFeatureName();
        place.address = address.getAddressLine(0);
        place.province = address.getAdminArea();
        place.city = address.getLocality();
        place.area = address.getSubLocality();
        place.location = new LatLng(address.getLatitude(), address.getLongitude());
        return place;
    }
}
