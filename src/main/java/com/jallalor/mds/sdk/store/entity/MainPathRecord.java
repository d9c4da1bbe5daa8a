/*
 * Maps one row of the main_path table, which holds three indexes: ecuIndex and freezeIndex as
 * strings and dsIndex as an int. Only dsIndex needs no parsing, and no column is marked as the
 * key.
 */
package com.jallalor.mds.sdk.store.entity;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "main_path")
public class MainPathRecord {

    @Column(name = "ecu_index")
    private String ecuIndex;
    @Column(name = "ds_index")
    private int dsIndex;
    @Column(name = "freeze_index")
    private String freezeIndex;

    public int getDsIndex() {
        return dsIndex;
    }

    public String getEcuIndex() {
        return ecuIndex;
    }

    public String getFreezeIndex() {
        return freezeIndex;
    }
}
