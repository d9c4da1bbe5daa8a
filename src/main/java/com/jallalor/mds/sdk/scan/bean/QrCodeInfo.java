/*
 * Describes one QR code entry by a type, a function, a target and a data string. It is Parcelable,
 * so InitializeInfo, ReportInfo and RspDsPayCreateInfo embed lists of it through its CREATOR. The
 * string constants list known values for type, function and target, though the fields accept any
 * string.
 */
package com.jallalor.mds.sdk.scan.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QrCodeInfo implements Parcelable {

    /**
     * Known values for type; the field is a plain String, so compare with equals, not ==.
     */
    public static final String QR_CODE_TYPE_CONTENT = "content";
    public static final String QR_CODE_TYPE_URL = "url";
    public static final String QR_CODE_TYPE_LOCAL = "local";

    /**
     * Known values for function, also compared as plain strings.
     */
    public static final String QR_CODE_FUNCTION_VIP = "vip";
    public static final String QR_CODE_FUNCTION_REPORT = "report";
    public static final String QR_CODE_FUNCTION_VIEW = "view";

    /**
     * Known values for target, also compared as plain strings.
     */
    public static final String QR_CODE_TARGET_QD_APP = "qdapp";
    public static final String QR_CODE_TARGET_WX_APP = "wxapp";
    public static final String QR_CODE_TARGET_QX_APP = "qxapp";

    private String type;

    private String function;

    private String target;

    private String data;

    /**
     * This protected constructor is the only constructor, so code outside this package gets
     * instances from CREATOR. It reads type, function, target and data in the order writeToParcel
     * writes them.
     */
    protected QrCodeInfo(Parcel in) {
        this.type = in.readString();
        this.function = in.readString();
        this.target = in.readString();
        this.data = in.readString();
    }

    public String getData() {
        return data;
    }

    public String getFunction() {
        return function;
    }

    public String getTarget() {
        return target;
    }

    public String getType() {
        return type;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The list toString in ReportInfo and RspDsPayCreateInfo calls this for each element, so
        // their output shows every entry's four fields.
        return "QrCodeInfo{" +
                "type='" + type + '\'' +
                ", function='" + function + '\'' +
                ", target='" + target + '\'' +
                ", data='" + data + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.function);
        dest.writeString(this.target);
        dest.writeString(this.data);
    }

    public static final Creator<QrCodeInfo> CREATOR = new Creator<QrCodeInfo>() {
        @Override
        public QrCodeInfo createFromParcel(Parcel source) {
            return new QrCodeInfo(source);
        }

        @Override
        public QrCodeInfo[] newArray(int size) {
            return new QrCodeInfo[size];
        }
    };
}
