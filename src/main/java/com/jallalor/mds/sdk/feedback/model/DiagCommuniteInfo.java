/*
 * Holds the contact and address a user enters with a problem feedback. DiagnoseLogParams copies
 * each field into the report under its own key, such as province, city, tel and isgohome.
 */
package com.jallalor.mds.sdk.feedback.model;

public class DiagCommuniteInfo {
    private String province;
    private String city;
    private String district;
    private String street;
    private String detailAddr;
    private String tel;
    /**
     * Sent as isgohome; clear sets it back to 0.
     */
    private int isGoHome;

    /**
     * Resets the text fields to empty strings rather than null, so a reused object reports empty
     * text for every field.
     */
    public void clear() {
        province = "";
        city = "";
        district = "";
        street = "";
        detailAddr = "";
        tel = "";
        isGoHome = 0;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getDetailAddr() {
        return detailAddr;
    }

    public void setDetailAddr(String detailAddr) {
        this.detailAddr = detailAddr;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getIsGoHome() {
        return isGoHome;
    }

    public void setIsGoHome(int isGoHome) {
        this.isGoHome = isGoHome;
    }
}
