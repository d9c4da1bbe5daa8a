/*
 * Reports a chosen vehicle together with its menu and soft strings.
 */
package com.jallalor.mds.callback;

import com.jallalor.mds.sdk.obdproject.anche.bean.VehicleData;

public interface VehicleCallback
{
    void onVehicleSelected(VehicleData vehicle, String menu, String soft);
}
