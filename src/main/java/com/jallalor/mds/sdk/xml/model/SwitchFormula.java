/*
 * Holds strID, strDefaultValue and a string-to-string map. Only strID has a getter, and no lookup
 * into the map is done here.
 */
package com.jallalor.mds.sdk.xml.model;

import java.util.Map;

public class SwitchFormula implements java.io.Serializable {
    private String strID;
    private String strDefaultValue;
    private Map<String,String> mapKeyToValue;

    public void setStrID(String strID) {
        this.strID = strID;
    }

    public void setStrDefaultValue(String strDefaultValue) {
        this.strDefaultValue = strDefaultValue;
    }

    public void setMapKeyToValue(Map<String,String> mapKeyToValue) {
        this.mapKeyToValue = mapKeyToValue;
    }

    public String getStrID() {
        return strID;
    }
}
