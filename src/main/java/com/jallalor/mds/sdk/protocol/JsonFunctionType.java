/*
 * Links each function to the exact label a result carries, so incoming names are matched through
 * getTypeLabel rather than the constant names.
 */
package com.jallalor.mds.sdk.protocol;

/**
 * The function names a json_data result of the protocol library can carry.
 */
public enum JsonFunctionType {
    DYNAMIC_MENU("dynamic_menu"),
    RELOAD_PATH("reload_path");

    private final String typeLabel;

    JsonFunctionType(String typeLabel) {
        this.typeLabel = typeLabel;
    }

    public String getTypeLabel() {
        return typeLabel;
    }
}
