/*
 * Response to an app update check: result code, message, version, path, description, size and an
 * integer update flag. It has only getters, so a field that was never filled reads as null or 0.
 */
package com.jallalor.mds.sdk.httpbean;

import java.io.Serializable;

public class CheckApkUpdateBean implements Serializable {
    private String resultcode;
    private String message;
    private String version;
    private String path;
    private String description;
    private int size;
    private int isupdate;

    public String getResultcode() {
        return resultcode;
    }

    public String getMessage() {
        return message;
    }

    public String getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }

    public String getDescription() {
        return description;
    }

    public int getSize() {
        return size;
    }

    public int getIsupdate() {
        return isupdate;
    }
}
