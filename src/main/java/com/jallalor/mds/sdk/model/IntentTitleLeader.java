/*
 * Serializable pair of a title string and a map from integer keys to strings; the map is stored
 * and returned as the same object, not copied.
 */
package com.jallalor.mds.sdk.model;

import java.util.Map;

public class IntentTitleLeader implements java.io.Serializable {
    private Map<Integer,String> mapLeader;
    private String titleString;

    public Map<Integer,String> getMapLeader() {
        return mapLeader;
    }

    public void setMapLeader(Map<Integer,String> mapLeader) {
        this.mapLeader = mapLeader;
    }

    public void setTitleString(String titleString) {
        this.titleString = titleString;
    }

    public String getTitleString() {
        return titleString;
    }
}
