/*
 * Reply wrapper for technician certification: a result code plus the TechnicianCertifiedDto
 * details.
 */
package com.jallalor.mds.sdk.technicianinformation.bean;

public class TechnicianCertificationBean {
    private String result;
    private TechnicianCertifiedDto data;

    public String getResult() {
        return result;
    }

    public TechnicianCertifiedDto getData() {
        return data;
    }
}
