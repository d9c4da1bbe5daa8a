/*
 * Maps a row of the "systemId" table, through the column annotations, to a model number, a system
 * code and name, a vci path and an attachment string, with plain getters and setters. The public
 * column-name constants let query code name the same columns without repeating literal strings.
 */
package com.jallalor.mds.sdk.scan.bean;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "systemId")
public class FunctionPathFromId {

    public static final String COLUMN_ATTACHMENT = "attachment";
    public static final String COLUMN_MODEL_NUM = "model_num";
    public static final String COLUMN_SYSTEM_CODE = "system_code";
    public static final String COLUMN_SYSTEM_NAME = "system_name";
    public static final String COLUMN_VCI_PATH = "vci_path";

    /**
     * Column names are snake case while fields are camel case, so the annotation, not the field
     * name, decides which column fills each field.
     */
    @Column(name = COLUMN_ATTACHMENT)
    private String attachment;

    @Column(name = COLUMN_MODEL_NUM)
    private String modelNum;

    @Column(name = COLUMN_SYSTEM_CODE)
    private String systemCode;

    @Column(name = COLUMN_SYSTEM_NAME)
    private String systemName;

    @Column(name = COLUMN_VCI_PATH)
    private String vciPath;

    public String getAttachment() {
        return attachment;
    }

    public String getModelNum() {
        return modelNum;
    }

    public String getSystemCode() {
        return systemCode;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setModelNum(String modelNum) {
        this.modelNum = modelNum;
    }

    public void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getVciPath() {
        return vciPath;
    }

    public void setVciPath(String vciPath) {
        this.vciPath = vciPath;
    }
}
