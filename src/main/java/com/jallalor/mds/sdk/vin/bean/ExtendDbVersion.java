/*
 * Maps the ExtendDbVersion table, where version_id is the caller-supplied primary key and version
 * is a long, so each library id has at most one stored version.
 */
package com.jallalor.mds.sdk.vin.bean;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

/**
 * Version of a shared library in route.db, one row per version_id.
 */
@Table(name = "ExtendDbVersion")
public class ExtendDbVersion {

    /**
     * Not generated, so it must be set before saving because it identifies the row.
     */
    @Column(name = "version_id", isId = true, autoGen = false)
    private String extendVersionId;

    @Column(name = "version")
    private long extendVersion;

    public void setExtendVersionId(String extendVersionId) {
        this.extendVersionId = extendVersionId;
    }

    public long getExtendVersion() {
        return extendVersion;
    }

    public void setExtendVersion(long extendVersion) {
        this.extendVersion = extendVersion;
    }

}
