/*
 * Holds one group of Dtc entries as both string codes and Dtc objects, with a caption, a type
 * caption, a type id and an sid, and lets the group travel between components as a Parcelable. The
 * CREATOR builds each instance through the protected Parcel constructor, which must read the
 * fields in exactly the order writeToParcel writes them. dtcList goes through the parcel but is
 * skipped by fastjson serialization.
 */
package com.jallalor.mds.sdk.scan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;

import java.util.List;

public class DtcInfo implements Parcelable {

    private List<String> dtcIdCodeList;

    /**
     * Left out of fastjson output, so JSON built from this bean carries only the string codes in
     * dtcIdCodeList; the parcel still carries this list.
     */
    @JSONField(serialize = false)
    private List<Dtc> dtcList;

    private String dtcCaption;

    private String dtcTypeCaption;

    private String dtcTypeId;

    private String sid;

    public DtcInfo() {
    }

    public String getDtcCaption() {
        return dtcCaption;
    }

    public List<String> getDtcIdCodeList() {
        return dtcIdCodeList;
    }

    public List<Dtc> getDtcList() {
        return dtcList;
    }

    public String getDtcTypeCaption() {
        return dtcTypeCaption;
    }

    public String getDtcTypeId() {
        return dtcTypeId;
    }

    public String getSid() {
        return sid;
    }

    public void setDtcCaption(String dtcCaption) {
        this.dtcCaption = dtcCaption;
    }

    public void setDtcIdCodeList(List<String> dtcIdCodeList) {
        this.dtcIdCodeList = dtcIdCodeList;
    }

    public void setDtcList(List<Dtc> dtcList) {
        this.dtcList = dtcList;
    }

    public void setDtcTypeCaption(String dtcTypeCaption) {
        this.dtcTypeCaption = dtcTypeCaption;
    }

    public void setDtcTypeId(String dtcTypeId) {
        this.dtcTypeId = dtcTypeId;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dtcTypeId);
        dest.writeString(this.dtcTypeCaption);
        dest.writeStringList(this.dtcIdCodeList);
        dest.writeTypedList(this.dtcList);
        dest.writeString(this.dtcCaption);
        dest.writeString(this.sid);
    }

    protected DtcInfo(Parcel in) {
        this.dtcTypeId = in.readString();
        this.dtcTypeCaption = in.readString();
        // createStringArrayList and createTypedArrayList return null when a null list was written,
        // so a null list stays null after the round trip.
        this.dtcIdCodeList = in.createStringArrayList();
        this.dtcList = in.createTypedArrayList(Dtc.CREATOR);
        this.dtcCaption = in.readString();
        this.sid = in.readString();
    }

    public static final Creator<DtcInfo> CREATOR = new Creator<DtcInfo>() {
        @Override
        public DtcInfo createFromParcel(Parcel source) {
            return new DtcInfo(source);
        }

        @Override
        public DtcInfo[] newArray(int size) {
            return new DtcInfo[size];
        }
    };
}
