/*
 * Describes one data stream item as strings: value, ID, group and group number, caption, unit and
 * a second unit, range and limits, display numbers and a saveCsv setting; intShowNum is the only
 * int. The object can be passed between Android components as a Parcelable. Its parcel constructor
 * and writeToParcel must list the thirteen fields in the same order and with the same types, since
 * a parcel carries values without names.
 */
package com.jallalor.mds.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DataStreamInfo implements Parcelable {
    private String strValue;
    private String strID;
    private String strGroup;
    private String strCaption;
    private String valueRange;
    private String strMaxValue;
    /**
     * intShowNum and showNum are separate fields, an int and a string, each set on its own;
     * neither is derived from the other.
     */
    private int intShowNum;
    private String strUnit;
    private String showNum;
    private String strMinValue;
    private String strGroupNum;
    private String saveCsv;


    public String getStrGroupNum() {
        return strGroupNum;
    }

    public String getStrID() {
        return strID;
    }

    public String getStrValue() {
        return strValue;
    }

    public String getStrUnit() {
        return strUnit;
    }

    public String getSaveCsv() {
        return saveCsv;
    }

    public String getStrCaption() {
        return strCaption;
    }

    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }

    public void setStrID(String strID) {
        this.strID = strID;
    }

    public void setStrGroup(String strGroup) {
        this.strGroup = strGroup;
    }

    public void setStrCaption(String strCaption) {
        this.strCaption = strCaption;
    }

    public void setValueRange(String valueRange) {
        this.valueRange = valueRange;
    }

    public void setStrMaxValue(String strMaxValue) {
        this.strMaxValue = strMaxValue;
    }

    public void setIntShowNum(int intShowNum) {
        this.intShowNum = intShowNum;
    }

    public String getStrMaxValue() {
        return strMaxValue;
    }

    public String getValueRange() {
        return valueRange;
    }

    public int getIntShowNum() {
        return intShowNum;
    }

    public void setStrUnit(String strUnit) {
        this.strUnit = strUnit;
    }

    public String getStrGroup() {
        return strGroup;
    }

    public String getStrMinValue() {
        return strMinValue;
    }

    public String getShowNum() {
        return showNum;
    }

    public void setShowNum(String showNum) {
        this.showNum = showNum;
    }

    public void setStrMinValue(String strMinValue) {
        this.strMinValue = strMinValue;
    }

    /**
     * usUnit has a setter and travels in the parcel in last place, but has no getter here.
     */
    private String usUnit;

    public void setStrGroupNum(String strGroupNum) {
        this.strGroupNum = strGroupNum;
    }

    public void setUsUnit(String usUnit) {
        this.usUnit = usUnit;
    }

    public void setSaveCsv(String saveCsv) {
        this.saveCsv = saveCsv;
    }

    /**
     * Kept alongside the parcel constructor so instances can be built empty and filled by setters.
     */
    public DataStreamInfo() {
    }

    /**
     * Reads in the exact order writeToParcel writes: strValue first, intShowNum seventh as an int,
     * usUnit thirteenth. A new field must go at the same position in both methods, or every later
     * field is read from the wrong slot.
     */
    protected DataStreamInfo(Parcel in) {
        this.strValue = in.readString();
        this.strID = in.readString();
        this.strGroup = in.readString();
        this.strCaption = in.readString();
        this.valueRange = in.readString();
        this.strMaxValue = in.readString();
        this.intShowNum = in.readInt();
        this.strUnit = in.readString();
        this.showNum = in.readString();
        this.strMinValue = in.readString();
        this.strGroupNum = in.readString();
        this.saveCsv = in.readString();
        this.usUnit = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.strValue);
        dest.writeString(this.strID);
        dest.writeString(this.strGroup);
        dest.writeString(this.strCaption);
        dest.writeString(this.valueRange);
        dest.writeString(this.strMaxValue);
        // The only int, written with writeInt to match readInt in the parcel constructor.
        dest.writeInt(this.intShowNum);
        dest.writeString(this.strUnit);
        dest.writeString(this.showNum);
        dest.writeString(this.strMinValue);
        dest.writeString(this.strGroupNum);
        dest.writeString(this.saveCsv);
        dest.writeString(this.usUnit);
    }

    /**
     * Parcelable requires this public static CREATOR, which Android uses to rebuild single objects
     * and arrays from parcels.
     */
    public static final Creator<DataStreamInfo> CREATOR = new Creator<DataStreamInfo>() {
        @Override
        public DataStreamInfo createFromParcel(Parcel source) {
            return new DataStreamInfo(source);
        }

        @Override
        public DataStreamInfo[] newArray(int size) {
            return new DataStreamInfo[size];
        }
    };
}
