/*
 * Builds a VCICfg from one XML file in a single forward pass of a pull parser. parseVciCfg visits
 * every start tag: it reads the root element's attributes and dispatches the other tags by name.
 * Section tags hand the parser to readStructs, which consumes the whole section, and function tags
 * hand it to the inherited parseFunction. The remaining tags are read from their attributes or
 * text. The five section maps are attached to the config before parsing so readStructs can fill
 * them through its getters; the other collections are attached only after the pass ends without an
 * exception.
 */
package com.jallalor.mds.sdk.menu;

import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.xml.model.AppDemoBin;
import com.jallalor.mds.sdk.xml.model.BrushAndWriteEcuInfo;
import com.jallalor.mds.sdk.xml.model.Command;
import com.jallalor.mds.sdk.xml.model.ConfigResourceStruct;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.VCICfg;
import com.jallalor.mds.sdk.xml.model.VCIParam;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a vehicle's VCICfg.xml into a VCICfg. The root element names the protocol library
 * (protocol_so_name, protocol_so_path, protocol_path); its children are:
 * protocols, active_params, security_access, idle_links and process_functions, each a list of
 * elements with an ID (and template_number) whose child texts are the config entries;
 * vci_params, a list of param elements with ID and value; commands, a list of command elements
 * with ID whose text is the command; function_unit elements (file_path, quit_function,
 * str_table_path) and idle_function elements (ID) holding steps as in function files;
 * app_demo_bin (ID, path, name, section, type) and brush_write_ecu (address, file_type,
 * section, type) elements. Returns null when the file cannot be read.
 */
public class VciCfgLoader extends MdsXmlLoader {

    public VciCfgLoader() {
        // The base loader receives the string table from FunctionList.
        super(FunctionList.getMapStrTable());
    }

    public VCICfg load(String path) {
        // Same as parseVciCfg, so callers must handle a null result.
        return parseVciCfg(path);
    }

    public VCICfg parseVciCfg(String path) {
        VCICfg cfg = new VCICfg();
        List<StepSequence> units = new ArrayList<StepSequence>();
        // Linked maps keep entries in document order; a repeated ID replaces the earlier value but
        // keeps its original position.
        Map<String, StepSequence> idleFunctions = new LinkedHashMap<String, StepSequence>();
        Map<String, VCIParam> params = new LinkedHashMap<String, VCIParam>();
        Map<String, Command> commands = new LinkedHashMap<String, Command>();
        List<AppDemoBin> demoBins = new ArrayList<AppDemoBin>();
        List<BrushAndWriteEcuInfo> brushInfos = new ArrayList<BrushAndWriteEcuInfo>();
        cfg.setMapProtocols(new LinkedHashMap<String, ConfigResourceStruct>());
        cfg.setMapActiveParams(new LinkedHashMap<String, ConfigResourceStruct>());
        cfg.setMapSecurityAccessConfigs(new LinkedHashMap<String, ConfigResourceStruct>());
        cfg.setMapIdleLinksCfgs(new LinkedHashMap<String, ConfigResourceStruct>());
        cfg.setMapProcessFunConfigs(new LinkedHashMap<String, ConfigResourceStruct>());
        // try-with-resources closes the file on every path, including the early null return.
        try (InputStream in = new FileInputStream(path)) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    // Depth 1 is the root element whatever its name. Every other tag is matched by
                    // name at any depth, so param and command elements are not tied to their
                    // vci_params or commands parent.
                    if (parser.getDepth() == 1) {
                        cfg.setProtocolSoName(parser.getAttributeValue(null, "protocol_so_name"));
                        cfg.setProtocolSoPath(parser.getAttributeValue(null, "protocol_so_path"));
                        cfg.setProtocolPath(parser.getAttributeValue(null, "protocol_path"));
                    } else if ("protocols".equals(tag)) {
                        // readStructs returns with the parser on the section's end tag, and the
                        // next() at the end of the loop then moves past it.
                        readStructs(parser, tag, cfg.getMapProtocols());
                    } else if ("active_params".equals(tag)) {
                        readStructs(parser, tag, cfg.getMapActiveParams());
                    } else if ("security_access".equals(tag)) {
                        readStructs(parser, tag, cfg.getMapSecurityAccessConfigs());
                    } else if ("idle_links".equals(tag)) {
                        readStructs(parser, tag, cfg.getMapIdleLinksCfgs());
                    } else if ("process_functions".equals(tag)) {
                        readStructs(parser, tag, cfg.getMapProcessFunConfigs());
                    } else if ("param".equals(tag)) {
                        VCIParam param = new VCIParam();
                        param.setStrID(parser.getAttributeValue(null, "ID"));
                        param.setStrValue(parser.getAttributeValue(null, "value"));
                        params.put(param.getStrID(), param);
                    } else if ("command".equals(tag)) {
                        Command command = new Command();
                        // The index is the number of commands stored so far: the first command
                        // gets "0", the second "1".
                        command.setStrIndex(String.valueOf(commands.size()));
                        command.setStrID(parser.getAttributeValue(null, "ID"));
                        // nextText leaves the parser on the command's end tag, so the outer next()
                        // continues after it.
                        command.setStrCommand(parser.nextText());
                        commands.put(command.getStrID(), command);
                    } else if ("function_unit".equals(tag)) {
                        StepSequence.FunctionConfig config = new StepSequence.FunctionConfig();
                        config.setFilePath(parser.getAttributeValue(null, "file_path"));
                        config.setQuitFunction(parser.getAttributeValue(null, "quit_function"));
                        config.setStrTablePath(parser.getAttributeValue(null, "str_table_path"));
                        // Moves to the first child element, skipping whitespace, before
                        // parseFunction reads the steps. Non-whitespace text there makes nextTag
                        // throw, and the whole load then returns null.
                        parser.nextTag();
                        StepSequence unit = parseFunction(parser, tag);
                        unit.setConfig(config);
                        units.add(unit);
                    } else if ("idle_function".equals(tag)) {
                        String id = parser.getAttributeValue(null, "ID");
                        parser.nextTag();
                        StepSequence unit = parseFunction(parser, tag);
                        // The ID serves both as the flow name and as the map key.
                        unit.setFlowName(id);
                        idleFunctions.put(id, unit);
                    } else if ("app_demo_bin".equals(tag)) {
                        AppDemoBin bin = new AppDemoBin();
                        bin.setId(parser.getAttributeValue(null, "ID"));
                        bin.setAppDemoBinPath(parser.getAttributeValue(null, "path"));
                        bin.setAppDemoBinName(parser.getAttributeValue(null, "name"));
                        bin.setSection(parser.getAttributeValue(null, "section"));
                        bin.setType(parser.getAttributeValue(null, "type"));
                        demoBins.add(bin);
                    } else if ("brush_write_ecu".equals(tag)) {
                        BrushAndWriteEcuInfo info = new BrushAndWriteEcuInfo();
                        info.setAddress(parser.getAttributeValue(null, "address"));
                        info.setFileType(parser.getAttributeValue(null, "file_type"));
                        info.setSection(parser.getAttributeValue(null, "section"));
                        info.setType(parser.getAttributeValue(null, "type"));
                        brushInfos.add(info);
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Reached only after a complete pass. Element kinds absent from the file leave these
        // collections empty, never null.
        cfg.setFunctionUintList(units);
        cfg.setMapIdleFunction(idleFunctions);
        cfg.setMapVCIParam(params);
        cfg.setMapCommand(commands);
        cfg.setAppDemoBinList(demoBins);
        cfg.setAppBrushWriteECUList(brushInfos);
        return cfg;
    }

    // Each child of exitTag is one struct; the texts of its own children are its config entries.
    private static void readStructs(XmlPullParser parser, String exitTag, Map<String, ConfigResourceStruct> map) throws Exception {
        // Null between structs: the next start tag opens a new struct, and any start tag while one
        // is open is a config entry.
        ConfigResourceStruct struct = null;
        int event = parser.next();
        // Example: <protocols><p ID="1" template_number="2"><a>x</a><b>y</b></p></protocols> gives
        // map entry "1" with template number "2" and configs x then y, and the loop stops on the
        // closing protocols tag.
        while (!(event == XmlPullParser.END_TAG && exitTag.equals(parser.getName()))) {
            if (event == XmlPullParser.START_TAG) {
                if (struct == null) {
                    struct = new ConfigResourceStruct();
                    struct.setStrID(parser.getAttributeValue(null, "ID"));
                    struct.setStrTemplateNumber(parser.getAttributeValue(null, "template_number"));
                    // Stored under its ID at once, so a later struct with the same ID replaces it,
                    // and a missing ID gives a null key.
                    map.put(struct.getStrID(), struct);
                } else {
                    // nextText consumes the entry's end tag, so the next end tag the loop sees is
                    // the struct's own, which closes it. An entry that has child elements makes
                    // nextText throw.
                    struct.AddConfig(parser.nextText());
                }
            } else if (event == XmlPullParser.END_TAG) {
                // Closing the struct lets the following sibling start a new one.
                struct = null;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                // Stops at the end of the document, so an unclosed section cannot keep the loop
                // going.
                return;
            }
            event = parser.next();
        }
    }
}
