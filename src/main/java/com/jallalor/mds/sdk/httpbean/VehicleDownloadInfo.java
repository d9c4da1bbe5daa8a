/*
 * Download details for one vehicle: result code, cipher code, version path, version number, client
 * path and vehicle number, all strings read through getters only.
 */
package com.jallalor.mds.sdk.httpbean;

public class VehicleDownloadInfo {
    private String resultcode;
    private String ciphercode;
    private String versionpath;
    private String versionnum;
    private String clientpath;
    private String vehiclenum;

    public String getResultcode() {
        return resultcode;
    }

    public String getCiphercode() {
        return ciphercode;
    }

    public String getVersionpath() {
        return versionpath;
    }

    public String getVersionnum() {
        return versionnum;
    }

    public String getClientpath() {
        return clientpath;
    }

    public String getVehiclenum() {
        return vehiclenum;
    }
}
