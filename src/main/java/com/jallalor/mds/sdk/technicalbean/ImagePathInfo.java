/*
 * A write-only pair of a flag and a file path; it has no getters.
 */
package com.jallalor.mds.sdk.technicalbean;

public class ImagePathInfo {
    private String flag;
    private String path;

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
