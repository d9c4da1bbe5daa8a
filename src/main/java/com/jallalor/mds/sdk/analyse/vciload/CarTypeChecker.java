package com.jallalor.mds.sdk.analyse.vciload;

import com.jallalor.mds.obdproject.OBDResultActivity;

public class CarTypeChecker {

    public CarTypeChecker(OBDResultActivity arg0) {
    }

    public String check(String arg0, String arg1) {  // GEN
        return null;
    }
}
