/*
 * AddConfig collects values one at a time. GetConfigList returns the field itself rather than a
 * copy, so a change made through that list changes the struct.
 */
package com.jallalor.mds.sdk.xml.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One configuration resource: its ID, template number and the values of its config entries in
 * the order they were read.
 */
public class ConfigResourceStruct implements java.io.Serializable {
    private String strID;
    private String strTemplateNumber;
    /**
     * Created together with the object, so AddConfig never meets null. Duplicates are kept, in the
     * order they were added.
     */
    private List<String> configList = new ArrayList<String>();

    public String getStrID() {
        return strID;
    }

    public void setStrID(String strID) {
        this.strID = strID;
    }

    public void setStrTemplateNumber(String strTemplateNumber) {
        this.strTemplateNumber = strTemplateNumber;
    }

    public List<String> GetConfigList() {
        return configList;
    }

    public void AddConfig(String config) {
        configList.add(config);
    }
}
