/*
 * Maps one row of the "activePath" table of the path extension store: an attachment, a mask code,
 * a system name, a VCI path and a numeric vehicle number. The COLUMN_ constants repeat each
 * annotation's name for use in queries and must be kept equal to those names. No field is marked
 * as id.
 */
package com.jallalor.mds.sdk.vin.bean;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

/**
 * @explain :路径扩库表保存数据
 */

@Table(name = "activePath")
public class ExtendPathInfo {
    @Column(name = "attachment")
    private String attachment;

    @Column(name = "mask_code")
    private String maskCode;

    @Column(name = "system_name")
    private String systemName;

    @Column(name = "vci_path")
    private String vciPath;

    /**
     * Stored as a long, unlike the other columns, which are strings; when it is never set it stays
     * 0.
     */
    @Column(name = "vehicle_number")
    private long vehicleNumber;

    /**
     * These values must stay identical to the annotation names above; a query that uses a
     * mismatched constant names a column that does not exist.
     */
    public static final String COLUMN_ATTACHMENT = "attachment";
    public static final String COLUMN_MASK_CODE = "mask_code";
    public static final String COLUMN_SYSTEM_NAME = "system_name";
    public static final String COLUMN_VCI_PATH ="vci_path";
    public static final String COLUMN_VEHICLE_NUMBER = "vehicle_number";

    public String getAttachment() {
        return this.attachment;
    }

    public String getMaskCode() {
        return this.maskCode;
    }

    public String getSystemName() {
        return this.systemName;
    }

    public String getVciPath() {
        return this.vciPath;
    }

    public long getVehicleNumber() {
        return this.vehicleNumber;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setMaskCode(String maskCode) {
        this.maskCode = maskCode;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public void setVciPath(String vciPath) {
        this.vciPath = vciPath;
    }

    public void setVehicleNumber(long vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }
}
