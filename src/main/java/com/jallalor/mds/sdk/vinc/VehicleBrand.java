/*
 * Plain holder that pairs a vehicle brand's display name with the path of its icon; both fields
 * stay null until set.
 */
package com.jallalor.mds.sdk.vinc;

public class VehicleBrand {
    private String brandName;
    private String iconPath;

    public String getBrandName() {
        return brandName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }
}
