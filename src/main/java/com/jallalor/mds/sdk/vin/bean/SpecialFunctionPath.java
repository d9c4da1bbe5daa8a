/*
 * Maps a row of the "specialFunction" table with an id key, an active path, a brand path and a
 * label, all strings read and written through plain accessors.
 */
package com.jallalor.mds.sdk.vin.bean;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "specialFunction")
public class SpecialFunctionPath {

    /**
     * The column constants are private, so unlike the other beans here only this class can refer
     * to them.
     */
    private static final String COLUMN_ID = "id";

    /**
     * id is the isId field with autoGen = false.
     */
    @Column(name = COLUMN_ID, isId = true, autoGen = false)
    private String id;

    private static final String COLUMN_PATH = "activePath";


    @Column(name = COLUMN_PATH)
    private String activePath;

    /**
     * COLUMN_NAME maps the brandPath field to the "brandPath" column.
     */
    private static final String COLUMN_NAME = "brandPath";

    @Column(name = COLUMN_NAME)
    private String brandPath;

    private static final String COLUMN_LABEL = "label";

    @Column(name = COLUMN_LABEL)
    private String label;


    public String getActivePath() {
        return activePath;
    }

    public String getBrandPath() {
        return brandPath;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setActivePath(String activePath) {
        this.activePath = activePath;
    }

    public void setBrandPath(String brandPath) {
        this.brandPath = brandPath;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
