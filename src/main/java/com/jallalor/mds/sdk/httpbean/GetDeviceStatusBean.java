/*
 * Response with a result string and one DeviceStatusBean entry per device.
 */
package com.jallalor.mds.sdk.httpbean;

import java.util.List;

public class GetDeviceStatusBean {
    private String result;
    private List<DeviceStatusBean> list;

    public String getResult() {
        return result;
    }

    public List<DeviceStatusBean> getList() {
        return list;
    }
}
