/*
 * Serializable record for an app demo bin: its id, path, file name, section and type, all plain
 * strings with matching getters and setters. Every field starts null, and nothing checks that the
 * path and the name belong together.
 */
package com.jallalor.mds.sdk.xml.model;

public class AppDemoBin implements java.io.Serializable {
    private String id;
    private String appDemoBinPath;
    private String appDemoBinName;
    private String section;
    private String type;

    public String getId() {
        return id;
    }

    public String getAppDemoBinPath() {
        return appDemoBinPath;
    }

    public String getAppDemoBinName() {
        return appDemoBinName;
    }

    public String getSection() {
        return section;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAppDemoBinPath(String appDemoBinPath) {
        this.appDemoBinPath = appDemoBinPath;
    }

    public void setAppDemoBinName(String appDemoBinName) {
        this.appDemoBinName = appDemoBinName;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setType(String type) {
        this.type = type;
    }
}
