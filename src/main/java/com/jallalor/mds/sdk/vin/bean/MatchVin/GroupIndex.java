/*
 * Maps the groupIndex table, where each row ties a VDS to a long model number, a group number and
 * a scope string. The group number is text, like the group numbers compared in ActivatePathList.
 */
package com.jallalor.mds.sdk.vin.bean.MatchVin;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

/**
 * Row of an activepath.db group index: a VDS, its model number and year scope.
 */
@Table(name = "groupIndex")
public class GroupIndex {

    @Column(name = "vds")
    private String vds;

    @Column(name = "model_num")
    private long modelNum;

    @Column(name = "group_num")
    private String groupNum;

    /**
     * Kept as raw text, so any year arithmetic needs it parsed first.
     */
    @Column(name = "scope")
    private String scope;

    public long getModelNum() {
        return modelNum;
    }

    public void setModelNum(long modelNum) {
        this.modelNum = modelNum;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

}
