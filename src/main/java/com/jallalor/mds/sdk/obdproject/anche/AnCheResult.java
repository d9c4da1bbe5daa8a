/*
 * A single name/value row with an optional status string. Every field starts as an empty string,
 * so a row where only the name and value setters ran still holds no nulls.
 */
package com.jallalor.mds.sdk.obdproject.anche;

/**
 * One row of the OBD result list: name, value and an optional status shown after the value.
 */
public class AnCheResult {
    private String itemName = "";
    private String itemValue = "";
    private String status = "";

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public String getStatus() {
        return status;
    }
}
