/*
 * Maps one row of the show_list table and exposes its single text column read-only.
 */
package com.jallalor.mds.sdk.store.entity;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "show_list")
public class ShowListRecord {

    @Column(name = "text")
    private String text;

    public String getText() {
        return text;
    }
}
