/*
 * Request bean carrying maxver with an English brand and country name, able to travel between
 * Android components as a Parcel. writeToParcel writes the three strings in the order maxver,
 * enBrand, enCountry, and the protected Parcel constructor, reached through CREATOR, reads them
 * back in that same order. Unlike the beans beside it, it has no table annotations.
 */
package com.jallalor.mds.sdk.vin.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadDiagnoseInfoRequest implements Parcelable {

    private String maxver;

    private String enBrand;

    private String enCountry;

    public String getEnBrand() {
        return enBrand;
    }

    public String getEnCountry() {
        return enCountry;
    }

    public String getMaxver() {
        return maxver;
    }

    public void setEnBrand(String enBrand) {
        this.enBrand = enBrand;
    }

    public void setEnCountry(String enCountry) {
        this.enCountry = enCountry;
    }

    public void setMaxver(String maxver) {
        this.maxver = maxver;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor; a swap on one side would put the
        // brand into enCountry and the country into enBrand.
        dest.writeString(this.maxver);
        dest.writeString(this.enBrand);
        dest.writeString(this.enCountry);
    }

    public UploadDiagnoseInfoRequest() {
    }

    protected UploadDiagnoseInfoRequest(Parcel in) {
        this.maxver = in.readString();
        this.enBrand = in.readString();
        this.enCountry = in.readString();
    }

    /**
     * Rebuilds a request from a Parcel and allocates typed arrays for parcelled lists.
     */
    public static final Parcelable.Creator<UploadDiagnoseInfoRequest> CREATOR = new Parcelable.Creator<UploadDiagnoseInfoRequest>() {
        @Override
        public UploadDiagnoseInfoRequest createFromParcel(Parcel source) {
            return new UploadDiagnoseInfoRequest(source);
        }

        @Override
        public UploadDiagnoseInfoRequest[] newArray(int size) {
            return new UploadDiagnoseInfoRequest[size];
        }
    };
}
