/*
 * Response with a result string and a list of per-device authorisations, each made of a serial and
 * its vehicle strings.
 */
package com.jallalor.mds.sdk.httpbean;

import java.util.List;

public class GetDeviceAuthorBean {
    private String result;
    private List<VciVehicleAuthorBean> list;

    public String getResult() {
        return result;
    }

    public List<VciVehicleAuthorBean> getList() {
        return list;
    }
}
