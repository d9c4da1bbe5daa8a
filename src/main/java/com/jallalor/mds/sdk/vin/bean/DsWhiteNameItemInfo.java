/*
 * Represents one entry of an app whitelist. It serves both as a row of the "whiteName" table keyed
 * by packageName and as a Parcelable. itemType lets header rows (HEAD_TYPE 0) and content rows
 * (BODY_TYPE 1) share one list, and the three-argument constructor always makes a body row. The
 * shown text for the enabled state is stored in enableName, separate from the boolean enable, so a
 * caller that changes one must also update the other. Booleans go into the Parcel as single bytes,
 * and the Parcel constructor must follow writeToParcel's order exactly.
 */
package com.jallalor.mds.sdk.vin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

/**
 * @explain :白名单信息实体类(同时作为表模型)
 */
@Table( name = "whiteName" )
public class DsWhiteNameItemInfo implements Parcelable{

    /**
     * Either HEAD_TYPE (0) or BODY_TYPE (1), declared near the end of the class.
     */
    @Column(name = "itemType")
    private int itemType ;

    @Column(name = "itemSelected")
    private boolean itemSelected ;        // 是否为已选中

    @Column(name = "appName")
    private String appName ; //手机应用名称

    /**
     * Primary key with autoGen false: each stored row is identified by the package name, so the
     * name must be set before the object is saved.
     */
    @Column( autoGen = false,name = "packageName", isId = true )
    private String packageName ; //应用包名

    @Column(name = "desc")
    private String desc ; //摘要描述

    /**
     * Holds the display text only; it is never derived from enable, so the two can disagree unless
     * both setters are called together.
     */
    @Column(name = "enableName")
    private String enableName ; // 是否启用该应用 显示(启用/未启用)

    @Column(name = "enable")
    private boolean enable ; // 是否启用该应用 值(true/false)

    @Column(name = "editName")
    private String editName ; // 编辑按钮 显示文字

    private final static String COL_ITEM_TYPE = "itemType" ;
    private final static String COL_ITEM_SELECTED = "itemSelected" ;
    private final static String COL_APP_NAME = "appName" ;
    private final static String COL_PACKAGE_NAME = "packageName" ;
    private final static String COL_DESC = "desc" ;
    private final static String COL_ENABLE_NAME = "enableName" ;
    private final static String COL_ENABLE = "enable" ;
    private final static String COL_EDIT_NAME = "editName" ;

    public String getAppName() {
        return appName ;
    }

    public String getDesc() {
        return desc ;
    }

    public String getEditName() {
        return editName ;
    }

    public String getEnableName() {
        return enableName ;
    }

    public int getItemType() {
        return itemType ;
    }

    public String getPackageName() {
        return packageName ;
    }

    public boolean isEnable() {
        return enable ;
    }

    public boolean isItemSelected() {
        return itemSelected ;
    }

    public void setAppName(String appName) {
        this.appName = appName ;
    }

    public void setDesc(String desc) {
        this.desc = desc ;
    }

    public void setEditName(String editName) {
        this.editName = editName ;
    }

    public void setEnable(boolean enable) {
        this.enable = enable ;
    }

    public void setEnableName(String enableName) {
        this.enableName = enableName ;
    }

    public void setItemSelected(boolean itemSelected) {
        this.itemSelected = itemSelected ;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType ;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName ;
    }

    @Override
    public int describeContents() {
        return 0 ;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt( this.itemType ) ;
        // Each boolean takes one byte, 1 for true and 0 for false; the Parcel constructor turns
        // any nonzero byte back into true.
        dest.writeByte( this.itemSelected ? ( byte ) 1 : ( byte ) 0 ) ;
        dest.writeString( this.appName ) ;
        dest.writeString( this.packageName ) ;
        dest.writeString( this.desc ) ;
        dest.writeString( this.enableName ) ;
        dest.writeByte( this.enable ? ( byte ) 1 : ( byte ) 0 ) ;
        dest.writeString( this.editName ) ;
    }

    public DsWhiteNameItemInfo() {
    }

    /**
     * Builds a body row from the name, package and description. itemSelected and enable stay
     * false, and enableName and editName stay null.
     */
    public DsWhiteNameItemInfo(String appName, String packageName, String desc) {
        this.appName = appName ;
        this.packageName = packageName ;
        this.desc = desc ;

        // BODY_TYPE is a compile-time constant (1), so using it before its declaration further
        // down is valid.
        this.itemType = BODY_TYPE ;
    }

    public DsWhiteNameItemInfo(int itemType, boolean itemSelected, String appName, String packageName, String desc, String enableName, boolean enable, String editName) {
        this.itemType = itemType ;
        this.itemSelected = itemSelected ;
        this.appName = appName ;
        this.packageName = packageName ;
        this.desc = desc ;
        this.enableName = enableName ;
        this.enable = enable ;
        this.editName = editName ;
    }

    /**
     * Private, so it is reached only through CREATOR. It reads an int, a byte, four strings, a
     * byte and then a string, the same sequence that writeToParcel writes.
     */
    private DsWhiteNameItemInfo(Parcel in) {
        this.itemType = in.readInt() ;
        this.itemSelected = in.readByte() != 0 ;
        this.appName = in.readString() ;
        this.packageName = in.readString() ;
        this.desc = in.readString() ;
        this.enableName = in.readString() ;
        this.enable = in.readByte() != 0 ;
        this.editName = in.readString() ;
    }

    /**
     * Marks a section-title row, as opposed to an app row.
     */
    public final static int HEAD_TYPE = 0 ; //标题项 类型

    public final static int BODY_TYPE = 1 ; //内容项 类型

    /**
     * Android rebuilds whitelist items from a Parcel through this CREATOR, and newArray backs the
     * unparceling of arrays and lists.
     */
    public static final Parcelable.Creator<DsWhiteNameItemInfo> CREATOR = new Parcelable.Creator<DsWhiteNameItemInfo>() {
        @Override
        public DsWhiteNameItemInfo createFromParcel(Parcel source) {
            return new DsWhiteNameItemInfo( source ) ;
        }

        @Override
        public DsWhiteNameItemInfo[] newArray(int size) {
            return new DsWhiteNameItemInfo[size] ;
        }
    } ;
}
