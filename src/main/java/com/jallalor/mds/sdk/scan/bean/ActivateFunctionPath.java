/*
 * Describes one diagnostic function path in two forms: a row of the activepath table, and a
 * Parcelable that can be passed between Android components. Fields with a @Column annotation carry
 * the column names used for storage. The other fields hold vehicle details, special-function data,
 * DTC results and a scan state. Attachment and secure-id data are kept as JSON text, and getters
 * parse it on demand: the attachment list is parsed once and cached, while the secure-id list is
 * parsed on every call. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.jallalor.mds.sdk.scan.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.vin.bean.AttachmentBean;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Description : 诊断功能表
 */

@Table(name = "activepath")
public class ActivateFunctionPath implements Parcelable {

    public static final String COLUMN_VDS = "vds";
    public static final String COLUMN_MODEL_NUM = "model_num";
    public static final String COLUMN_GROUP_NUM = "group_num";
    public static final String COLUMN_SCOPE = "scope";

    /**
     * Values for state. A new instance starts at STATE_WAITING_SCAN (0). setState accepts any int,
     * so callers must keep to 0..3.
     */
    public static final int STATE_WAITING_SCAN = 0; //待扫描
    public static final int STATE_SCANNING = 1; //扫描中
    public static final int STATE_ACTIVE_SUCCESS = 2;   //扫描成功
    public static final int STATE_ACTIVE_FAILED = 3;    //扫描失败

    @Column(name = "vds")
    private String vds;

    @Column(name = "activate_logo")
    private String activateLogo;

    /**
     * The column name differs from the field name (vci_path for actionPath), so queries must use
     * the column name. The same holds for caption, functionPath and secureId.
     */
    @Column(name = "vci_path")
    private String actionPath;

    @Column(name = "system_name")
    private String caption;

    @Column(name = "activate_path")
    private String functionPath;

    @Column(name = "scope")
    private String scope;

    @Column(name = "digest")
    private String digest;

    /**
     * JSON array text that getAttachments parses. null, an empty string and "[]" all count as no
     * attachment.
     */
    @Column(name = "attachment")
    private String attachment;

    @Column(name = "group_num")
    private String groupNum;

    @Column(name = "model_num")
    private String modelNum;

    @Column(name = "mask_code")
    private String maskCode;

    /**
     * JSON array of strings, parsed by getSecureIdList.
     */
    @Column(name = "secure")
    private String secureId;

    private String country;

    private String brand;

    private String modelName;

    private String engType;

    private String engCapacity;

    private String reserveValue;

    /**
     * The annotation leaves this out of fastjson serialization, but it is still written to and
     * read from a Parcel.
     */
    @JSONField(serialize = false)
    private MatchPathInfo matchPathInfo;

    // 0=未处理；1=处理中;2=处理完成；3=处理失败
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScanState {
    }

    private int state = STATE_WAITING_SCAN;

    /**
     * Parsed cache of attachment, filled by getAttachments. It is not written to a Parcel, so a
     * copy rebuilt from a Parcel parses again on first use.
     */
    private List<AttachmentBean> attachments;

    //品牌功能编号
    private String specialFunctionId;
    //专项功能路径
    private String specialBrandPath;
    //特殊功能名称
    private String specialLabel;
    private List<DtcInfo> dtcInfoList;

    public ActivateFunctionPath() {
    }

    public String getActionPath() {
        return actionPath;
    }

    public String getActivateLogo() {
        return activateLogo;
    }

    public String getAttachment() {
        return attachment;
    }

    /**
     * Parses attachment only when the cache is null and hasAttachment is true, then returns the
     * cached list. A parse error is printed and swallowed, which leaves the cache null, so the
     * next call tries again. A non-null cache is returned as is, so calling setAttachment
     * afterwards does not change the result.
     */
    public List<AttachmentBean> getAttachments() {
        try {
            if (null == attachments && hasAttachment()) {
                attachments = GsonUtils.fromJson(attachment, new TypeToken<List<AttachmentBean>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachments;
    }

    public String getBrand() {
        return brand;
    }


    public String getCaption() {
        return caption;
    }

    public String getCountry() {
        return country;
    }

    public String getDefaultVin() {
        // Returns the default VIN of the first attachment. It returns null when there is no
        // attachment, the parse fails, the list is empty or that entry has no default VIN. After
        // the first parse, the repeated getAttachments calls reuse the cache.
        if (hasAttachment() && getAttachments() != null && getAttachments().size() > 0 && getAttachments().get(0).getDefaultVin() != null) {
            return getAttachments().get(0).getDefaultVin();
        }
        return null;
    }

    public String getDigest() {
        return digest;
    }

    public List<DtcInfo> getDtcInfoList() {
        return dtcInfoList;
    }

    public String getEngCapacity() {
        return engCapacity;
    }

    public String getEngType() {
        return engType;
    }

    public String getFunctionPath() {
        return functionPath;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public String getMaskCode() {
        return maskCode;
    }

    public MatchPathInfo getMatchPathInfo() {
        return matchPathInfo;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelNum() {
        return modelNum;
    }

    public String getReserveValue() {
        return reserveValue;
    }

    public String getScanResultModelNum() {
        // Returns modelNum only when it is one or more digits 0-9. For example, "123" is returned,
        // while "12A", "" and null all give null.
        if (null != modelNum && modelNum.matches("[0-9]+")) {
            return modelNum;
        }
        return null;
    }

    public String getScope() {
        return scope;
    }

    public String getSecureId() {
        return secureId;
    }

    /**
     * Parses secureId with a new Gson on every call. Nothing is cached and nothing is caught, so
     * malformed JSON throws to the caller. A null secureId gives null.
     */
    public List<String> getSecureIdList() {
        if (null != this.secureId) {
            return new Gson().fromJson(secureId, new TypeToken<List<String>>() {
            }.getType());
        }
        return null;
    }

    public String getSpecialBrandPath() {
        return specialBrandPath;
    }

    public String getSpecialFunctionId() {
        return specialFunctionId;
    }

    public String getSpecialLabel() {
        return specialLabel;
    }

    public int getState() {
        return state;
    }

    public String getVds() {
        return vds;
    }

    public boolean hasAttachment() {
        // null, "" and the empty JSON array "[]" all count as absent. "[ ]" with a space is not
        // equal to "[]", so it counts as present.
        return !TextUtils.isEmpty(attachment) && !"[]".equals(attachment);
    }

    public boolean hasModelNum() {
        // Same test as hasAttachment, applied to modelNum.
        return !TextUtils.isEmpty(modelNum) && !"[]".equals(modelNum);
    }

    public boolean hasSecureId() {
        // Same test again, applied to secureId.
        return !TextUtils.isEmpty(secureId) && !"[]".equals(secureId);
    }

    public void setActionPath(String actionPath) {
        this.actionPath = actionPath;
    }

    public void setActivateLogo(String activateLogo) {
        this.activateLogo = activateLogo;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setDtcInfoList(List<DtcInfo> dtcInfoList) {
        this.dtcInfoList = dtcInfoList;
    }

    public void setEngCapacity(String engCapacity) {
        this.engCapacity = engCapacity;
    }

    public void setEngType(String engType) {
        this.engType = engType;
    }

    public void setFunctionPath(String functionPath) {
        this.functionPath = functionPath;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }


    public void setMaskCode(String maskCode) {
        this.maskCode = maskCode;
    }

    public void setMatchPathInfo(MatchPathInfo matchPathInfo) {
        this.matchPathInfo = matchPathInfo;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setModelNum(String modelNum) {
        this.modelNum = modelNum;
    }

    public void setReserveValue(String reserveValue) {
        this.reserveValue = reserveValue;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setSecureId(String secureId) {
        this.secureId = secureId;
    }

    public void setSpecialBrandPath(String specialBrandPath) {
        this.specialBrandPath = specialBrandPath;
    }

    public void setSpecialFunctionId(String specialFunctionId) {
        this.specialFunctionId = specialFunctionId;
    }

    public void setSpecialLabel(String specialLabel) {
        this.specialLabel = specialLabel;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setVds(String vds) {
        this.vds = vds;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the Parcel layout. The Parcel constructor reads the same fields in
        // the same order, so adding, removing or moving a field must change both places together.
        // The attachments cache is not written.
        dest.writeString(this.vds);
        dest.writeString(this.activateLogo);
        dest.writeString(this.actionPath);
        dest.writeString(this.caption);
        dest.writeString(this.functionPath);
        dest.writeString(this.scope);
        dest.writeString(this.digest);
        dest.writeString(this.attachment);
        dest.writeString(this.groupNum);
        dest.writeString(this.modelNum);
        dest.writeString(this.maskCode);
        dest.writeString(this.country);
        dest.writeString(this.brand);
        dest.writeString(this.modelName);
        dest.writeString(this.secureId);
        dest.writeString(this.engCapacity);
        dest.writeString(this.engType);
        dest.writeString(this.reserveValue);
        // Writes the class name and then the object, or a null marker, so the reader needs a class
        // loader that can find MatchPathInfo.
        dest.writeParcelable(this.matchPathInfo, flags);
        dest.writeString(this.specialFunctionId);
        dest.writeString(this.specialBrandPath);
        dest.writeString(this.specialLabel);
        dest.writeInt(this.state);
        // A null list is written as a -1 count, and createTypedArrayList reads it back as null.
        dest.writeTypedList(this.dtcInfoList);

    }

    /**
     * Restores the fields in exactly the order writeToParcel wrote them. Any mismatch shifts every
     * later value into the wrong field.
     */
    protected ActivateFunctionPath(Parcel in) {
        this.vds = in.readString();
        this.activateLogo = in.readString();
        this.actionPath = in.readString();
        this.caption = in.readString();
        this.functionPath = in.readString();
        this.scope = in.readString();
        this.digest = in.readString();
        this.attachment = in.readString();
        this.groupNum = in.readString();
        this.modelNum = in.readString();
        this.maskCode = in.readString();
        this.country = in.readString();
        this.brand = in.readString();
        this.modelName = in.readString();
        this.secureId = in.readString();
        this.engCapacity = in.readString();
        this.engType = in.readString();
        this.reserveValue = in.readString();
        this.matchPathInfo = in.readParcelable(MatchPathInfo.class.getClassLoader());
        this.specialFunctionId = in.readString();
        this.specialBrandPath = in.readString();
        this.specialLabel = in.readString();
        this.state = in.readInt();
        this.dtcInfoList = in.createTypedArrayList(DtcInfo.CREATOR);
    }

    /**
     * Parcel readers use this to rebuild instances, for example through readParcelable in
     * ActivateInfo. newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<ActivateFunctionPath> CREATOR = new Parcelable.Creator<ActivateFunctionPath>() {
        @Override
        public ActivateFunctionPath createFromParcel(Parcel source) {
            return new ActivateFunctionPath(source);
        }

        @Override
        public ActivateFunctionPath[] newArray(int size) {
            return new ActivateFunctionPath[size];
        }
    };
}
