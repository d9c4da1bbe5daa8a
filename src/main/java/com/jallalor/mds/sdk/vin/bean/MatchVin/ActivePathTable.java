/*
 * Holds one row of the activePath table as six string fields, each bound by @Column to a
 * column-name constant declared in the same class. The class has no logic beyond plain getters and
 * setters, a public no-argument constructor and toString. No field is marked as an id, so this
 * mapping names no key column.
 */
package com.jallalor.mds.sdk.vin.bean.MatchVin;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "activePath")
public class ActivePathTable {
    /**
     * Annotation values may name constants declared further down because they are compile-time
     * constants; changing a constant renames the column for this mapping and for any code that
     * uses the constant.
     */
    @Column(name = COLUMN_GROUP_NUM)
    private String groupNum;

    @Column(name = COLUMN_SYSTEM_NAME)
    private String systemName;

    @Column(name = COLUMN_VCI_PATH)
    private String vciPath;

    @Column(name = COLUMN_ATTACHMENT)
    private String attachment;

    @Column(name = COLUMN_MASK_CODE)
    private String maskCode;

    @Column(name = COLUMN_SECURE)
    private String secure;

    /**
     * The column names are public so other code can refer to a column with the same string the
     * mapping uses.
     */
    public static final String COLUMN_GROUP_NUM = "group_num";

    public static final String COLUMN_SYSTEM_NAME = "system_name";

    public static final String COLUMN_VCI_PATH = "vci_path";

    public static final String COLUMN_ATTACHMENT = "attachment";

    public static final String COLUMN_MASK_CODE = "mask_code";

    public static final String COLUMN_SECURE = "secure";

    @Override
    public String toString() {
        // Null fields print as the word null, because string concatenation turns a null reference
        // into that text.
        return "ActivePathTable{" +
                "groupNum='" + groupNum + '\'' +
                ", systemName='" + systemName + '\'' +
                ", vciPath='" + vciPath + '\'' +
                ", attachment='" + attachment + '\'' +
                ", maskCode='" + maskCode + '\'' +
                ", secure='" + secure + '\'' +
                '}';
    }


    public String getAttachment() {
        return attachment;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public String getMaskCode() {
        return maskCode;
    }

    public String getSecure() {
        return secure;
    }

    public String getSystemName() {
        return systemName;
    }

    public String getVciPath() {
        return vciPath;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }

    public void setMaskCode(String maskCode) {
        this.maskCode = maskCode;
    }

    public void setSecure(String secure) {
        this.secure = secure;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public void setVciPath(String vciPath) {
        this.vciPath = vciPath;
    }

    /**
     * This is the only constructor declared, so every instance starts with all six fields null.
     */
    public ActivePathTable() {
    }
}
