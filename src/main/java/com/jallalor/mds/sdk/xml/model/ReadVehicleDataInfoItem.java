/*
 * One item with name, level and itemId, all stored as plain strings. It appears in the item lists
 * of ReadFunctionDataLib and ScanDataStreamLib. Unset fields read back null.
 */
package com.jallalor.mds.sdk.xml.model;

public class ReadVehicleDataInfoItem implements java.io.Serializable {
    private String name;
    private String level;
    private String itemId;

    public String getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
