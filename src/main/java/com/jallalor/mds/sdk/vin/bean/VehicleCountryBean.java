/*
 * Row bean for the country/brand list; itemType and title can be set, but only itemId can be read
 * back in this class.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * An item of the country/brand list: id, type (1 group, 2 child) and title.
 */
public class VehicleCountryBean {

    private int itemId;

    private int itemType;

    private String title;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
