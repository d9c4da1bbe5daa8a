/*
 * Maps one row of the call_protocol table and exposes its single text column read-only.
 */
package com.jallalor.mds.sdk.store.entity;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "call_protocol")
public class CallProtocolRecord {

    @Column(name = "text")
    private String text;

    public String getText() {
        return text;
    }
}
