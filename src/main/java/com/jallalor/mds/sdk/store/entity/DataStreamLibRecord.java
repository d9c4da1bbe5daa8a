/*
 * Maps one row of the data_stream_lib table: caption, unit and US unit, min and max, command id,
 * valid byte offset and count, calculation type, formula, format, group id, show number and the
 * save_csv flag. Every column is held as a String, including the numeric-looking ones, so callers
 * must parse min, max, offsets and counts themselves. There are only getters, so values come
 * solely from the database mapping.
 */
package com.jallalor.mds.sdk.store.entity;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "data_stream_lib")
public class DataStreamLibRecord {

    /**
     * Bound to the upper-case ID column and not marked as the key, unlike the id fields of the dtc
     * records.
     */
    @Column(name = "ID")
    private String id;
    @Column(name = "caption")
    private String caption;
    @Column(name = "unit")
    private String unit;
    @Column(name = "min")
    private String min;
    @Column(name = "max")
    private String max;
    @Column(name = "command_id")
    private String commandId;
    /**
     * Stored as text; a value such as "3" must go through Integer.parseInt before it can be used
     * as an offset.
     */
    @Column(name = "valid_byte_offset")
    private String validByteOffset;
    @Column(name = "valid_byte_number")
    private String validByteNumber;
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
    @Column(name = "us_unit")
    private String usUnit;
    @Column(name = "save_csv")
    private String saveCsv;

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

    public String getMax() {
        return max;
    }

    public String getMin() {
        return min;
    }

    public String getSaveCsv() {
        return saveCsv;
    }

    public String getShowNum() {
        return showNum;
    }

    public String getUnit() {
        return unit;
    }

    public String getUsUnit() {
        return usUnit;
    }

    public String getValidByteNumber() {
        return validByteNumber;
    }

    public String getValidByteOffset() {
        return validByteOffset;
    }
}
