/*
 * Adds the logged-in user data to the shared BaseHttpRespond fields. data has no default, so it is
 * null when absent.
 */
package com.jallalor.mds.sdk.obdproject.jbtobd.bean;

import com.jallalor.mds.sdk.okhttp.request.BaseHttpRespond;

/**
 * Reply to the OBD login; result "10000" means success.
 */
public class JBTOBDLoginBean extends BaseHttpRespond {
    private OBDLoginBean data;

    public OBDLoginBean getData() {
        return data;
    }
}
