/*
 * Serializable holder with two independently set lists; the Progress inside each DeviceItem of
 * listDevice is transient and does not survive serialization.
 */
package com.jallalor.mds.sdk.entity;

import com.jallalor.mds.sdk.device.download.DeviceItem;
import com.jallalor.mds.sdk.httpbean.VehicleData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an update screen hands to the download screen it opens (extra "loadinfo"): the vehicles or
 * the device files of the chosen group.
 */
public class LoadInfo implements Serializable {
    private List<VehicleData> list;
    private List<DeviceItem> listDevice;
    /**
     * Created empty at construction and has no setter, so callers add entries through getMapState
     * and it is never null.
     */
    private Map<String, Integer> mapState = new HashMap<>();

    public List<VehicleData> getList() {
        return list;
    }

    public void setList(List<VehicleData> list) {
        this.list = list;
    }

    public List<DeviceItem> getListDevice() {
        return listDevice;
    }

    public void setListDevice(List<DeviceItem> listDevice) {
        this.listDevice = listDevice;
    }

    public Map<String, Integer> getMapState() {
        return mapState;
    }
}
