/*
 * Every table is a static field, so there is one set of tables per class, and each reader sees
 * whatever was stored last. init replaces every table, so it must run before the setters: calling
 * it after loading throws the loaded tables away. Getters return the stored map or list itself
 * rather than a copy, so a caller's change to it is seen by every other reader. Setters store the
 * caller's object in the same way.
 */
package com.jallalor.mds.sdk.xml.model;

import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.model.MaintencePeriodGroup;
import com.jallalor.mds.sdk.step.action.StepSequence;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tables of the loaded vehicle's function files, shared by the whole app.
 */
public class FunctionList {
    /**
     * These six maps are created when the class loads, so their getters return a non-null map
     * until a setter stores null.
     */
    private static Map<String,StrTable> mapStrTable = new HashMap<String,StrTable>();
    private static Map<String,DataStreamGroup> mapDataStreamGroup = new HashMap<String,DataStreamGroup>();
    private static Map<String,Dtc> mapDTC = new HashMap<String,Dtc>();
    /**
     * Has a setter but no getter here. init sets it back to false.
     */
    private static boolean dataStreamValueRange;
    private static Map<String,DataStreamGroup> mapFreezeFrameDataStreamGroup = new HashMap<String,DataStreamGroup>();
    private static Map<String,EcuInformationGroup> mapECUInformation = new HashMap<String,EcuInformationGroup>();
    /**
     * The fields from here down to readDtcFunctionBeans start null and go back to null in init, so
     * their getters return null until a setter runs.
     */
    private static Map<String,Command> mapCommands;
    /**
     * This list, the three config maps and mapSwitchFormula have setters only in this class.
     */
    private static List<String> arrayCommandIndexToId;
    private static Map<String,ConfigResourceStruct> mapDTCConfigs;
    private static Map<String,ConfigResourceStruct> mapFreezeDTCConfigs;
    private static Map<String,ConfigResourceStruct> mapFreezeDSConfigs;
    private static Map<String,SwitchFormula> mapSwitchFormula;
    private static Map<String,MaintencePeriodGroup> mapMaintencePeriodGroup;
    private static List<MainScanMenu> mainScanMenuList;
    private static SpeedMonitor speedMonitor;
    private static String scanMenuId;
    private static String vinCfgId;
    private static String specialType;
    private static List<ScanDataStreamLib> scanDataStreamLibs;
    private static List<ReadFunctionDataLib> scanEcuInfoLibs;
    private static List<ClearDtcFunctionBean> clearDtcFunctionBeans;
    private static List<ReadDtcFunctionBean> readDtcFunctionBeans;
    /**
     * A LinkedHashMap, so iterating menus and functions follows the order in which they were put.
     */
    private static Map<String, MDSMenu> mapMenu = new LinkedHashMap<String, MDSMenu>();
    private static Map<String, StepSequence> mapFunction = new LinkedHashMap<String, StepSequence>();

    /**
     * Returns null for an id that is not in mapFunction. After init every id is unknown until
     * functions are added.
     */
    public static StepSequence GetFunctionUnitById(String id) {
        return mapFunction.get(id);
    }

    // Empties every table before a vehicle's files are loaded.
    public static void init() {
        // init builds new maps instead of calling clear(). A map that a caller got before init
        // keeps its old contents but is no longer the shared table.
        mapStrTable = new HashMap<String, StrTable>();
        mapMenu = new LinkedHashMap<String, MDSMenu>();
        mapFunction = new LinkedHashMap<String, StepSequence>();
        mapDataStreamGroup = new HashMap<String, DataStreamGroup>();
        mapFreezeFrameDataStreamGroup = new HashMap<String, DataStreamGroup>();
        mapDTC = new HashMap<String, Dtc>();
        mapECUInformation = new HashMap<String, EcuInformationGroup>();
        // These go back to null, not to empty collections, matching their state before anything
        // was loaded.
        mapCommands = null;
        arrayCommandIndexToId = null;
        mapDTCConfigs = null;
        mapFreezeDTCConfigs = null;
        mapFreezeDSConfigs = null;
        mapSwitchFormula = null;
        mapMaintencePeriodGroup = null;
        mainScanMenuList = null;
        speedMonitor = null;
        scanMenuId = null;
        vinCfgId = null;
        specialType = null;
        scanDataStreamLibs = null;
        scanEcuInfoLibs = null;
        clearDtcFunctionBeans = null;
        readDtcFunctionBeans = null;
        // A primitive flag, reset to false, which is its value when the class loads.
        dataStreamValueRange = false;
    }

    /**
     * Stores the caller's map itself, so later changes the caller makes show through
     * getMapStrTable. Passing null makes that getter return null.
     */
    public static void setMapStrTable(Map<String,StrTable> mapStrTable) {
        FunctionList.mapStrTable = mapStrTable;
    }

    public static Map<String, MDSMenu> getMapMenu() {
        return mapMenu;
    }

    public static Map<String,DataStreamGroup> getMapDataStreamGroup() {
        return mapDataStreamGroup;
    }

    public static Map<String,Dtc> getMapDTC() {
        return mapDTC;
    }

    public static Map<String,EcuInformationGroup> getMapECUInformation() {
        return mapECUInformation;
    }

    public static Map<String, StepSequence> getMapFunction() {
        return mapFunction;
    }

    public static Map<String,StrTable> getMapStrTable() {
        return mapStrTable;
    }

    /**
     * null until setMainScanMenuList runs, and again after init.
     */
    public static List<MainScanMenu> getMainScanMenuList() {
        return mainScanMenuList;
    }

    public static String getScanMenuId() {
        return scanMenuId;
    }

    public static List<ClearDtcFunctionBean> getClearDtcFunctionBeans() {
        return clearDtcFunctionBeans;
    }

    public static List<ReadDtcFunctionBean> getReadDtcFunctionBeans() {
        return readDtcFunctionBeans;
    }

    public static List<ScanDataStreamLib> getScanDataStreamLibs() {
        return scanDataStreamLibs;
    }

    public static String getVinCfgId() {
        return vinCfgId;
    }

    public static List<ReadFunctionDataLib> getScanEcuInfoLibs() {
        return scanEcuInfoLibs;
    }

    public static Map<String,MaintencePeriodGroup> getMapMaintencePeriodGroup() {
        return mapMaintencePeriodGroup;
    }

    // The command's index in VCICfg order as a decimal string, or null for an unknown id.
    public static String GetCommandIndexById(String id) {
        // mapCommands is null until setMapCommands runs, including right after init. This check
        // returns null in that case instead of throwing.
        Command command = mapCommands == null ? null : mapCommands.get(id);
        // Also null when the map has no entry for id, or when that entry's index was never set.
        return command == null ? null : command.getStrIndex();
    }

    public static void setMapDataStreamGroup(Map<String,DataStreamGroup> mapDataStreamGroup) {
        FunctionList.mapDataStreamGroup = mapDataStreamGroup;
    }

    public static String getSpecialType() {
        return specialType;
    }

    public static Map<String,DataStreamGroup> getMapFreezeFrameDataStreamGroup() {
        return mapFreezeFrameDataStreamGroup;
    }

    /**
     * null unless setSpeedMonitor has run since the last init.
     */
    public static SpeedMonitor getSpeedMonitor() {
        return speedMonitor;
    }

    public static void setMapDTC(Map<String,Dtc> mapDTC) {
        FunctionList.mapDTC = mapDTC;
    }

    public static void setDataStreamValueRange(boolean dataStreamValueRange) {
        FunctionList.dataStreamValueRange = dataStreamValueRange;
    }

    public static void setMapFreezeFrameDataStreamGroup(Map<String,DataStreamGroup> mapFreezeFrameDataStreamGroup) {
        FunctionList.mapFreezeFrameDataStreamGroup = mapFreezeFrameDataStreamGroup;
    }

    public static void setMapECUInformation(Map<String,EcuInformationGroup> mapECUInformation) {
        FunctionList.mapECUInformation = mapECUInformation;
    }

    public static void setMapCommands(Map<String,Command> mapCommands) {
        FunctionList.mapCommands = mapCommands;
    }

    public static void setArrayCommandIndexToId(List<String> arrayCommandIndexToId) {
        FunctionList.arrayCommandIndexToId = arrayCommandIndexToId;
    }

    public static void setMapDTCConfigs(Map<String,ConfigResourceStruct> mapDTCConfigs) {
        FunctionList.mapDTCConfigs = mapDTCConfigs;
    }

    public static void setMapFreezeDTCConfigs(Map<String,ConfigResourceStruct> mapFreezeDTCConfigs) {
        FunctionList.mapFreezeDTCConfigs = mapFreezeDTCConfigs;
    }

    public static void setMapFreezeDSConfigs(Map<String,ConfigResourceStruct> mapFreezeDSConfigs) {
        FunctionList.mapFreezeDSConfigs = mapFreezeDSConfigs;
    }

    public static void setMapSwitchFormula(Map<String,SwitchFormula> mapSwitchFormula) {
        FunctionList.mapSwitchFormula = mapSwitchFormula;
    }

    public static void setMapMaintencePeriodGroup(Map<String,MaintencePeriodGroup> mapMaintencePeriodGroup) {
        FunctionList.mapMaintencePeriodGroup = mapMaintencePeriodGroup;
    }

    public static void setMainScanMenuList(List<MainScanMenu> mainScanMenuList) {
        FunctionList.mainScanMenuList = mainScanMenuList;
    }

    public static void setSpeedMonitor(SpeedMonitor speedMonitor) {
        FunctionList.speedMonitor = speedMonitor;
    }

    public static void setScanMenuId(String scanMenuId) {
        FunctionList.scanMenuId = scanMenuId;
    }

    public static void setVinCfgId(String vinCfgId) {
        FunctionList.vinCfgId = vinCfgId;
    }

    public static void setSpecialType(String specialType) {
        FunctionList.specialType = specialType;
    }

    public static void setScanDataStreamLibs(List<ScanDataStreamLib> scanDataStreamLibs) {
        FunctionList.scanDataStreamLibs = scanDataStreamLibs;
    }

    public static void setScanEcuInfoLibs(List<ReadFunctionDataLib> scanEcuInfoLibs) {
        FunctionList.scanEcuInfoLibs = scanEcuInfoLibs;
    }

    public static void setClearDtcFunctionBeans(List<ClearDtcFunctionBean> clearDtcFunctionBeans) {
        FunctionList.clearDtcFunctionBeans = clearDtcFunctionBeans;
    }

    public static void setReadDtcFunctionBeans(List<ReadDtcFunctionBean> readDtcFunctionBeans) {
        FunctionList.readDtcFunctionBeans = readDtcFunctionBeans;
    }
}
