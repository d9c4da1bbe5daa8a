/*
 * For one groupId, holds two lists of id strings, scanDataIdList and secureScanDataIdList, plus a
 * list of ReadVehicleDataInfoItem entries. FunctionList keeps a list of these as
 * scanDataStreamLibs. Each list is stored as handed in, not copied, and starts null.
 */
package com.jallalor.mds.sdk.xml.model;

import java.util.List;

public class ScanDataStreamLib implements java.io.Serializable {
    private String groupId;
    private List<String> scanDataIdList;
    /**
     * Kept separate from scanDataIdList. Nothing here merges the two lists or checks them for
     * shared ids.
     */
    private List<String> secureScanDataIdList;
    private List<ReadVehicleDataInfoItem> readVehicleInfoItemList;

    public String getGroupId() {
        return groupId;
    }

    public List<ReadVehicleDataInfoItem> getReadVehicleInfoItemList() {
        return readVehicleInfoItemList;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setScanDataIdList(List<String> scanDataIdList) {
        this.scanDataIdList = scanDataIdList;
    }

    public void setSecureScanDataIdList(List<String> secureScanDataIdList) {
        this.secureScanDataIdList = secureScanDataIdList;
    }

    public void setReadVehicleInfoItemList(List<ReadVehicleDataInfoItem> readVehicleInfoItemList) {
        this.readVehicleInfoItemList = readVehicleInfoItemList;
    }

    public List<String> getSecureScanDataIdList() {
        return secureScanDataIdList;
    }

    public List<String> getScanDataIdList() {
        return scanDataIdList;
    }
}
