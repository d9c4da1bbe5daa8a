package com.jallalor.mds.sdk.xml.model;

public class AppDemoBin implements java.io.Serializable {
    private String id;
    private String appDemoBinPath;
    private String appDemoBinName;
    private String section;
    private int type;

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

    public int getType() {
        return type;
    }
}
