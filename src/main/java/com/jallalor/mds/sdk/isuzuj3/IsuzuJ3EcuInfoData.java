/*
 * Holds one ECU information item of a check as a row of the ECU-info table: a function name, its
 * value and a pid, all strings written through setters and never read back in this class.
 */
package com.jallalor.mds.sdk.isuzuj3;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

/**
 * One ECU information item of a check.
 */
@Table(name = DBIsuzuJ3OdbDataManager.TABLE_ECU_INFO)
public class IsuzuJ3EcuInfoData {
    @Column(name = "functionName")
    private String functionName;
    @Column(name = "functionValue")
    private String functionValue;
    @Column(name = "pid")
    private String pid;

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public void setFunctionValue(String functionValue) {
        this.functionValue = functionValue;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
