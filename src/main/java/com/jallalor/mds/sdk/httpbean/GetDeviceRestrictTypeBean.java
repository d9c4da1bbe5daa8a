/*
 * Response with a result string and a list of DeviceRestrictTypeBean entries; the list reads as
 * null if it was never filled.
 */
package com.jallalor.mds.sdk.httpbean;

import java.util.List;

public class GetDeviceRestrictTypeBean {
    private String result;
    private List<DeviceRestrictTypeBean> data;

    public String getResult() {
        return result;
    }

    public List<DeviceRestrictTypeBean> getData() {
        return data;
    }
}
