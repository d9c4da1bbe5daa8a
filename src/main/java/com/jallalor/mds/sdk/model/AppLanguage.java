/*
 * Lists the two app languages, each with a stored numeric id, the name shown for choosing it and a
 * label for its resource-table column. It also maps ids or list positions back to a constant.
 */
package com.jallalor.mds.sdk.model;

/**
 * Languages the app offers: the stored id, the name shown in the list and the label of the
 * language's column in the resource tables.
 */
public enum AppLanguage {
    CHINESE_SIMPLE(0, "简体中文", "cn"),
    ENGLISH(1, "English", "en");

    private final int languageId;
    private final String showName;
    private final String labelName;

    AppLanguage(int languageId, String showName, String labelName) {
        this.languageId = languageId;
        this.showName = showName;
        this.labelName = labelName;
    }

    public int getLanguageId() {
        return languageId;
    }

    public String getShowName() {
        return showName;
    }

    public String getLabelName() {
        return labelName;
    }

    public static AppLanguage getAppLanguageByIndex(int index) {
        // The index is the position in declaration order, so 0 is Chinese and 1 is English; any
        // other index throws ArrayIndexOutOfBoundsException.
        return values()[index];
    }

    // An unknown id falls back to Chinese, the language of id 0.
    public static AppLanguage getAppLanguageById(int id) {
        for (AppLanguage language : values()) {
            if (language.languageId == id) {
                return language;
            }
        }
        return CHINESE_SIMPLE;
    }
}
