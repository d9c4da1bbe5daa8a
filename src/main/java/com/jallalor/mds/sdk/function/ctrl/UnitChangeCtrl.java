/*
 * Control for switching units. It holds a UnitChangeInfo and exposes the inherited showId.
 */
package com.jallalor.mds.sdk.function.ctrl;

public class UnitChangeCtrl extends DataStreamCallback {
    private UnitChangeInfo uc;

    public String getShowId() {
        return showId;
    }

    public UnitChangeInfo getUc() {
        return uc;
    }

    public void setUc(UnitChangeInfo uc) {
        this.uc = uc;
    }

}
