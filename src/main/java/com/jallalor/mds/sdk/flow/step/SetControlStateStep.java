/*
 * BaseStep carrying two strings of control ids, one for controls to enable and one for controls to
 * disable, each stored exactly as set.
 */
package com.jallalor.mds.sdk.flow.step;

public class SetControlStateStep extends com.jallalor.mds.sdk.step.action.BaseStep {
    /**
     * Kept as a single raw string; this class does not split it, so the reader of the step decides
     * how the ids are separated.
     */
    private String enableControlIds;
    private String disableControlIds;

    public void setEnableControlIds(String enableControlIds) {
        this.enableControlIds = enableControlIds;
    }

    public void setDisableControlIds(String disableControlIds) {
        this.disableControlIds = disableControlIds;
    }

    public String getEnableControlIds() {
        return enableControlIds;
    }

    public String getDisableControlIds() {
        return disableControlIds;
    }
}
