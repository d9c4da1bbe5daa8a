/*
 * A node in a tree of ECU information. Each group has an ID, a caption, a map of EcuInfo entries
 * and a map of child groups, so groups nest the same way DataStreamGroup does. Both maps are
 * stored as given and start null until set.
 */
package com.jallalor.mds.sdk.xml.model;

import java.util.Map;

public class EcuInformationGroup implements java.io.Serializable {
    private String ID;
    private String caption;
    private Map<String,EcuInfo> mapEcuInfo;
    /**
     * Child groups keyed by string. Nothing here checks the keys or prevents cycles.
     */
    private Map<String,EcuInformationGroup> mapSubEcuInformationGroup;

    public Map<String,EcuInfo> getMapEcuInfo() {
        return mapEcuInfo;
    }

    public Map<String,EcuInformationGroup> getMapSubEcuInformationGroup() {
        return mapSubEcuInformationGroup;
    }

    public String getID() {
        return ID;
    }

    public String getCaption() {
        return caption;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setMapEcuInfo(Map<String,EcuInfo> mapEcuInfo) {
        this.mapEcuInfo = mapEcuInfo;
    }

    public void setMapSubEcuInformationGroup(Map<String,EcuInformationGroup> mapSubEcuInformationGroup) {
        this.mapSubEcuInformationGroup = mapSubEcuInformationGroup;
    }
}
