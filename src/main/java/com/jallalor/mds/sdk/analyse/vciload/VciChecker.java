package com.jallalor.mds.sdk.analyse.vciload;

import com.jallalor.mds.obdproject.OBDResultActivity;

public class VciChecker {

    public String check() {  // GEN
        return null;
    }

    public VciChecker(OBDResultActivity arg0) {
    }
}
