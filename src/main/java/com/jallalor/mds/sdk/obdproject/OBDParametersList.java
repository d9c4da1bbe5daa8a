/*
 * Process-wide static state with one slot per bean, read and replaced without locking. Only
 * vehicleData has a setter. The ready-state, check-list, rows and car-list beans are changed in
 * place through their getters. The clear methods swap in fresh objects, so a reference taken
 * before a clear keeps pointing at the old object.
 */
package com.jallalor.mds.sdk.obdproject;

import com.jallalor.mds.sdk.obdproject.anche.bean.CheckListDataBean;
import com.jallalor.mds.sdk.obdproject.anche.bean.VehicleData;
import com.jallalor.mds.sdk.obdproject.chidaobdapi.bean.RowsBean;
import com.jallalor.mds.sdk.obdproject.jbtobd.bean.CarListBean;

/**
 * Parameters of the vehicle under OBD check, shared by the check screens and the upload presenters.
 * Each holder starts empty, so getters never return null.
 */
public class OBDParametersList {
    private static VehicleData vehicleData = new VehicleData();
    private static ReadyStateParameters readyStateParameters = new ReadyStateParameters();
    private static CheckListDataBean checkListDataBean = new CheckListDataBean();
    private static RowsBean rowsBean = new RowsBean();
    private static CarListBean carListBean = new CarListBean();

    public static VehicleData getVehicleData() {
        return vehicleData;
    }

    public static void setVehicleData(VehicleData vehicleData) {
        OBDParametersList.vehicleData = vehicleData;
    }

    public static ReadyStateParameters getReadyStateParameters() {
        return readyStateParameters;
    }

    public static CheckListDataBean getCheckListDataBean() {
        return checkListDataBean;
    }

    public static RowsBean getRowsBean() {
        return rowsBean;
    }

    public static CarListBean getCarListBean() {
        return carListBean;
    }

    /**
     * Starts a new check: the vehicle of the previous one is forgotten.
     */
    public static void jbtInit() {
        jbtClear();
    }

    /**
     * Clears the cached vehicle and the selected car of the order list.
     */
    public static void jbtClear() {
        // Leaves the ready-state parameters, the check-list bean and the rows bean untouched;
        // readyStateClear resets the ready state separately.
        vehicleData = new VehicleData();
        carListBean = new CarListBean();
    }

    public static void readyStateClear() {
        // AnCheReportData reads imReadyState, jxztxm and jxwwcxm from this object when it builds a
        // report, so clearing before that leaves those report fields as empty strings.
        readyStateParameters = new ReadyStateParameters();
    }
}
