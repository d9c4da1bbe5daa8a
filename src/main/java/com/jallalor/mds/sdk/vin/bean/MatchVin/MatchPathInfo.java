/*
 * Holds the state of one step in matching a VIN to a vehicle: the decoded identifiers (brand,
 * group, model, series, capacity, scope, engine type), a selection type with its info strings,
 * candidate lists and an activation path. Steps are chained through parent and child links, and
 * the whole chain travels between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle fields in the same order. They also cut and restore mutual links so that
 * the chain serializes without endless recursion. The series list handed out is built on demand
 * from captionTableList, with one entry per series name.
 */
package com.jallalor.mds.sdk.vin.bean.MatchVin;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalor.mds.sdk.scan.bean.ActivateFunctionPath;

import java.util.ArrayList;

/**
 * Describe: 解码车系后，所有数据封装bean.
 */
public class MatchPathInfo implements Parcelable {
    /**
     * Links to neighbouring steps. When a link is mutual (parent.child == this), writeToParcel
     * cuts it briefly while writing, and the Parcel constructor rebuilds it.
     */
    private MatchPathInfo parent, child;

    private String vin;//原始vin

    private String Country;

    private String brand;//品牌ID

    private String groupNum;//品牌系列-（车系）
    private long modelNum;//车型ID
    private String series;//车系名称
    private String engCapacity;//引用的排量值多个
    private String scope;//引用的年款值
    private String engType;//引用的发动机类型值
    private String reserveValue;//引用的其它值

    private int selectType;

    private ArrayList<String> selectInfoList;

    private boolean actionPreActivate;

    private ArrayList<VehicleSeries> vehicleSeriesList;
    private ArrayList<CaptionTable> captionTableList;
    private ArrayList<CountryAndBrandInfo> countryAndBrandInfoList;
    private ActivateFunctionPath mObdActivateFunctionPath;

    /**
     * 获取去重后的车系对象
     */
    private ArrayList<VehicleSeries> getSeriesNameList() {
        // Keeps the first CaptionTable for each series name, in list order, and drops later rows
        // with the same name along with their modelNum and groupNum. Example: rows (A, model 1),
        // (B, model 2), (A, model 3) give series A with model 1 and series B with model 2.
        ArrayList<VehicleSeries> seriesList = new ArrayList<>();
        // Holds the names seen so far. contains is a linear scan, so cost grows with the square of
        // the row count. Null names are compared as well, so at most one entry has a null name.
        ArrayList<String> list = new ArrayList<>();
        // A null or empty caption list yields a new empty list, never null.
        if (captionTableList != null && captionTableList.size() > 0) {
            for (CaptionTable bean : captionTableList) {
                String seriesName = bean.getSeries();
                if (!list.contains(seriesName)) {
                    list.add(seriesName);
                    VehicleSeries vehicleSeries = new VehicleSeries();
                    vehicleSeries.setSeriesName(seriesName);
                    vehicleSeries.setModelNum(bean.getModelNum());
                    vehicleSeries.setGroupNum(bean.getGroupNum());
                    seriesList.add(vehicleSeries);
                }
            }
        }
        return seriesList;
    }

    /**
     * Used by callers that fill fields through the setters. All references start null, the numbers
     * start at zero and actionPreActivate starts false.
     */
    public MatchPathInfo() {

    }

    public String getBrand() {
        return brand;
    }

    public ArrayList<CaptionTable> getCaptionTableList() {
        return captionTableList;
    }

    public MatchPathInfo getChild() {
        return child;
    }

    public String getCountry() {
        return Country;
    }

    public ArrayList<CountryAndBrandInfo> getCountryAndBrandInfoList() {
        return countryAndBrandInfoList;
    }

    public String getEngCapacity() {
        return engCapacity;
    }

    public String getEngType() {
        return engType;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public long getModelNum() {
        return modelNum;
    }

    public ActivateFunctionPath getObdActivateFunctionPath() {
        return mObdActivateFunctionPath;
    }

    public MatchPathInfo getParent() {
        return parent;
    }

    public String getReserveValue() {
        return reserveValue;
    }

    public String getScope() {
        return scope;
    }

    public ArrayList<String> getSelectInfoList() {
        return selectInfoList;
    }

    public int getSelectType() {
        return selectType;
    }

    public String getSeries() {
        return series;
    }

    /**
     * Never returns null: when both lists are null, the rebuilt list is simply empty.
     */
    public ArrayList<VehicleSeries> getVehicleSeriesList() {
        // Rebuilt from captionTableList on every call, so edits to the returned list are not kept.
        // When captionTableList is null, the list set by setVehicleSeriesList is returned instead.
        return captionTableList == null && vehicleSeriesList != null ? vehicleSeriesList : getSeriesNameList();
    }

    public String getVin() {
        return vin;
    }

    public boolean hasChild() {
        return child != null;
    }

    public boolean hasParent() {
        return parent != null;
    }

    public boolean isActionPreActivate() {
        return actionPreActivate;
    }

    public void setActionPreActivate(boolean actionPreActivate) {
        this.actionPreActivate = actionPreActivate;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCaptionTableList(ArrayList<CaptionTable> captionTableList) {
        this.captionTableList = captionTableList;
    }

    public void setChild(MatchPathInfo child) {
        this.child = child;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public void setCountryAndBrandInfoList(ArrayList<CountryAndBrandInfo> countryAndBrandInfoList) {
        this.countryAndBrandInfoList = countryAndBrandInfoList;
    }

    public void setEngCapacity(String engCapacity) {
        this.engCapacity = engCapacity;
    }

    public void setEngType(String engType) {
        this.engType = engType;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }

    public void setModelNum(long modelNum) {
        this.modelNum = modelNum;
    }

    public void setObdActivateFunctionPath(ActivateFunctionPath obdActivateFunctionPath) {
        mObdActivateFunctionPath = obdActivateFunctionPath;
    }

    public void setParent(MatchPathInfo parent) {
        this.parent = parent;
    }

    public void setReserveValue(String reserveValue) {
        this.reserveValue = reserveValue;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setSelectInfoList(ArrayList<String> selectInfoList) {
        this.selectInfoList = selectInfoList;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public void setVehicleSeriesList(ArrayList<VehicleSeries> vehicleSeriesList) {
        this.vehicleSeriesList = vehicleSeriesList;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    @Override
    public String toString() {
        // Only the vin of parent and child is printed. Printing them whole would call their
        // toString, which prints this node again and recurses without end. vehicleSeriesList here
        // is the stored field, not the list that getVehicleSeriesList derives.
        return "MatchPathInfo{" +
                "parent=" + (parent != null ? parent.vin : null) +
                ", child=" + (child != null ? child.vin : null) +
                ", vin='" + vin + '\'' +
                ", Country='" + Country + '\'' +
                ", brand='" + brand + '\'' +
                ", groupNum='" + groupNum + '\'' +
                ", modelNum=" + modelNum +
                ", series='" + series + '\'' +
                ", engCapacity='" + engCapacity + '\'' +
                ", scope='" + scope + '\'' +
                ", engType='" + engType + '\'' +
                ", reserveValue='" + reserveValue + '\'' +
                ", selectType=" + selectType +
                ", selectInfoList=" + selectInfoList +
                ", actionPreActivate=" + actionPreActivate +
                ", vehicleSeriesList=" + vehicleSeriesList +
                ", captionTableList=" + captionTableList +
                ", countryAndBrandInfoList=" + countryAndBrandInfoList +
                ", mObdActivateFunctionPath=" + mObdActivateFunctionPath +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the parent writes its child field, which is this node, which would write its
        // parent again, and so on. Cutting the back-link while a neighbour is written stops that
        // loop, and each neighbour writes its own further chain the same way. Example: for A-B-C,
        // writing B writes A with A.child null and C with C.parent null, then restores both links.
        MatchPathInfo p = this.parent, c = this.child;
        // A link counts as mutual only by reference identity. A neighbour that points elsewhere is
        // written unchanged.
        boolean pBack = p != null && p.child == this, cBack = c != null && c.parent == this;
        if (pBack) p.child = null;
        dest.writeParcelable(p, flags);
        // Restoring straight after each write leaves the live chain as it was for callers.
        if (pBack) p.child = this;
        if (cBack) c.parent = null;
        dest.writeParcelable(c, flags);
        if (cBack) c.parent = this;
        // From here the order must match the Parcel constructor field for field. Any reordering
        // shifts every later read.
        dest.writeString(this.vin);
        dest.writeString(this.Country);
        dest.writeString(this.brand);
        dest.writeString(this.groupNum);
        dest.writeLong(this.modelNum);
        dest.writeString(this.series);
        dest.writeString(this.engCapacity);
        dest.writeString(this.scope);
        dest.writeString(this.engType);
        dest.writeString(this.reserveValue);
        dest.writeInt(this.selectType);
        dest.writeStringList(this.selectInfoList);
        // The boolean is stored as one byte, 1 or 0, and read back with a nonzero test.
        dest.writeByte(this.actionPreActivate ? (byte) 1 : (byte) 0);
        // A null list is written as a marker, so createTypedArrayList gives null back for it, not
        // an empty list.
        dest.writeTypedList(this.vehicleSeriesList);
        dest.writeTypedList(this.countryAndBrandInfoList);
        dest.writeParcelable(this.mObdActivateFunctionPath, flags);
    }

    protected MatchPathInfo(Parcel in) {
        // The neighbours come back as new copies. Each lacks its link to this node, because that
        // link was cut while writing.
        this.parent = in.readParcelable(MatchPathInfo.class.getClassLoader());
        this.child = in.readParcelable(MatchPathInfo.class.getClassLoader());
        // Rebuilding the back-links makes the new parent and child point at this node, so the
        // chain is mutual again. The null check keeps any link the neighbour already holds.
        if (this.parent != null && this.parent.child == null) this.parent.child = this;
        if (this.child != null && this.child.parent == null) this.child.parent = this;
        this.vin = in.readString();
        this.Country = in.readString();
        this.brand = in.readString();
        this.groupNum = in.readString();
        this.modelNum = in.readLong();
        this.series = in.readString();
        this.engCapacity = in.readString();
        this.scope = in.readString();
        this.engType = in.readString();
        this.reserveValue = in.readString();
        this.selectType = in.readInt();
        // createStringArrayList returns null when writeStringList was given null, matching the
        // write side.
        this.selectInfoList = in.createStringArrayList();
        this.actionPreActivate = in.readByte() != 0;
        this.vehicleSeriesList = in.createTypedArrayList(VehicleSeries.CREATOR);
        this.countryAndBrandInfoList = in.createTypedArrayList(CountryAndBrandInfo.CREATOR);
        this.mObdActivateFunctionPath = in.readParcelable(ActivateFunctionPath.class.getClassLoader());
    }

    /**
     * The platform uses this to rebuild instances and arrays. readParcelable, used above for the
     * neighbours, also reaches the constructor through it.
     */
    public static final Creator<MatchPathInfo> CREATOR = new Creator<MatchPathInfo>() {
        @Override
        public MatchPathInfo createFromParcel(Parcel source) {
            return new MatchPathInfo(source);
        }

        @Override
        public MatchPathInfo[] newArray(int size) {
            return new MatchPathInfo[size];
        }
    };
}
