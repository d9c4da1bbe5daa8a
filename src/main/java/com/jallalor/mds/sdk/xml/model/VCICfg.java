/*
 * Groups configuration collections and strings behind plain getters and setters: lists of
 * BrushAndWriteEcuInfo, AppDemoBin and StepSequence, string-keyed maps of ConfigResourceStruct,
 * Command, StepSequence and VCIParam, and three path or name strings. No field has an initializer,
 * so each getter returns null until its setter has run. Setters keep the caller's reference and
 * getters hand it straight back, so a collection changed through one holder is seen by every
 * other.
 */
package com.jallalor.mds.sdk.xml.model;

import com.jallalor.mds.sdk.step.action.StepSequence;

import java.util.List;
import java.util.Map;

public class VCICfg {
    /**
     * The three lists stay null until set; callers that iterate them must handle null.
     */
    private List<BrushAndWriteEcuInfo> mAppBrushWriteECUList;
    private List<AppDemoBin> mAppDemoBinList;
    private List<StepSequence> functionUintList;
    /**
     * Five of these maps share the ConfigResourceStruct value type, so entries can only be told
     * apart by which map holds them, not by their type.
     */
    private Map<String, ConfigResourceStruct> mapActiveParams;
    private Map<String, Command> mapCommand;
    private Map<String, StepSequence> mapIdleFunction;
    private Map<String, ConfigResourceStruct> mapIdleLinksCfgs;
    private Map<String, ConfigResourceStruct> mapProcessFunConfigs;
    private Map<String, ConfigResourceStruct> mapProtocols;
    private Map<String, ConfigResourceStruct> mapSecurityAccessConfigs;
    private Map<String, VCIParam> mapVCIParam;
    /**
     * sProtocolPath is returned by getProtocolPath, while mProtocolSoPath is returned by
     * getProtocolSoPath; the two are stored and set independently.
     */
    private String mProtocolSoName;
    private String mProtocolSoPath;
    private String sProtocolPath;

    /**
     * Returns the stored list itself, not a copy, so edits made by the caller change this
     * configuration.
     */
    public List<BrushAndWriteEcuInfo> getAppBrushWriteECUList() {
        return mAppBrushWriteECUList;
    }

    public List<AppDemoBin> getAppDemoBinList() {
        return mAppDemoBinList;
    }

    public List<StepSequence> getFunctionUintList() {
        return functionUintList;
    }

    public Map<String, ConfigResourceStruct> getMapActiveParams() {
        return mapActiveParams;
    }

    public Map<String, Command> getMapCommand() {
        return mapCommand;
    }

    public Map<String, StepSequence> getMapIdleFunction() {
        return mapIdleFunction;
    }

    public Map<String, ConfigResourceStruct> getMapIdleLinksCfgs() {
        return mapIdleLinksCfgs;
    }

    public Map<String, ConfigResourceStruct> getMapProcessFunConfigs() {
        return mapProcessFunConfigs;
    }

    public Map<String, ConfigResourceStruct> getMapProtocols() {
        return mapProtocols;
    }

    public Map<String, ConfigResourceStruct> getMapSecurityAccessConfigs() {
        return mapSecurityAccessConfigs;
    }

    public Map<String, VCIParam> getMapVCIParam() {
        return mapVCIParam;
    }

    public String getProtocolPath() {
        return sProtocolPath;
    }

    public String getProtocolSoName() {
        return mProtocolSoName;
    }

    public String getProtocolSoPath() {
        return mProtocolSoPath;
    }

    /**
     * Keeps the given list reference; a later change to the caller's list shows up here too.
     */
    public void setAppBrushWriteECUList(List<BrushAndWriteEcuInfo> appBrushWriteECUList) {
        mAppBrushWriteECUList = appBrushWriteECUList;
    }

    public void setAppDemoBinList(List<AppDemoBin> appDemoBinList) {
        mAppDemoBinList = appDemoBinList;
    }

    /**
     * Passing null clears the list, and getFunctionUintList will then return null.
     */
    public void setFunctionUintList(List<StepSequence> functionUintList) {
        this.functionUintList = functionUintList;
    }

    public void setMapActiveParams(Map<String, ConfigResourceStruct> mapActiveParams) {
        this.mapActiveParams = mapActiveParams;
    }

    public void setMapCommand(Map<String, Command> mapCommand) {
        this.mapCommand = mapCommand;
    }

    /**
     * Map values here are StepSequence objects, unlike the ConfigResourceStruct values of the
     * other config maps.
     */
    public void setMapIdleFunction(Map<String, StepSequence> mapIdleFunction) {
        this.mapIdleFunction = mapIdleFunction;
    }

    public void setMapIdleLinksCfgs(Map<String, ConfigResourceStruct> mapIdleLinksCfgs) {
        this.mapIdleLinksCfgs = mapIdleLinksCfgs;
    }

    public void setMapProcessFunConfigs(Map<String, ConfigResourceStruct> mapProcessFunConfigs) {
        this.mapProcessFunConfigs = mapProcessFunConfigs;
    }

    public void setMapProtocols(Map<String, ConfigResourceStruct> mapProtocols) {
        this.mapProtocols = mapProtocols;
    }

    public void setMapSecurityAccessConfigs(Map<String, ConfigResourceStruct> mapSecurityAccessConfigs) {
        this.mapSecurityAccessConfigs = mapSecurityAccessConfigs;
    }

    public void setMapVCIParam(Map<String, VCIParam> mapVCIParam) {
        this.mapVCIParam = mapVCIParam;
    }

    /**
     * Sets the field read by getProtocolPath; it does not touch the So path or name.
     */
    public void setProtocolPath(String protocolPath) {
        sProtocolPath = protocolPath;
    }

    public void setProtocolSoName(String protocolSoName) {
        mProtocolSoName = protocolSoName;
    }

    /**
     * Stores the string as given, including null or empty values.
     */
    public void setProtocolSoPath(String protocolSoPath) {
        mProtocolSoPath = protocolSoPath;
    }
}
