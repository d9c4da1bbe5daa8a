/*
 * A technician photo entry plus static lookups that each pick one slot out of a list. It works
 * like BusinessStyleListBean, but its keys are frontView and workPhotoOne through workPhotoFour,
 * which are the field names of TechStyleListBean.
 */
package com.jallalor.mds.sdk.technicianinformation.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One photo of the technician. styleType names the slot with the same key that the style JSON uses.
 */
public class StyleListBean implements Serializable {
    private String styleType;
    private String styleImage;

    public String getStyleImage() {
        return styleImage;
    }

    /**
     * For example, getTechWork2 returns the first entry whose styleType is "workPhotoTwo".
     */
    public static StyleListBean getTechFront(List<StyleListBean> list) {
        return find(list, "frontView");
    }

    public static StyleListBean getTechWork1(List<StyleListBean> list) {
        return find(list, "workPhotoOne");
    }

    public static StyleListBean getTechWork2(List<StyleListBean> list) {
        return find(list, "workPhotoTwo");
    }

    public static StyleListBean getTechWork3(List<StyleListBean> list) {
        return find(list, "workPhotoThree");
    }

    public static StyleListBean getTechWork4(List<StyleListBean> list) {
        return find(list, "workPhotoFour");
    }

    // the first entry of the given slot, or null
    private static StyleListBean find(List<StyleListBean> list, String type) {
        // A null list, which TechnicianInfoBean can hand over, yields null. When a slot appears
        // more than once, the first entry wins.
        if (list != null) {
            for (StyleListBean bean : list) {
                if (type.equals(bean.styleType)) {
                    return bean;
                }
            }
        }
        return null;
    }
}
