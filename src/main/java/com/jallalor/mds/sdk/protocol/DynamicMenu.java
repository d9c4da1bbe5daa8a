/*
 * Read-only holder of a raw menu list and a path; with no setters, only reflection such as Gson
 * fills its fields.
 */
package com.jallalor.mds.sdk.protocol;

import java.util.List;

public class DynamicMenu {
    private List dynamicMenus;
    private String dynamicPath;

    public List getDynamicMenus() {
        return dynamicMenus;
    }

    public String getDynamicPath() {
        return dynamicPath;
    }
}
