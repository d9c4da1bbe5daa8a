/*
 * A node in a tree of groups. Each group maps string keys to its DataStream items and to child
 * DataStreamGroup nodes, so groups can nest to any depth. Both maps are handed in from outside and
 * stored as given. Both start null, so a caller must check them before iterating.
 */
package com.jallalor.mds.sdk.xml.model;

import java.util.Map;

public class DataStreamGroup implements java.io.Serializable {
    private String strID;
    private String strCaption;
    private Map<String,DataStream> mapDataStream;
    private String visible;
    /**
     * Child groups, null until set. The class does not check keys or guard against cycles.
     */
    private Map<String,DataStreamGroup> mapSubDataStreamGroup;

    public Map<String,DataStream> getMapDataStream() {
        return mapDataStream;
    }

    public void setStrID(String strID) {
        this.strID = strID;
    }

    public void setStrCaption(String strCaption) {
        this.strCaption = strCaption;
    }

    public void setMapDataStream(Map<String,DataStream> mapDataStream) {
        this.mapDataStream = mapDataStream;
    }

    public String getStrID() {
        return strID;
    }

    public String getStrCaption() {
        return strCaption;
    }

    public Map<String,DataStreamGroup> getMapSubDataStreamGroup() {
        return mapSubDataStreamGroup;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getVisible() {
        return visible;
    }

    public void setMapSubDataStreamGroup(Map<String,DataStreamGroup> mapSubDataStreamGroup) {
        this.mapSubDataStreamGroup = mapSubDataStreamGroup;
    }
}
