/*
 * Callback that VehicleModelLoader invokes with each loaded vehicle model list.
 */
package com.jallalor.mds.vin.models;

import com.jallalor.mds.sdk.vin.bean.VincVehicleModelTable;

import java.util.List;

public interface VehicleModelListener {

    void onModelsLoaded(List<VincVehicleModelTable> modelList);

}
