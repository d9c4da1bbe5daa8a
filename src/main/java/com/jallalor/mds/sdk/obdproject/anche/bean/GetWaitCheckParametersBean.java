/*
 * Request body holding only the nodeName whose waiting vehicles are asked for; it is empty by
 * default.
 */
package com.jallalor.mds.sdk.obdproject.anche.bean;

/**
 * JSON body of the waiting-vehicle list query.
 */
public class GetWaitCheckParametersBean {
    private String nodeName = "";

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }
}
