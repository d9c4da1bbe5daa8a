/*
 * Receives the vehicle-country groups and the region array resource ids once VehicleCountryLoader
 * finishes loading.
 */
package com.jallalor.mds.vehiclecountry;

import com.jallalor.mds.sdk.vin.bean.VehicleCountryGroupBean;

import java.util.ArrayList;
import java.util.List;

public interface VehicleCountryCallback {

    void onCountriesLoaded(List<VehicleCountryGroupBean> list,
                           ArrayList<Integer> resources);
}
