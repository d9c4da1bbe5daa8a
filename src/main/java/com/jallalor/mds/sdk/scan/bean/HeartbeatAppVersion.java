/*
 * App version heartbeat with a numeric version and a version name; the name has only a setter.
 */
package com.jallalor.mds.sdk.scan.bean;

/**
 * App version heartbeat (JSON).
 */
public class HeartbeatAppVersion {

    private int version;

    private String versionName;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

}
