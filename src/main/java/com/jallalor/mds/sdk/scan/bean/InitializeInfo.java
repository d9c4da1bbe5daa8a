/*
 * Carries setup data for a device: two serial numbers, a VCI address and auth code, a config
 * strategy string, heartbeat and upgrade strategy lists, and QR code entries. It is Parcelable,
 * but only the five strings and the QR code list go through the parcel. The heartbeat and upgrade
 * lists are therefore null in any copy rebuilt by CREATOR until their setters are called.
 */
package com.jallalor.mds.sdk.scan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InitializeInfo implements Parcelable {

    private String sn;

    private String vciSn;

    private String vciAddr;

    private String vciAuthCode;

    private String configStrategies;

    /**
     * Set only through its setter and never written to or read from the parcel; the same holds for
     * upgradeStrategies below.
     */
    private List<HeartBeat> heartbeatStrategies;

    private List<UpgradeTimer> upgradeStrategies;

    private List<QrCodeInfo> qrcodes;

    /**
     * This protected constructor is the only constructor, so code outside this package and its
     * subclasses gets instances from CREATOR. Reads follow the writeToParcel order: sn, vciSn,
     * vciAddr, vciAuthCode, configStrategies, then the QR list.
     */
    protected InitializeInfo(Parcel in) {
        this.sn = in.readString();
        this.vciSn = in.readString();
        this.vciAddr = in.readString();
        this.vciAuthCode = in.readString();
        this.configStrategies = in.readString();
        // QrCodeInfo.CREATOR rebuilds each element, so QrCodeInfo's own write and read order must
        // match as well.
        this.qrcodes = in.createTypedArrayList(QrCodeInfo.CREATOR);
    }

    public String getConfigStrategies() {
        return configStrategies;
    }

    public List<HeartBeat> getHeartbeatStrategies() {
        return heartbeatStrategies;
    }

    public List<QrCodeInfo> getQrcodes() {
        return qrcodes;
    }

    public String getSn() {
        return sn;
    }

    public List<UpgradeTimer> getUpgradeStrategies() {
        return upgradeStrategies;
    }

    public String getVciAddr() {
        return vciAddr;
    }

    public String getVciAuthCode() {
        return vciAuthCode;
    }

    public String getVciSn() {
        return vciSn;
    }

    public void setConfigStrategies(String configStrategies) {
        this.configStrategies = configStrategies;
    }

    public void setHeartbeatStrategies(List<HeartBeat> heartbeatStrategies) {
        this.heartbeatStrategies = heartbeatStrategies;
    }

    public void setQrcodes(List<QrCodeInfo> qrcodes) {
        this.qrcodes = qrcodes;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setUpgradeStrategies(List<UpgradeTimer> upgradeStrategies) {
        this.upgradeStrategies = upgradeStrategies;
    }

    public void setVciAddr(String vciAddr) {
        this.vciAddr = vciAddr;
    }

    public void setVciAuthCode(String vciAuthCode) {
        this.vciAuthCode = vciAuthCode;
    }

    public void setVciSn(String vciSn) {
        this.vciSn = vciSn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeString(this.vciSn);
        dest.writeString(this.vciAddr);
        dest.writeString(this.vciAuthCode);
        dest.writeString(this.configStrategies);
        dest.writeTypedList(this.qrcodes);
    }

    public static final Creator<InitializeInfo> CREATOR = new Creator<InitializeInfo>() {
        @Override
        public InitializeInfo createFromParcel(Parcel source) {
            return new InitializeInfo(source);
        }

        @Override
        public InitializeInfo[] newArray(int size) {
            return new InitializeInfo[size];
        }
    };
}
