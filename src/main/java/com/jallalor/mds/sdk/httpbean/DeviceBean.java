/*
 * A device record with its serial, Bluetooth address, pairing password, default flag, restriction
 * type and name, remaining time, a hint and the list of restricted functions. It has only getters,
 * so a missing int such as isDefault or surplusTime reads as 0. A missing imposeFunctions reads as
 * null, so check it for null before iterating.
 */
package com.jallalor.mds.sdk.httpbean;

import java.util.List;

public class DeviceBean {
    private String vcisn;
    private String blueToothAddress;
    private String pairingPwd;
    private int isDefault;
    private int imposeType;
    private String imposeName;
    private int surplusTime;
    private String hint;
    private List<String> imposeFunctions;

    public String getVcisn() {
        return vcisn;
    }

    public String getBlueToothAddress() {
        return blueToothAddress;
    }

    public String getPairingPwd() {
        return pairingPwd;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public int getImposeType() {
        return imposeType;
    }

    public String getImposeName() {
        return imposeName;
    }

    public int getSurplusTime() {
        return surplusTime;
    }

    public String getHint() {
        return hint;
    }

    public List<String> getImposeFunctions() {
        return imposeFunctions;
    }
}
