/*
 * The view side of loading the locally held vehicle groups: one call shows progress, one call
 * dismisses it, and the result arrives as a success flag with the VehicleGroup list.
 */
package com.jallalor.mds.sdk.view;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.xml.model.VehicleGroup;

import java.util.List;

/**
 * Shows the loading of the local vehicle groups and receives them.
 */
public interface DownloadMenuView2 extends BaseView {

    void showLoadProgress();

    void LoadProgressDismiss();

    void loadLocalVehicleGroupResult(boolean success, List<VehicleGroup> groups);
}
