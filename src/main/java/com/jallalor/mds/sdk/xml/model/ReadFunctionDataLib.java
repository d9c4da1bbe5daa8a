/*
 * Groups ReadVehicleDataInfoItem entries under one groupId; FunctionList keeps a list of these as
 * scanEcuInfoLibs. The item list is stored as handed in and is null until set.
 */
package com.jallalor.mds.sdk.xml.model;

import java.util.List;

public class ReadFunctionDataLib implements java.io.Serializable {
    private String groupId;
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

    public void setReadVehicleInfoItemList(List<ReadVehicleDataInfoItem> readVehicleInfoItemList) {
        this.readVehicleInfoItemList = readVehicleInfoItemList;
    }
}
