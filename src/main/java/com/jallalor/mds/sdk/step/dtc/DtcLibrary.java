package com.jallalor.mds.sdk.step.dtc;

import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;

public class DtcLibrary {
    private static DtcLibrary instance;
    private boolean splitSubCode;

    public static DtcLibrary getInstance() {
        return instance;
    }

    public boolean isSplitSubCode() {
        return splitSubCode;
    }

    public boolean hasPrivateLibrary() {  // GEN
        return false;
    }

    public String findPrivateDtc(String arg0, String arg1) {  // GEN
        return null;
    }

    public boolean hasPublicLibrary() {  // GEN
        return false;
    }

    public String findPublicDtc(String arg0, String arg1) {  // GEN
        return null;
    }

    public Dtc findSubDtc(String arg0, String arg1) {  // GEN
        return null;
    }
}
