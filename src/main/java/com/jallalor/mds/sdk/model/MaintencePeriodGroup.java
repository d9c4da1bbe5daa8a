/*
 * Serializable group with an ID, a caption and a map of MaintencePeriod entries keyed by string;
 * setMapMaintencePeriod keeps that same map object, so a caller's later edits show through
 * getMapMaintencePeriod.
 */
package com.jallalor.mds.sdk.model;

import java.util.Map;

public class MaintencePeriodGroup implements java.io.Serializable {
    private String strID;
    private String strCaption;
    private Map<String,MaintencePeriod> mapMaintencePeriod;

    public Map<String,MaintencePeriod> getMapMaintencePeriod() {
        return mapMaintencePeriod;
    }

    public void setStrID(String strID) {
        this.strID = strID;
    }

    public void setStrCaption(String strCaption) {
        this.strCaption = strCaption;
    }

    public void setMapMaintencePeriod(Map<String,MaintencePeriod> mapMaintencePeriod) {
        this.mapMaintencePeriod = mapMaintencePeriod;
    }

    public String getStrID() {
        return strID;
    }
}
