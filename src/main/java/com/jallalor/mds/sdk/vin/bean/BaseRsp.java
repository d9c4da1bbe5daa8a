/*
 * Every response class here extends it and adds its own payload fields. The Parcel constructor is
 * protected so that subclasses can call it to read these two strings first.
 */
package com.jallalor.mds.sdk.vin.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Common part of the backend's answers: the result code ("10000" is success, see ResultCode) and
 * its message.
 */
public class BaseRsp implements Parcelable {

    private String result;

    private String message;

    public BaseRsp() {
    }

    protected BaseRsp(Parcel in) {
        result = in.readString();
        message = in.readString();
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Compares with TextUtils.equals, so a null or missing result counts as failure instead of
     * throwing.
     */
    public boolean isSuccess() {
        return TextUtils.equals(ResultCode.SUCCESS.getResult(), result);
    }

    /** The message of the result code, else the message the server sent. */
    public String getResultCodeMessage() {
        // When parse finds no matching code it returns null, as the check below expects. The
        // server's own message is then returned, and that message may itself be null.
        ResultCode code = ResultCode.parse(result);
        return code != null ? code.getMessage() : message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(message);
    }
}
