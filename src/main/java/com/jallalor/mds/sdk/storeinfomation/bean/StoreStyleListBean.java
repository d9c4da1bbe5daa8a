/*
 * Store photos as one object with a field for each slot. The field names are the styleType keys
 * that BusinessStyleListBean looks up, so each getter matches one lookup. For example,
 * getStoreDoor pairs with getShopTitle and getStoreDisplay pairs with getShopMain.
 */
package com.jallalor.mds.sdk.storeinfomation.bean;

import java.io.Serializable;

public class StoreStyleListBean implements Serializable {
    private String storeDisplay;
    private String storeDoor;
    private String workPosition;
    private String storeEnvironment;
    private String customerRestArea;

    public String getStoreDisplay() {
        return storeDisplay;
    }

    public String getStoreDoor() {
        return storeDoor;
    }

    public String getWorkPosition() {
        return workPosition;
    }

    public String getStoreEnvironment() {
        return storeEnvironment;
    }

    public String getCustomerRestArea() {
        return customerRestArea;
    }
}
