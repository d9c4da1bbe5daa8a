/*
 * Maps one row of the ECU_informations table: a caption plus the command id, valid byte offset and
 * count, calculation type, formula, format, group id and show number. It has the same reading
 * columns as the data stream tables but no unit, range, US unit or CSV flag. All fields are
 * strings with getters only.
 */
package com.jallalor.mds.sdk.store.entity;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "ECU_informations")
public class EcuInfoRecord {

    @Column(name = "ID")
    private String id;
    @Column(name = "caption")
    private String caption;
    @Column(name = "command_id")
    private String commandId;
    @Column(name = "valid_byte_offset")
    private String validByteOffset;
    @Column(name = "valid_byte_number")
    private String validByteNumber;
    /**
     * The table spells the column caculate_type, and the annotation name must keep that spelling
     * even if the field is renamed.
     */
    @Column(name = "caculate_type")
    private String caculateType;
    @Column(name = "formula")
    private String formula;
    @Column(name = "format")
    private String format;
    @Column(name = "group_id")
    private String groupId;
    @Column(name = "show_num")
    private String showNum;

    public String getCaculateType() {
        return caculateType;
    }

    public String getCaption() {
        return caption;
    }

    public String getCommandId() {
        return commandId;
    }

    public String getFormat() {
        return format;
    }

    public String getFormula() {
        return formula;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getId() {
        return id;
    }

    public String getShowNum() {
        return showNum;
    }

    public String getValidByteNumber() {
        return validByteNumber;
    }

    public String getValidByteOffset() {
        return validByteOffset;
    }
}
