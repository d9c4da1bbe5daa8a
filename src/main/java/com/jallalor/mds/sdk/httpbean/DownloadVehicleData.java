/*
 * Extends VehicleData with one Progress field. The copy constructor turns a plain list entry into
 * a download entry by copying the VehicleData properties. A caller then attaches a progress object
 * with setProgress.
 */
package com.jallalor.mds.sdk.httpbean;

import com.jallalor.mds.sdk.okhttp.model.Progress;

/**
 * A vehicle of the download list together with the progress of its download task.
 */
public class DownloadVehicleData extends VehicleData {

    private Progress progress;

    /**
     * Leaves every field at its default, so progress is null.
     */
    public DownloadVehicleData() {
    }

    /**
     * Copies field by field through getters and setters, so a property added to VehicleData is
     * only carried over if a line is added here. progress is not set and stays null until
     * setProgress is called.
     */
    public DownloadVehicleData(VehicleData data) {
        setVehicleid(data.getVehicleid());
        setMaxver(data.getMaxver());
        setFilesize(data.getFilesize());
        setDesc(data.getDesc());
        setSortLetter(data.getSortLetter());
        setLifecycle(data.getLifecycle());
        setSmartormanual(data.getSmartormanual());
        setVehiclenum(data.getVehiclenum());
        setHardwareAppVersion(data.getHardwareAppVersion());
        setCn(data.getCn());
        setEn(data.getEn());
        setClientPath(data.getClientPath());
        setVehicleBrand(data.getVehicleBrand());
        setIsUpdate(data.getIsUpdate());
        setCountNewLoad(data.getCountNewLoad());
        setCountUpLoad(data.getCountUpLoad());
        setCipherCode(data.getCipherCode());
        setVersionPath(data.getVersionPath());
        setVehicleBrandEn(data.getVehicleBrandEn());
        setIconName(data.getIconName());
        setNotUnzip(data.isNotUnzip());
        setEnBrand(data.getEnBrand());
        setCnCountry(data.getCnCountry());
        setEnCountry(data.getEnCountry());
        setMd5(data.getMd5());
    }

    public Progress getProgress() {
        return progress;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }
}
