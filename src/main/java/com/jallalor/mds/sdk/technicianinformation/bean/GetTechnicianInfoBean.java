/*
 * Reply wrapper for the technician-profile request: a result code and the TechnicianInfoBean it
 * carries.
 */
package com.jallalor.mds.sdk.technicianinformation.bean;

public class GetTechnicianInfoBean {
    private String result;
    private TechnicianInfoBean technicianInfo;

    public String getResult() {
        return result;
    }

    public TechnicianInfoBean getTechnicianInfo() {
        return technicianInfo;
    }
}
