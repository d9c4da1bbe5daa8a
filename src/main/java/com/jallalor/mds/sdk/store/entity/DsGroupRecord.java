/*
 * Maps one row of the ds_group table, pairing a string group id with its caption; both are
 * read-only.
 */
package com.jallalor.mds.sdk.store.entity;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "ds_group")
public class DsGroupRecord {

    @Column(name = "group_id")
    private String groupId;
    @Column(name = "caption")
    private String caption;

    public String getCaption() {
        return caption;
    }

    public String getGroupId() {
        return groupId;
    }
}
