/*
 * Plain bean for one family entry that points to its brand through brandid and also holds the
 * brand, factory and family names and its own id. Every field is a String with a plain getter and
 * setter and no checks.
 */
package com.jallalor.mds.sdk.scan.bean;

public class ReportFamily {

    private String brandid;
    private String brandname;
    private String factoryname;
    private String familyname;
    private String id;

    public String getBrandid() {
        return brandid;
    }

    public String getBrandname() {
        return brandname;
    }

    public String getFactoryname() {
        return factoryname;
    }

    public String getFamilyname() {
        return familyname;
    }

    public String getId() {
        return id;
    }

    public void setBrandid(String brandid) {
        this.brandid = brandid;
    }

    public void setBrandname(String brandname) {
        this.brandname = brandname;
    }

    public void setFactoryname(String factoryname) {
        this.factoryname = factoryname;
    }

    public void setFamilyname(String familyname) {
        this.familyname = familyname;
    }

    public void setId(String id) {
        this.id = id;
    }
}
