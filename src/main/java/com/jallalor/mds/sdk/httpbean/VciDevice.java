/*
 * Device record holding a Bluetooth address, a pairing value, a serial number and three int flags.
 * It also checks whether a scanned Bluetooth device matches the stored address.
 */
package com.jallalor.mds.sdk.httpbean;

import android.bluetooth.BluetoothDevice;

import com.jallalor.mds.sdk.util2.BluetoothUtils;

/**
 *  设备的结构
 */
public class VciDevice {
    private int isauto;
    private int isdefault;
    private int masterstatus;
    private String bluetoothadd;  // 蓝牙地址
    private String pairingpwd;  //   配对信息
    private String vcisn;   //  序列号

    public String getBluetoothadd() {
        return bluetoothadd;
    }

    public int getIsauto() {
        return isauto;
    }

    public int getIsdefault() {
        return isdefault;
    }

    public int getMasterstatus() {
        return masterstatus;
    }

    public String getPairingpwd() {
        return pairingpwd;
    }

    public String getVcisn() {
        return vcisn;
    }

    public void setBluetoothadd(String bluetoothadd) {
        this.bluetoothadd = bluetoothadd;
    }

    public void setIsauto(int isauto) {
        this.isauto = isauto;
    }

    public void setIsdefault(int isdefault) {
        this.isdefault = isdefault;
    }

    public void setMasterstatus(int masterstatus) {
        this.masterstatus = masterstatus;
    }

    public void setPairingpwd(String pairingpwd) {
        this.pairingpwd = pairingpwd;
    }

    public void setVcisn(String vcisn) {
        this.vcisn = vcisn;
    }

    /**
     * Returns true only when the device and its address are non-null and that address equals the
     * stored bluetoothadd after BluetoothUtils.formatAddress. The comparison is a case-sensitive
     * String.equals, so a null formatted value gives false.
     */
    public boolean isTargetDevice(BluetoothDevice device){
        if(device==null || device.getAddress()==null){
            return false;
        }
        String address1 = device.getAddress();
        String address2 = BluetoothUtils.formatAddress(this.getBluetoothadd());
        if(address1.equals(address2)){
            return true;
        }
        return false;
    }
}
