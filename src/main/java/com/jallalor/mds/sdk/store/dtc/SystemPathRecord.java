/*
 * Maps one row of the path table, holding a main path string and two group numbers, dtcGroup and
 * publicDtcGroup; no column is marked as the key.
 */
package com.jallalor.mds.sdk.store.dtc;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "path")
public class SystemPathRecord {

    @Column(name = "main_path")
    private String mainPath;
    @Column(name = "dtc_group")
    private long dtcGroup;
    @Column(name = "public_dtc_group")
    private long publicDtcGroup;

    public long getDtcGroup() {
        return dtcGroup;
    }

    public long getPublicDtcGroup() {
        return publicDtcGroup;
    }

    @Override
    public String toString() {
        // Leaves out publicDtcGroup, so log output shows only the path and dtcGroup.
        return "SystemPathTable{" +
                "mainPath='" + mainPath + '\'' +
                ", dtcGroup='" + dtcGroup + '\'' +
                '}';
    }
}
