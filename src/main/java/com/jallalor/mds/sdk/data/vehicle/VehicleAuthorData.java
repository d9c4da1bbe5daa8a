/*
 * Maps one row of the vehicleAuthorData table: an integer id marked as generated plus the VCI
 * serial and authorization number as text columns. toString prints all three for logging.
 */
package com.jallalor.mds.sdk.data.vehicle;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "vehicleAuthorData")
public class VehicleAuthorData {
    @Column(name = "id", autoGen = true, isId = true)
    private int rowId;
    @Column(name = "vciSn")
    private String vciSn;
    @Column(name = "vehicleAuthorNumber")
    private String vehicleAuthorNumber;

    public String getVehicleAuthorNumber() {
        return vehicleAuthorNumber;
    }

    public void setVciSn(String vciSn) {
        this.vciSn = vciSn;
    }

    public void setVehicleAuthorNumber(String vehicleAuthorNumber) {
        this.vehicleAuthorNumber = vehicleAuthorNumber;
    }

    @Override
    public String toString() {
        return "VciVehicleAuthorData{" +
                "id=" + rowId +
                ", vciSn='" + vciSn + '\'' +
                ", vehicleAuthorNumber='" + vehicleAuthorNumber + '\'' +
                '}';
    }
}
