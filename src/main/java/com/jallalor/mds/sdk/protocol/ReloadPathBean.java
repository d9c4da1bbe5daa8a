/*
 * Read-only holder of a reload path and an active_vin value, filled only by reflection because it
 * has no setters.
 */
package com.jallalor.mds.sdk.protocol;

public class ReloadPathBean {
    private String reloadPath;
    private String active_vin;

    public String getReloadPath() {
        return reloadPath;
    }

    public String getActive_vin() {
        return active_vin;
    }
}
