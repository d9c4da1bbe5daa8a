/*
 * Maps one row of the "extend_activepath" table: an active path, a schema hash key, a system name
 * and number, and a VCI path. Only the schema hash column has a public name constant. No field is
 * flagged as id, so the annotations give the row no key of its own.
 */
package com.jallalor.mds.sdk.vin.bean;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "extend_activepath")
public class ExtendActivePath {

    public static final String COLUMN_SCHEMA_HASH_KEY = "schema_hash_key" ;

    @Column(name = "active_path")
    private String activePath ;

    /**
     * The column name is taken from the constant above, so the annotation and any query built with
     * COLUMN_SCHEMA_HASH_KEY cannot drift apart.
     */
    @Column( name = COLUMN_SCHEMA_HASH_KEY)
    private String schemaHashKey ;

    @Column(name = "system_name")
    private String systemName ;

    @Column(name = "system_num")
    private String systemNum ;

    @Column(name = "vci_path")
    private String vciPath ;

    public String getActivePath() {
        return activePath ;
    }

    public String getSchemaHashKey() {
        return schemaHashKey ;
    }

    public String getSystemName() {
        return systemName ;
    }

    public String getSystemNum() {
        return systemNum ;
    }

    public String getVciPath() {
        return vciPath ;
    }

    public void setActivePath(String activePath) {
        this.activePath = activePath ;
    }

    public void setSchemaHashKey(String schemaHashKey) {
        this.schemaHashKey = schemaHashKey ;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName ;
    }

    public void setSystemNum(String systemNum) {
        this.systemNum = systemNum ;
    }

    public void setVciPath(String vciPath) {
        this.vciPath = vciPath ;
    }
}
