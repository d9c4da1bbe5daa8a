/*
 * Stands in for the Android Geocoder in tests. A test calls place with a point and four names,
 * which builds one Address and keeps it in a static list. Every lookup answers that list cut to
 * the asked size, whether it comes by point or by name, returns directly or goes through a
 * listener. The list is shared by all Geocoder instances and stays until place is called again.
 */
package com.jallalor.mds;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The host's part: the phone's geocoder, which every Geocoder asks (Robolectric's ShadowGeocoder keeps its
 * answers in each Geocoder, and the app's Baidu stand-ins make their own). It knows the one place it is told,
 * and answers any point or name with it.
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {
    /**
     * Static, so one place serves every Geocoder; it starts empty, so lookups answer an empty list
     * until place is called.
     */
    private static List<Address> places = Collections.emptyList();

    /** The place at the point: province, city, district and street, as mds.address gives them; else none. */
    public static void place(double latitude, double longitude, String... names) {
        // Cleared first, so a call with other than four names leaves no place behind from an
        // earlier call.
        places = Collections.emptyList();
        if (names.length == 4) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea(names[0]);
            address.setLocality(names[1]);
            address.setSubLocality(names[2]);
            address.setThoroughfare(names[3]);
            address.setFeatureName(names[3]);
            address.setAddressLine(0, String.join("", names));
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            places = Collections.singletonList(address);
        }
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // The point is ignored and the count is capped by the list size: with one place and
        // maxResults 5 the sublist is 0 to 1, and maxResults 0 gives an empty list.
        return places.subList(0, Math.min(maxResults, places.size()));
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults,
                                   Geocoder.GeocodeListener listener) {
        // The listener is answered at once on the calling thread, with the same list the direct
        // lookup gives.
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        // The name is ignored; the lookup at 0,0 answers the stored place, because the point is
        // never used.
        listener.onGeocode(getFromLocation(0, 0, maxResults));
    }
}
