/*
 * Holds one diagnostic trouble code record as mutable string fields plus an int type, and lets
 * Android pass it between components inside a Parcel. writeToParcel writes the fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order,
 * so the two must always change together. The getters and setters share the fields with no checks,
 * so any string may still be null when the record is sent, and writeString and readString carry
 * such nulls through.
 */
package com.jallalor.mds.sdk.diagnosis.dtc;

import android.os.Parcel;
import android.os.Parcelable;

public class Dtc implements Parcelable{


    private String strLinkFile;
    private String id;
    private String faultCode;
    private String description;
    private String status;
    /**
     * Unlike the other fields this is a primitive, so an unset record holds 0 here rather than
     * null, and it travels through writeInt and readInt.
     */
    private int type;
    private String dtcId;
    private String path;
    private String conditions;
    private String reasons;
    private String recommendations;
    private String imgParentPath;
    private String dtcCode;

    /**
     * Leaves every field unset, so callers fill the record through the setters before showing or
     * sending it.
     */
    public Dtc(){
    }

    public String getConditions() {
        return conditions;
    }

    public String getDescription() {
        return description;
    }

    public String getDtcCode() {
        return dtcCode;
    }

    public String getDtcId() {
        return dtcId;
    }

    public String getFaultCode() {
        return faultCode;
    }

    public String getId() {
        return id;
    }

    public String getImgParentPath() {
        return imgParentPath;
    }

    public String getPath() {
        return path;
    }

    public String getReasons() {
        return reasons;
    }

    public String getRecommendations() {
        return recommendations;
    }

    public String getStatus() {
        return status;
    }

    public String getStrLinkFile() {
        return strLinkFile;
    }

    public int getType() {
        return type;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDtcCode(String dtcCode) {
        this.dtcCode = dtcCode;
    }

    public void setDtcId(String dtcId) {
        this.dtcId = dtcId;
    }

    public void setFaultCode(String faultCode) {
        this.faultCode = faultCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgParentPath(String imgParentPath) {
        this.imgParentPath = imgParentPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setReasons(String reasons) {
        this.reasons = reasons;
    }

    public void setRecommendations(String recommendations) {
        this.recommendations = recommendations;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStrLinkFile(String strLinkFile) {
        this.strLinkFile = strLinkFile;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Quotes every value, the int type included, so a fresh record prints type='0' and each
        // unset string as 'null'.
        return "Dtc{" +
                "strLinkFile='" + strLinkFile + '\'' +
                ", id='" + id + '\'' +
                ", faultCode='" + faultCode + '\'' +
                ", description='" + description + '\'' +
                ", status='" + status + '\'' +
                ", type='" + type + '\'' +
                ", dtcId='" + dtcId + '\'' +
                ", path='" + path + '\'' +
                ", conditions='" + conditions + '\'' +
                ", reasons='" + reasons + '\'' +
                ", recommendations='" + recommendations + '\'' +
                ", imgParentPath='" + imgParentPath + '\'' +
                ", dtcCode='" + dtcCode + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, which is the only content flag this
        // method reports.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format: the Parcel constructor reads in exactly
        // this sequence, so inserting, removing or swapping a line here without the same change
        // there shifts every later field.
        dest.writeString(this.strLinkFile);
        dest.writeString(this.id);
        dest.writeString(this.faultCode);
        dest.writeString(this.description);
        dest.writeString(this.status);
        // Sixth value written, so the reading side must call readInt at the same position or type
        // gets the wrong data.
        dest.writeInt(this.type);
        dest.writeString(this.dtcId);
        dest.writeString(this.path);
        dest.writeString(this.conditions);
        dest.writeString(this.reasons);
        dest.writeString(this.recommendations);
        dest.writeString(this.imgParentPath);
        dest.writeString(this.dtcCode);
    }

    /**
     * Rebuilds a record from a Parcel produced by writeToParcel, one read per write in the same
     * order.
     */
    protected Dtc(Parcel in) {
        this.strLinkFile = in.readString();
        this.id = in.readString();
        this.faultCode = in.readString();
        this.description = in.readString();
        this.status = in.readString();
        this.type = in.readInt();
        this.dtcId = in.readString();
        this.path = in.readString();
        this.conditions = in.readString();
        this.reasons = in.readString();
        this.recommendations = in.readString();
        this.imgParentPath = in.readString();
        this.dtcCode = in.readString();
    }

    /**
     * Android finds this public static field by its name CREATOR to unmarshal a Dtc:
     * createFromParcel passes the Parcel to the protected constructor, and newArray returns an
     * array of the given size whose slots start as null.
     */
    public static final Parcelable.Creator<Dtc> CREATOR = new Parcelable.Creator<Dtc>() {
        @Override
        public Dtc createFromParcel(Parcel source) {
            return new Dtc(source);
        }

        @Override
        public Dtc[] newArray(int size) {
            return new Dtc[size];
        }
    };
}
