/*
 * Holds the version code offered by an upgrade push, with plain get and set.
 */
package com.jallalor.mds.sdk.scan.bean;

/**
 * App upgrade push: the offered version code.
 */
public class ClientUpgradeInfo {

    private int version;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
