/*
 * Maps one row of the StrTable table, pairing a numeric strId with its chinese and english text;
 * id is the key column and has no getter.
 */
package com.jallalor.mds.sdk.store.dtc;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "StrTable")
public class StrTableRecord {

    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "str_id")
    private long strId;
    @Column(name = "chinese")
    private String chinese;
    @Column(name = "english")
    private String english;

    public String getChinese() {
        return chinese;
    }

    public String getEnglish() {
        return english;
    }

    public long getStrId() {
        return strId;
    }

    @Override
    public String toString() {
        // Wraps the numeric strId in quotes like the text fields, so a value of 42 prints as
        // strId='42'.
        return "DtcStrTable{" +
                "id=" + id +
                ", strId='" + strId + '\'' +
                ", chinese='" + chinese + '\'' +
                ", english='" + english + '\'' +
                '}';
    }
}
