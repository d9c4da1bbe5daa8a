/*
 * Technician photos as one object with a field for each slot. The field names equal the styleType
 * keys that StyleListBean looks up, so getFrontView pairs with getTechFront, and getWorkPhotoOne
 * to getWorkPhotoFour pair with getTechWork1 to getTechWork4.
 */
package com.jallalor.mds.sdk.technicianinformation.bean;

import java.io.Serializable;

public class TechStyleListBean implements Serializable {
    private String frontView;
    private String workPhotoOne;
    private String workPhotoTwo;
    private String workPhotoThree;
    private String workPhotoFour;

    public String getFrontView() {
        return frontView;
    }

    public String getWorkPhotoOne() {
        return workPhotoOne;
    }

    public String getWorkPhotoTwo() {
        return workPhotoTwo;
    }

    public String getWorkPhotoThree() {
        return workPhotoThree;
    }

    public String getWorkPhotoFour() {
        return workPhotoFour;
    }
}
