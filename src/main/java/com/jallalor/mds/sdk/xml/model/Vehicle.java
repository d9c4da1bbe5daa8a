/*
 * Base model for a named entry with an icon, a path, a special string and an optional StrTable
 * caption. getCaption picks the caption text by the current StrTableUtils.language and falls back
 * to the table id. Fields other than the caption table start as empty strings.
 */
package com.jallalor.mds.sdk.xml.model;

import android.os.Parcel;
import android.text.TextUtils;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.menu.StrTableUtils;

import java.io.Serializable;

public class Vehicle implements Serializable {
    protected String name = "";
    protected String icon = "";
    /**
     * Only this field carries a Column mapping here, to the column named path.
     */
    @Column(name = "path")
    protected String path = "";
    protected String special = "";

    protected StrTable mCaptionStrTable = null;

    public Vehicle() {
    }

    /**
     * Example: with language zh_CN or any value other than en_US, such as fr_FR, the Chinese text
     * is used; en_US uses the English text. If the chosen text is empty the table id is returned.
     * With no table set the result is an empty string. StrTableUtils.language is the receiver of
     * equals, so it must not be null.
     */
    public String getCaption() {
        String captionStr = "";
        if (mCaptionStrTable != null) {
            if (StrTableUtils.language.equals("zh_CN")) {
                captionStr = mCaptionStrTable.getStrChinese();
            } else if (StrTableUtils.language.equals("en_US")) {
                captionStr = mCaptionStrTable.getStrEnglish();
            } else {
                captionStr = mCaptionStrTable.getStrChinese();
            }
            captionStr = TextUtils.isEmpty(captionStr) ? mCaptionStrTable.getId() : captionStr;
        }
        return captionStr;
    }

    public StrTable getCaptionStrTable() {
        return mCaptionStrTable;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getSpecial() {
        return special;
    }

    public void setCaptionStrTable(StrTable captionStrTable) {
        mCaptionStrTable = captionStrTable;
    }


    public void setIcon(String icon) {
        this.icon = icon;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setspecial(String special) {
        this.special = special;
    }

    /**
     * Reads four strings in this fixed order, so the parcel must have been written as name, icon,
     * path, special; the caption table is not read and stays null.
     */
    protected Vehicle(Parcel in) {
        name = in.readString();
        icon = in.readString();
        path = in.readString();
        special = in.readString();
    }

}
