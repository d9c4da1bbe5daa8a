package com.jallalor.mds.sdk.protocol;

import com.jallalor.mds.sdk.xml.model.VCICfg;

public class ProtocolInitializer {

    public static void loadProtocols(VCICfg arg0) {  // GEN
    }

    public static void loadCommParams(VCICfg arg0) {  // GEN
    }

    public static void loadEcuList(VCICfg arg0) {  // GEN
    }

    public static void loadAddressTable(VCICfg arg0) {  // GEN
    }

    public static void loadTimeouts(VCICfg arg0) {  // GEN
    }

    public static void loadFilters(VCICfg arg0) {  // GEN
    }

    public static void initCore() {  // GEN
    }

    public static void initConfig() {  // GEN
    }

    public static void initChannel() {  // GEN
    }

    public static void initCommand() {  // GEN
    }

    public static void initCallback() {  // GEN
    }

    public static void initFinish() {  // GEN
    }

    public static void initProtocolConfig() {  // GEN
    }

    public static void initByteConfig() {  // GEN
    }

    public static void initSendConfig() {  // GEN
    }

    public static void initReceiveConfig() {  // GEN
    }

    public static void initFilterConfig() {  // GEN
    }

    public static void initTimeConfig() {  // GEN
    }

    public static void initPrimaryConfig() {  // GEN
    }

    public static void initSecondaryConfig() {  // GEN
    }

    public static void initCommandConfig() {  // GEN
    }

    public static void initFrameConfig() {  // GEN
    }

    public static void initTimingConfig() {  // GEN
    }

    public static void initResponseConfig() {  // GEN
    }
}
