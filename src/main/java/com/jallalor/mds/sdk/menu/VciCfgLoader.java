package com.jallalor.mds.sdk.menu;

public class VciCfgLoader {

    public String load(String arg0) {  // GEN
        return null;
    }

    public String parseVciCfg(String arg0) {  // GEN
        return null;
    }
}
