/*
 * Summarizes a generated report: its serial, its creation time as a string, counts of systems and
 * faults, attached QR codes and a view URL. It is Parcelable. The protected constructor, called
 * through CREATOR, reads the six fields in the order writeToParcel writes them and rebuilds the QR
 * list element by element through QrCodeInfo.CREATOR.
 */
package com.jallalor.mds.sdk.scan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ReportInfo implements Parcelable{

    private String sn;

    private String createTime;

    /**
     * Stored as a plain int; the setters for both counts accept any value, including negatives.
     */
    private int systemCount;

    private int faultCount;

    private List<QrCodeInfo> qrCodes;

    private String viewUrl;

    /**
     * This is the only constructor, so code outside this package gets instances from CREATOR.
     */
    protected ReportInfo(Parcel in) {
        this.sn = in.readString();
        this.createTime = in.readString();
        this.systemCount = in.readInt();
        this.faultCount = in.readInt();
        this.qrCodes = in.createTypedArrayList(QrCodeInfo.CREATOR);
        this.viewUrl = in.readString();
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getFaultCount() {
        return faultCount;
    }

    public List<QrCodeInfo> getQrCodes() {
        return qrCodes;
    }

    public String getSn() {
        return sn;
    }

    public int getSystemCount() {
        return systemCount;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFaultCount(int faultCount) {
        this.faultCount = faultCount;
    }

    public void setQrCodes(List<QrCodeInfo> qrCodes) {
        this.qrCodes = qrCodes;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSystemCount(int systemCount) {
        this.systemCount = systemCount;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    @Override
    public String toString() {
        // qrCodes prints through the list's own toString, which calls QrCodeInfo.toString for each
        // element; a null list prints as "null".
        return "ReportInfo{" +
                "sn='" + sn + '\'' +
                ", createTime='" + createTime + '\'' +
                ", systemCount=" + systemCount +
                ", faultCount=" + faultCount +
                ", qrCodes=" + qrCodes +
                ", viewUrl='" + viewUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is string, string, int, int, typed list, string. The constructor must keep
        // this exact sequence, or every later value shifts.
        dest.writeString(this.sn);
        dest.writeString(this.createTime);
        dest.writeInt(this.systemCount);
        dest.writeInt(this.faultCount);
        dest.writeTypedList(this.qrCodes);
        dest.writeString(this.viewUrl);
    }

    public static final Creator<ReportInfo> CREATOR = new Creator<ReportInfo>() {
        @Override
        public ReportInfo createFromParcel(Parcel source) {
            return new ReportInfo(source);
        }

        @Override
        public ReportInfo[] newArray(int size) {
            return new ReportInfo[size];
        }
    };
}
