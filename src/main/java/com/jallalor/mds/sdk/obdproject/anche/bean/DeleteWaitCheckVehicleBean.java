/*
 * Request body naming the node, and the vehicle by cphm and hpzl, to remove from the waiting list.
 * Fields left unset stay empty strings.
 */
package com.jallalor.mds.sdk.obdproject.anche.bean;

/**
 * JSON body of the request that removes a waiting vehicle.
 */
public class DeleteWaitCheckVehicleBean {
    private String nodeName = "";
    private String cphm = "";
    private String hpzl = "";

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setCphm(String cphm) {
        this.cphm = cphm;
    }

    public void setHpzl(String hpzl) {
        this.hpzl = hpzl;
    }
}
