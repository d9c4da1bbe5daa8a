/*
 * Store profile as the server sends it. Every String field starts as "" and styleList starts as an
 * empty list, so a bean for a shop with no store yet reads as empty text rather than null. Pairs
 * such as level and levelString, category and categoryString, and repairMode and repairModeString
 * are separate fields: neither value of a pair is derived from the other here. The class is
 * Serializable, so every field, the photo list included, must stay serializable.
 */
package com.jallalor.mds.sdk.storeinfomation.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A store as the server describes it; a new one (no store yet) has every field empty and no style pictures. */
public class BusinessInfoBean implements Serializable {
    private String company = "";
    private String abbreviation = "";
    private String shopHours = "";
    private String linkman = "";
    private String tel = "";
    private String province = "";
    private String city = "";
    private String region = "";
    private String address = "";
    private String level = "";
    private String levelString = "";
    private String category = "";
    private String categoryString = "";
    private String repairMode = "";
    private String repairModeString = "";
    private String brand = "";
    private String scope = "";
    private String headerImage = "";
    /**
     * Holds the shop photos. BusinessStyleListBean.getShopMain and its sibling lookups take this
     * list to pick one slot out of it.
     */
    private List<BusinessStyleListBean> styleList = new ArrayList<>();

    public String getCompany() {
        return company;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getShopHours() {
        return shopHours;
    }

    public String getLinkman() {
        return linkman;
    }

    public String getTel() {
        return tel;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getAddress() {
        return address;
    }

    public String getLevel() {
        return level;
    }

    public String getLevelString() {
        return levelString;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryString() {
        return categoryString;
    }

    public String getRepairMode() {
        return repairMode;
    }

    public String getRepairModeString() {
        return repairModeString;
    }

    public String getBrand() {
        return brand;
    }

    public String getScope() {
        return scope;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    /**
     * Returns the bean's own list, not a copy, so a caller that changes it changes the bean.
     */
    public List<BusinessStyleListBean> getStyleList() {
        return styleList;
    }
}
