/*
 * Vehicle list response: a result code, an md5 string and the list of VehicleData entries.
 */
package com.jallalor.mds.sdk.httpbean;

import java.util.List;

public class NetVehicleDataBean {
    private String resultcode;
    private String md5;
    private List<VehicleData> content;

    public String getResultcode() {
        return resultcode;
    }

    public String getMd5() {
        return md5;
    }

    public List<VehicleData> getContent() {
        return content;
    }
}
