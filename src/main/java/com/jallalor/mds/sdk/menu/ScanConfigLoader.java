/*
 * Reads Main.xml from a root directory and walks it with a pull parser; outside release mode the
 * file is read directly, and in release mode its bytes are AES-decrypted first. Include elements
 * load string tables or menu files, and function elements become step sequences stored in
 * FunctionList under their ID. After parsing, the data-stream groups in FunctionList are cut down
 * to the item IDs the scan libraries list, and data-stream menu entries are dropped when nothing
 * remains. Other public filters narrow the ECU information to one VIN configuration, the menu list
 * to given IDs, and the data-stream groups to speed-monitor entries. All results live in
 * FunctionList's shared state, so systemType and secureEnabled must be set before parseMainXml,
 * and loadConfig parses before it runs the ECU filter.
 */
package com.jallalor.mds.sdk.menu;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.FileReader;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.util.AesUtil;
import com.jallalor.mds.sdk.util.DebugModeChecker;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.xml.model.DataStreamGroup;
import com.jallalor.mds.sdk.xml.model.EcuInfo;
import com.jallalor.mds.sdk.xml.model.EcuInformationGroup;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.MainScanMenu;
import com.jallalor.mds.sdk.xml.model.ReadVehicleDataInfoItem;
import com.jallalor.mds.sdk.xml.model.ScanDataStreamLib;
import com.jallalor.mds.sdk.xml.model.SpeedMonitor;
import com.jallalor.mds.sdk.xml.model.SpeedMonitorId;
import com.jallalor.mds.sdk.xml.model.StrTable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.filters.StringInputStream;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析Main.xml（发布模式下需解密），处理include和function节点，
 * 并按车型过滤菜单、数据流和ECU信息
 */
public class ScanConfigLoader extends MdsXmlLoader {

    /**
     * Compared with "IMS_SECURE" to pick the secure ID lists and with "IMS_ISUZU_J3" to skip the
     * data-stream refresh; null matches neither.
     */
    private String systemType;

    /**
     * Passed as isPAC to refreshDataStreams after parsing, where it decides whether the plain scan
     * ID list is used.
     */
    private boolean secureEnabled;

    /**
     * Appends each read-vehicle-info item ID of the library to itemIds, skipping duplicates, and
     * returns the list. When itemIds is null a new list is created at the first item, so a null
     * input with no items returns null. Example: itemIds [A] with items A, B gives [A, B].
     */
    private List<String> collectItemIds(ScanDataStreamLib scanDataStreamLib, List<String> itemIds) {
        List<ReadVehicleDataInfoItem> readVehicleDataInfoItemList = scanDataStreamLib.getReadVehicleInfoItemList();
        if (readVehicleDataInfoItemList != null && readVehicleDataInfoItemList.size() > 0) {
            for (ReadVehicleDataInfoItem readVehicleDataInfoItem : readVehicleDataInfoItemList) {
                String itemId = readVehicleDataInfoItem.getItemId();
                if (itemIds != null && !itemIds.contains(itemId)) {
                    itemIds.add(itemId);
                } else {
                    if (itemIds == null) {
                        itemIds = new ArrayList<>();
                        itemIds.add(itemId);
                    }
                }
            }
        }

        return itemIds;
    }

    private void refreshDataStreams(boolean isPAC) {
        List<ScanDataStreamLib> scanDataStreamLibList = FunctionList.getScanDataStreamLibs();

        // A null library list always removes the data-stream menus. An empty list does too:
        // directly when isPAC is false, and through the empty map from buildDataStreamGroups when
        // it is true.
        if (scanDataStreamLibList == null || (!isPAC && scanDataStreamLibList.size() == 0)) {
            removeDataStreamMenus();
            return;
        }

        Map<String, DataStreamGroup> mapDataStreamGroups = buildDataStreamGroups(scanDataStreamLibList, isPAC);

        if (mapDataStreamGroups != null && mapDataStreamGroups.size() > 0) {
            FunctionList.setMapDataStreamGroup(mapDataStreamGroups);
        } else { //移除 数据流
            removeDataStreamMenus();
        }
    }

    /**
     * 通过scandatastream过滤数据流组信息
     *
     * @param scanDataStreamLibList 数据库库列表
     * @return Map<String, DataStreamGroup>
     */
    private Map<String, DataStreamGroup> buildDataStreamGroups(List<ScanDataStreamLib> scanDataStreamLibList, boolean isPAC) {
        // A fresh map is built rather than editing the shared one, so groups that no library names
        // drop out once the caller stores it.
        Map<String, DataStreamGroup> mapDataStreamGroups = new HashMap<>();
        Map<String, DataStreamGroup> mapDataStreamGroup = FunctionList.getMapDataStreamGroup();

        for (ScanDataStreamLib scanDataStreamLib : scanDataStreamLibList) {
            String groupId = scanDataStreamLib.getGroupId();
            if (mapDataStreamGroup.containsKey(groupId)) {
                DataStreamGroup ObjDataStreamGroup = mapDataStreamGroup.get(groupId);
                Map mapDataStream = ObjDataStreamGroup.getMapDataStream();

                List<String> scanDataIdList = null;
                // In IMS_SECURE the secure ID list is used whatever isPAC is. Otherwise the plain
                // list is used only when isPAC is true, so non-PAC groups rely only on
                // read-vehicle-info item IDs.
                if (systemType != null && systemType.equals("IMS_SECURE")) {
                    scanDataIdList = scanDataStreamLib.getSecureScanDataIdList();
                } else {
                    if (isPAC) {
                        scanDataIdList = scanDataStreamLib.getScanDataIdList();
                    }
                }
                scanDataIdList = collectItemIds(scanDataStreamLib, scanDataIdList); //合并读车辆信息项ID
                // Groups that end up with no IDs at all are skipped and so vanish from the result.
                if (scanDataIdList == null || scanDataIdList.size() == 0) {
                    continue;
                }

                // The LinkedHashMap keeps items in the order of the ID list, not the group's own
                // order, and IDs the group lacks are ignored. Example: IDs [C, A] against group
                // items {A, B, C} give {C, A}.
                Map MapDataStreamNew = new LinkedHashMap<>();
                for (String itemId : scanDataIdList) {
                    if (mapDataStream.containsKey(itemId)) {
                        MapDataStreamNew.put(itemId, mapDataStream.get(itemId));
                    }
                }

                // The group object from the shared map is changed in place and then kept, even
                // when none of its IDs matched and its item map is empty.
                ObjDataStreamGroup.setMapDataStream(MapDataStreamNew);
                mapDataStreamGroups.put(groupId, ObjDataStreamGroup);
            }
        }
        return mapDataStreamGroups;
    }

    /**
     * Clears the shared group map in place, then drops every menu whose caption contains 数据流 or
     * whose function name contains DATASTREAM in any letter case.
     */
    private void removeDataStreamMenus() {
        FunctionList.getMapDataStreamGroup().clear(); //清空数据流信息
        List<MainScanMenu> mainScanMenuList = FunctionList.getMainScanMenuList();
        if (mainScanMenuList != null) {
            for (int i = 0; i < mainScanMenuList.size(); i++) { //remove 数据流
                if (mainScanMenuList.get(i).getCaption().contains("数据流") || mainScanMenuList.get(i).getFunction().toUpperCase().contains("DATASTREAM")) {
                    mainScanMenuList.remove(i);
                    // Setting i to -1 lets the loop increment restart at index 0, so no entry is
                    // skipped after a removal shifts the list left.
                    i = -1; // 从头重新检查
                }
            }
        }
    }

    /**
     * 过滤 数据流
     */
    public void filterSpeedMonitorGroups() {
        List<SpeedMonitorId> speedMonitorList;
        SpeedMonitor speedMonitor = FunctionList.getSpeedMonitor();
        // A missing monitor or an empty ID list removes all data-stream menus instead of
        // filtering.
        if (speedMonitor != null && speedMonitor.getSpeedMonitorIdList() != null && speedMonitor.getSpeedMonitorIdList().size() != 0) {
            speedMonitorList = speedMonitor.getSpeedMonitorIdList();
        } else {
            removeDataStreamMenus();
            return;
        }

        Map<String, DataStreamGroup> mapDataStreamGroups = new HashMap<>(); //组
        Map<String, DataStreamGroup> mapDataStreamGroup = FunctionList.getMapDataStreamGroup();
        for (SpeedMonitorId speedMonitorId : speedMonitorList) {
            String dsGroupId = speedMonitorId.getDsGroupId();
            // Each entry replaces its group's items with a map that holds at most its own dsId,
            // and the group is kept even when that map is empty.
            if (mapDataStreamGroup.containsKey(dsGroupId)) {
                DataStreamGroup dataStreamGroup = mapDataStreamGroup.get(dsGroupId);
                if (dataStreamGroup != null) {
                    Map mapDataStream = dataStreamGroup.getMapDataStream(); //项
                    Map MapDataStreamNew = new LinkedHashMap<>();
                    String dsId = speedMonitorId.getDsId();
                    if (mapDataStream.containsKey(dsId)) {
                        MapDataStreamNew.put(dsId, mapDataStream.get(dsId));
                    }
                    dataStreamGroup.setMapDataStream(MapDataStreamNew);
                }
                mapDataStreamGroups.put(dsGroupId, dataStreamGroup);
            }
        }
        // The shared map is replaced, so groups that no speed-monitor entry names are dropped.
        FunctionList.setMapDataStreamGroup(mapDataStreamGroups);
    }

    /**
     * 针对VIN码筛选SystemInfo
     *
     * @param strVIN VIN配置ID，为空时使用FunctionList中的VIN配置ID
     */
    public void filterEcuInfo(String strVIN) {
        // For every ECU information group, only the entry keyed by the VIN configuration ID is
        // kept; a group without that key keeps all its entries.
        Map<String, EcuInformationGroup> mapEcuInformationGroup = FunctionList.getMapECUInformation();
        Iterator<String> it = mapEcuInformationGroup.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            EcuInformationGroup ecuInformationGroup = mapEcuInformationGroup.get(key);
            Map<String, EcuInfo> mapEcuInfo = ecuInformationGroup.getMapEcuInfo();
            // A null or empty argument is replaced once by FunctionList's VIN configuration ID,
            // and that value is then reused for the remaining groups.
            if (strVIN == null || strVIN.equals("")) {
                strVIN = FunctionList.getVinCfgId();
            }
            EcuInfo ecuInfo = mapEcuInfo.get(strVIN);
            if (ecuInfo != null) {
                mapEcuInfo.clear();
                mapEcuInfo.put(strVIN, ecuInfo);
            }
        }
    }

    /**
     * Rebuilds the shared menu list with only the menus whose ID appears in menuIdList, in their
     * original order. Null entries are dropped, and a null menuIdList leaves the list empty.
     */
    public void filterMainScanMenu(List<String> menuIdList) { //针对每个车型筛选掉不需要显示的Menu
        List<MainScanMenu> mainScanMenuList = FunctionList.getMainScanMenuList();
        List<MainScanMenu> mainScanMenuListNew = new ArrayList<>();
        for (MainScanMenu mainScanMenu : mainScanMenuList) {
            if (mainScanMenu == null) {
                continue;
            }
            String id = mainScanMenu.getId();
            if (menuIdList != null && menuIdList.contains(id)) {
                mainScanMenuListNew.add(mainScanMenu);
            }
        }
        FunctionList.setMainScanMenuList(mainScanMenuListNew);
    }

    public boolean isSecureEnabled() {
        return secureEnabled;
    }

    /**
     * 根据VIN码载入不同的SystemInfo
     *
     * @param rootPath Main.xml所在目录
     * @param strVIN   VIN配置ID
     */
    public void loadConfig(String rootPath, String strVIN) {
        // The ECU filter works on FunctionList's state after parsing, so the order of these calls
        // matters.
        parseMainXml(rootPath);
        filterEcuInfo(strVIN);
    }

    public void parseMainXml(String rootPath) {
        InputStream inputStream = null;
        try {
            // Get the XmlPullParser instance
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // Release mode decrypts the bytes with AppConfig.aesIv and parses the resulting
            // string; otherwise Main.xml is parsed from the file as is.
            if (!DebugModeChecker.getInstance().isReleaseMode()) { // 非发布模式，文件不需要解密
                inputStream = new FileInputStream(rootPath + "/Main.xml");
                // 文件需要解密
            } else {
                byte[] cache = FileReader.readBytes(rootPath, "Main.xml");
                String cacheXmlStr = null;
                if (cache != null && cache.length > 0) {
                    try {
                        cacheXmlStr = AesUtil.decryptAes(cache, AppConfig.aesIv);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (cacheXmlStr != null) {
                    inputStream = new StringInputStream(cacheXmlStr);
                }
            }

            // Missing, empty or undecryptable content leaves inputStream null; the method then
            // returns early, and the data-stream refresh does not run.
            if (inputStream == null) return;
            parser.setInput(inputStream, "UTF-8");

            // Get the current event type
            int eventType = parser.getEventType();
            try {
                // The loop advances with nextTag, which skips whitespace and throws
                // XmlPullParserException on any other text between tags, so Main.xml should hold
                // only elements.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if ("include".equals(name)) {
                                try {
                                    String xmlName = parser.getAttributeValue(null, "file");
                                    // The first two characters pick the path form: "./" or a
                                    // prefix containing ".." uses the normalized path, and
                                    // anything else joins rootPath and the raw attribute. A
                                    // missing or one-character file value throws, and the error is
                                    // only logged.
                                    String head = xmlName.substring(0, 2);
                                    String absPath = FileUtils2.normalizePath(rootPath + "/" + xmlName);
                                    if (head.equals("./") || head.contains("..")) {
                                        // The newly loaded table replaces stringTables, and the
                                        // earlier FunctionList entries are then laid over it, so
                                        // existing IDs keep their old text and only new IDs come
                                        // from this file.
                                        if (xmlName.contains("StrTable.txt")) {
                                            Map<String, StrTable> StringTableMap_moudle = new HashMap<>();
                                            StringTableMap_moudle.putAll(FunctionList.getMapStrTable());//保存旧STrTable的内容
                                            stringTables.clear();
                                            stringTables = StrTableUtils.loadStrTable(absPath, null, DebugModeChecker.getInstance().isReleaseMode());
                                            stringTables.putAll(StringTableMap_moudle);
                                            FunctionList.setMapStrTable(stringTables);
                                            StringTableMap_moudle.clear();
                                        } else {
                                            loadMenuFile(absPath);
                                        }
                                    } else {
                                        loadMenuFile(rootPath + "/" + parser.getAttributeValue(null, "file"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ("function".equals(name)) {
                                // The ID is read before nextTag moves past the start tag. The
                                // sequence gets the fixed flow name and resolved command IDs
                                // before it is stored, and it replaces any earlier function with
                                // the same ID.
                                Map<String, StepSequence> map = FunctionList.getMapFunction();
                                String id = parser.getAttributeValue(null, "ID");
                                parser.nextTag();
                                StepSequence sequence = parseFunction(parser, "function");
                                sequence.setFlowName("__QUIT_ECU_FUNCTION_NAME__");
                                resolveCommandIds(sequence);
                                map.put(id, sequence);
                            }
                            break;
                        default:
                            break;
                    }
                    eventType = parser.nextTag();
                }
            } catch (NumberFormatException | IOException e) {
                e.printStackTrace();
            }

        } catch (XmlPullParserException | FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs after the stream is closed, even after a logged parse error, and is skipped for
        // IMS_ISUZU_J3.
        if (!"IMS_ISUZU_J3".equals(systemType)) {// IMS_ISUZU_J3 车型不按扫描库过滤数据流
            refreshDataStreams(this.isSecureEnabled());
        }
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public void setSecureEnabled(boolean secureEnabled) {
        this.secureEnabled = secureEnabled;
    }

    /**
     * This map is the one cleared and replaced when an included StrTable.txt is loaded.
     */
    public void setStringTables(Map<String, StrTable> stringTables) {
        this.stringTables = stringTables;
    }
}
