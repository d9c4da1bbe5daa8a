/*
 * Holds the version strings a VCI reports, filled field by field by FirmwareUtils.parseVciInfo;
 * any field that parser could not reach stays null. selectLatestFirmware reads sdkVersion,
 * appVersion and pcbVersion from it to choose an upgrade.
 */
package com.jallalor.mds.sdk.upgrade.model;

public class VciInfo {
    private String pcbVersion;
    private String pcbVersionSuffix;

    private String sdkVersion;

    private String appVersion;
    private String appVersionSuffix;

    public String getAppVersion() {
        return appVersion;
    }

    public String getPcbVersion() {
        return pcbVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getPcbVersionSuffix() {
        return pcbVersionSuffix;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppVersionSuffix(String appVersionSuffix) {
        this.appVersionSuffix = appVersionSuffix;
    }

    public void setPcbVersion(String pcbVersion) {
        this.pcbVersion = pcbVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setPcbVersionSuffix(String pcbVersionSuffix) {
        this.pcbVersionSuffix = pcbVersionSuffix;
    }

    @Override
    public String toString() {
        // Each version is printed joined to its suffix, so a null suffix shows as the text "null"
        // after the version.
        return "VciInfo{" +
                "pcbVersion='" + pcbVersion + pcbVersionSuffix + '\'' +
                "\n" + ", sdkVersion='" + sdkVersion + '\'' +
                "\n" + ", appVersion='" + appVersion + appVersionSuffix + '\'' +
                '}';
    }
}
