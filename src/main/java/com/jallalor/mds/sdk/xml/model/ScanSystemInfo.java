/*
 * Describes one scanned system by its systemName, systemPath, eventState, systemState, codedState
 * and a list of Dtc objects. systemState and codedState have setters but no getters here. The Dtc
 * list is stored as given, so changes the caller makes afterwards show through getDtcList.
 */
package com.jallalor.mds.sdk.xml.model;

import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import java.util.List;

public class ScanSystemInfo implements java.io.Serializable {
    private String systemName;
    private String systemPath;
    private String eventState;
    private String systemState;
    private String codedState;
    /**
     * null until setDtcList runs. Callers must check it before iterating.
     */
    private List<Dtc> dtcList;

    public String getSystemPath() {
        return systemPath;
    }

    public String getSystemName() {
        return systemName;
    }

    public String getEventState() {
        return eventState;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public void setSystemPath(String systemPath) {
        this.systemPath = systemPath;
    }

    public void setEventState(String eventState) {
        this.eventState = eventState;
    }

    public void setSystemState(String systemState) {
        this.systemState = systemState;
    }

    public void setCodedState(String codedState) {
        this.codedState = codedState;
    }

    public void setDtcList(List<Dtc> dtcList) {
        this.dtcList = dtcList;
    }

    public List<Dtc> getDtcList() {
        return dtcList;
    }
}
