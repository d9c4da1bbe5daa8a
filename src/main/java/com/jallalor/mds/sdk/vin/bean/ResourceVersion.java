package com.jallalor.mds.sdk.vin.bean;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "ResourceVersion")
public class ResourceVersion {

    public static final String COLUMN_VEHICLE_NUM = "vehicleNum";

    public static final String COLUMN_CLIENT_PATH = "clientPath";

    public static final String COLUMN_VERSION = "version";

    public static final String COLUMN_DESC = "desc";

    public static final String COLUMN_VEHICLE_BRAND = "vehicleBrand";

    /**
     * Primary key supplied by the caller (autoGen false); the name string here and
     * COLUMN_VEHICLE_NUM must stay equal.
     */
    @Column(name = "vehicleNum", isId = true, autoGen = false)
    private String vehicleNum;//车辆体系

    @Column(name = "clientPath")
    private String clientPath;//诊断文件下载地址

    @Column(name = "version")
    private String version;//版本号

    @Column(name = "desc")
    private String desc;//升级说明

    @Column(name = "vehicleBrand")
    private String vehicleBrand;//车型品牌

    public String getClientPath() {
        return clientPath;
    }

    public String getDesc() {
        return desc;
    }

    public String getVehicleBrand() {
        return vehicleBrand;
    }

    public String getVehicleNum() {
        return vehicleNum;
    }

    public String getVersion() {
        return version;
    }

    public void setClientPath(String clientPath) {
        this.clientPath = clientPath;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }

    public void setVehicleNum(String vehicleNum) {
        this.vehicleNum = vehicleNum;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
