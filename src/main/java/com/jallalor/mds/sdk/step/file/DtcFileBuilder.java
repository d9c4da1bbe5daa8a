package com.jallalor.mds.sdk.step.file;

import java.util.List;

public class DtcFileBuilder {

    public static String build(List<Object> arg0, String arg1, String arg2) {  // GEN
        return null;
    }
}
