/*
 * A shop photo entry plus static lookups that each pick one photo slot out of a list. Each
 * getShopX passes a fixed key to find, which returns the first entry whose styleType equals that
 * key. The keys are the field names of StoreStyleListBean.
 */
package com.jallalor.mds.sdk.storeinfomation.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One photo of the shop. styleType names the slot with the same key that the style JSON uses.
 */
public class BusinessStyleListBean implements Serializable {
    private String styleType;
    private String styleImage;

    public String getStyleImage() {
        return styleImage;
    }

    /**
     * For example, given the entries [storeDoor→a, storeDisplay→b], this returns the entry holding
     * b.
     */
    public static BusinessStyleListBean getShopMain(List<BusinessStyleListBean> list) {
        return find(list, "storeDisplay");
    }

    public static BusinessStyleListBean getShopTitle(List<BusinessStyleListBean> list) {
        return find(list, "storeDoor");
    }

    public static BusinessStyleListBean getShopStation(List<BusinessStyleListBean> list) {
        return find(list, "workPosition");
    }

    public static BusinessStyleListBean getShopEnv(List<BusinessStyleListBean> list) {
        return find(list, "storeEnvironment");
    }

    public static BusinessStyleListBean getShopRest(List<BusinessStyleListBean> list) {
        return find(list, "customerRestArea");
    }

    // the first entry of the given slot, or null
    private static BusinessStyleListBean find(List<BusinessStyleListBean> list, String type) {
        // A null list yields null rather than an exception. Because the key is the receiver of
        // equals, a null styleType simply fails to match.
        if (list != null) {
            for (BusinessStyleListBean bean : list) {
                // The first match wins, so any later duplicate of the same slot is never returned.
                if (type.equals(bean.styleType)) {
                    return bean;
                }
            }
        }
        return null;
    }
}
