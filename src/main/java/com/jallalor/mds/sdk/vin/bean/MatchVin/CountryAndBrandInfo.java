/*
 * Carries a country and two brand strings, a foreign one and a Chinese one according to the field
 * comments, and passes them between Android components as a Parcelable. A Parcel is read back by
 * position, so writeToParcel and the private Parcel constructor must both use the order country,
 * brand, cnBrand. CREATOR is the only way to reach that constructor.
 */
package com.jallalor.mds.sdk.vin.bean.MatchVin;

import android.os.Parcel;
import android.os.Parcelable;

public class CountryAndBrandInfo implements Parcelable {

    private String country;

    private String brand;//国外Brand String

    private String cnBrand;//中国Brand String

    public String getBrand() {
        return brand;
    }

    public String getCnBrand() {
        return cnBrand;
    }

    public String getCountry() {
        return country;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCnBrand(String cnBrand) {
        this.cnBrand = cnBrand;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.country);
        dest.writeString(this.brand);
        dest.writeString(this.cnBrand);
    }

    public CountryAndBrandInfo() {
    }

    private CountryAndBrandInfo(Parcel in) {
        this.country = in.readString();
        this.brand = in.readString();
        this.cnBrand = in.readString();
    }

    /**
     * Android finds this public static CREATOR field by name when it rebuilds the object; newArray
     * only allocates an array whose entries are null.
     */
    public static final Creator<CountryAndBrandInfo> CREATOR = new Creator<CountryAndBrandInfo>() {
        @Override
        public CountryAndBrandInfo createFromParcel(Parcel source) {
            return new CountryAndBrandInfo(source);
        }

        @Override
        public CountryAndBrandInfo[] newArray(int size) {
            return new CountryAndBrandInfo[size];
        }
    };
}
