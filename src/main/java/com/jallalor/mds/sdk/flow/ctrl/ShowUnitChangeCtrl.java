package com.jallalor.mds.sdk.flow.ctrl;

public class ShowUnitChangeCtrl extends BaseCtrl {
    private UnitChangeInfo uc;

    public void setUc(UnitChangeInfo uc) {
        this.uc = uc;
    }

}
