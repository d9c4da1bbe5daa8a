/*
 * A plain bean with one getter and one setter per field and no logic of its own.
 */
package com.jallalor.mds.sdk.bluetooth.pojo;

/**
 * A VCI bound to the account, as handed to the Bluetooth connector and its device list.
 */
public class BandVci {
    private String vcisn;
    private String bluetoothadd;
    private String pairingpwd;
    /**
     * Kept as an int rather than a boolean; the setter accepts any value.
     */
    private int isdefault;

    public String getVcisn() {
        return vcisn;
    }

    public void setVcisn(String vcisn) {
        this.vcisn = vcisn;
    }

    public String getBluetoothadd() {
        return bluetoothadd;
    }

    public void setBluetoothadd(String bluetoothadd) {
        this.bluetoothadd = bluetoothadd;
    }

    public String getPairingpwd() {
        return pairingpwd;
    }

    public void setPairingpwd(String pairingpwd) {
        this.pairingpwd = pairingpwd;
    }

    public int getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(int isdefault) {
        this.isdefault = isdefault;
    }
}
