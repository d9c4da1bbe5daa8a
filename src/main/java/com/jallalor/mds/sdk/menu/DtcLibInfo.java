/*
 * Holds a name and a path, both set through setters with no getters here.
 */
package com.jallalor.mds.sdk.menu;

public class DtcLibInfo {
    private String name;
    private String path;

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
