/*
 * Restriction state of one device: its serial, restriction type and name, remaining time, a hint
 * and the functions it covers. Unlike DeviceBean, it has a setter for every field, so it can be
 * built or changed in code as well as read.
 */
package com.jallalor.mds.sdk.httpbean;

import java.util.List;

public class DeviceRestrictTypeBean {
    private String vcisn;
    private int imposeType;
    private String imposeName;
    private int surplusTime;
    private String hint;
    private List<String> imposeFunctions;

    public String getVcisn() {
        return vcisn;
    }

    public void setVcisn(String vcisn) {
        this.vcisn = vcisn;
    }

    public int getImposeType() {
        return imposeType;
    }

    public void setImposeType(int imposeType) {
        this.imposeType = imposeType;
    }

    public String getImposeName() {
        return imposeName;
    }

    public void setImposeName(String imposeName) {
        this.imposeName = imposeName;
    }

    public int getSurplusTime() {
        return surplusTime;
    }

    public void setSurplusTime(int surplusTime) {
        this.surplusTime = surplusTime;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public List<String> getImposeFunctions() {
        return imposeFunctions;
    }

    /**
     * Keeps the given list itself, so later changes to that list show through getImposeFunctions.
     */
    public void setImposeFunctions(List<String> imposeFunctions) {
        this.imposeFunctions = imposeFunctions;
    }
}
