/*
 * Extends the BaseRsp response with an order number, a creation time as a long and QR code
 * entries, and carries both layers through a Parcel. writeToParcel writes the BaseRsp part first
 * via super, and the Parcel constructor reads it first via super(in). This keeps the subclass
 * fields after the base fields in the stream.
 */
package com.jallalor.mds.sdk.scan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalor.mds.sdk.vin.bean.BaseRsp;

import java.util.List;

public class RspDsPayCreateInfo extends BaseRsp implements Parcelable {

    private String orderNo;

    private long createTime;

    private List<QrCodeInfo> qrcodes;

    protected RspDsPayCreateInfo(Parcel in) {
        // Must stay first: Java requires the super call first, and BaseRsp's fields sit at the
        // front of the parcel.
        super(in);
        orderNo = in.readString();
        createTime = in.readLong();
        qrcodes = in.createTypedArrayList(QrCodeInfo.CREATOR);
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public List<QrCodeInfo> getQrcodes() {
        return qrcodes;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setQrcodes(List<QrCodeInfo> qrcodes) {
        this.qrcodes = qrcodes;
    }

    @Override
    public String toString() {
        // Lists only this class's fields; nothing from BaseRsp appears in this string.
        return "RspDsPayCreateInfo{" +
                "orderNo='" + orderNo + '\'' +
                ", createTime=" + createTime +
                ", qrcodes=" + qrcodes +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go out before orderNo, createTime and the QR list, which matches the read
        // order in the constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.orderNo);
        dest.writeLong(this.createTime);
        dest.writeTypedList(this.qrcodes);
    }

    public static final Creator<RspDsPayCreateInfo> CREATOR = new Creator<RspDsPayCreateInfo>() {
        @Override
        public RspDsPayCreateInfo createFromParcel(Parcel source) {
            return new RspDsPayCreateInfo(source);
        }

        @Override
        public RspDsPayCreateInfo[] newArray(int size) {
            return new RspDsPayCreateInfo[size];
        }
    };
}
