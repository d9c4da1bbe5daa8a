/*
 * Holds one fault code of a check as a row of the DTC table: the code, its description and the
 * statue column, each a plain string written through its setter and never read back here.
 */
package com.jallalor.mds.sdk.isuzuj3;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

/**
 * One fault code of a check.
 */
@Table(name = DBIsuzuJ3OdbDataManager.TABLE_DTC)
public class IsuzuJ3DtcData {
    @Column(name = "faultCode")
    private String faultCode;
    @Column(name = "desc")
    private String desc;
    @Column(name = "statue")
    private String statue;

    public void setFaultCode(String faultCode) {
        this.faultCode = faultCode;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setStatue(String statue) {
        this.statue = statue;
    }
}
