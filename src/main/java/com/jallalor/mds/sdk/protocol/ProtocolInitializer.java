/*
 * Turns parts of a VCICfg into text and sends each part through ProtocolJNI, keeping the last
 * config in a static field shared by all methods. The init methods do nothing until a load method
 * has run. The aliases only forward: initProtocolConfig, initPrimaryConfig and initCore all resend
 * the protocols section, and so on down the six sections.
 */
package com.jallalor.mds.sdk.protocol;

import com.jallalor.mds.sdk.xml.model.ConfigResourceStruct;
import com.jallalor.mds.sdk.xml.model.VCICfg;
import com.jallalor.mds.sdk.xml.model.VCIParam;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Hands the sections of the loaded VCICfg to the protocol library, one initProtocolConfig call per
 * section under the section's name; each section goes as lines "ID=value;value;...". The init methods send the same six
 * sections again for the VCICfg loaded last, in the same order.
 */
public class ProtocolInitializer {
    /**
     * Set by every load method before its send, so the init methods resend whichever config was
     * loaded last, even if that load sent only one section.
     */
    private static VCICfg current;

    /**
     * cfg must not be null, because its map getter is called at once.
     */
    public static void loadProtocols(VCICfg cfg) {
        current = cfg;
        send("protocols", structs(cfg.getMapProtocols()));
    }

    public static void loadCommParams(VCICfg cfg) {
        current = cfg;
        StringBuilder sb = new StringBuilder();
        if (cfg.getMapVCIParam() != null) {
            for (VCIParam param : cfg.getMapVCIParam().values()) {
                // Each VCI parameter becomes one line "ID=value"; a null map still sends the
                // section, as empty text.
                sb.append(param.getStrID()).append('=').append(param.getStrValue()).append('\n');
            }
        }
        send("vci_params", sb.toString());
    }

    public static void loadEcuList(VCICfg cfg) {
        current = cfg;
        send("active_params", structs(cfg.getMapActiveParams()));
    }

    public static void loadAddressTable(VCICfg cfg) {
        current = cfg;
        send("process_functions", structs(cfg.getMapProcessFunConfigs()));
    }

    public static void loadTimeouts(VCICfg cfg) {
        current = cfg;
        send("idle_links", structs(cfg.getMapIdleLinksCfgs()));
    }

    public static void loadFilters(VCICfg cfg) {
        current = cfg;
        send("security_access", structs(cfg.getMapSecurityAccessConfigs()));
    }

    public static void initCore() {
        // Each initX resends one section: initCore sends protocols, initConfig vci_params,
        // initChannel active_params, initCommand process_functions, initCallback idle_links and
        // initFinish security_access.
        if (current != null) loadProtocols(current);
    }

    public static void initConfig() {
        if (current != null) loadCommParams(current);
    }

    public static void initChannel() {
        if (current != null) loadEcuList(current);
    }

    public static void initCommand() {
        if (current != null) loadAddressTable(current);
    }

    public static void initCallback() {
        if (current != null) loadTimeouts(current);
    }

    public static void initFinish() {
        if (current != null) loadFilters(current);
    }

    /**
     * These twelve methods only forward: each pair, such as initProtocolConfig and
     * initPrimaryConfig, maps to the same initX above, in the same six-step order.
     */
    public static void initProtocolConfig() {
        initCore();
    }

    public static void initByteConfig() {
        initConfig();
    }

    public static void initSendConfig() {
        initChannel();
    }

    public static void initReceiveConfig() {
        initCommand();
    }

    public static void initFilterConfig() {
        initCallback();
    }

    public static void initTimeConfig() {
        initFinish();
    }

    public static void initPrimaryConfig() {
        initCore();
    }

    public static void initSecondaryConfig() {
        initConfig();
    }

    public static void initCommandConfig() {
        initChannel();
    }

    public static void initFrameConfig() {
        initCommand();
    }

    public static void initTimingConfig() {
        initCallback();
    }

    public static void initResponseConfig() {
        initFinish();
    }

    private static String structs(Map<String, ConfigResourceStruct> map) {
        StringBuilder sb = new StringBuilder();
        if (map != null) {
            for (ConfigResourceStruct struct : map.values()) {
                // A struct with ID P1 and config list [a, b] gives the line "P1=a;b", and an empty
                // list gives "P1=". Lines follow the map's iteration order.
                sb.append(struct.getStrID()).append('=');
                sb.append(String.join(";", struct.GetConfigList())).append('\n');
            }
        }
        return sb.toString();
    }

    private static void send(String section, String content) {
        try {
            // The length passed is the UTF-8 byte count, so non-ASCII text is measured in bytes,
            // not chars.
            byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
            ProtocolJNI.initProtocolConfig(section, bytes.length, bytes);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
