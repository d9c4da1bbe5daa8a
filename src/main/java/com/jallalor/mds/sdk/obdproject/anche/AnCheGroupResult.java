/*
 * Pairs a group name, empty by default, with a list that starts empty and has no setter, so
 * callers add rows to the list that getResultItems returns.
 */
package com.jallalor.mds.sdk.obdproject.anche;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of result rows.
 */
public class AnCheGroupResult {
    private String groupName = "";
    private List<AnCheResult> resultItems = new ArrayList<>();

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<AnCheResult> getResultItems() {
        return resultItems;
    }
}
