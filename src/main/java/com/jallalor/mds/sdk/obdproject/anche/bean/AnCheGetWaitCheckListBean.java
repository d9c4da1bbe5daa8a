/*
 * Adds the waiting-vehicle list to the common code/message reply. data has no default, so it can
 * be null rather than an empty list.
 */
package com.jallalor.mds.sdk.obdproject.anche.bean;

import java.util.List;

/**
 * Reply to the waiting-vehicle list query; data holds the vehicles.
 */
public class AnCheGetWaitCheckListBean extends AnCheBaseBean {
    private List<CheckListDataBean> data;

    public List<CheckListDataBean> getData() {
        return data;
    }
}
