/*
 * Adds a list of CarListBean rows to the shared BaseHttpRespond fields. data has no default and
 * can be null, which differs from an empty list.
 */
package com.jallalor.mds.sdk.obdproject.jbtobd.bean;

import com.jallalor.mds.sdk.okhttp.request.BaseHttpRespond;

import java.util.List;

/**
 * Reply to the order car list query; result "10000" means success.
 */
public class OBDCarListBean extends BaseHttpRespond {
    private List<CarListBean> data;

    public List<CarListBean> getData() {
        return data;
    }
}
