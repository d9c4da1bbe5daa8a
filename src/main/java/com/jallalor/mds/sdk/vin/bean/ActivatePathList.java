/*
 * Extends ArrayList, so the matched function paths are the list itself and the vehicle context
 * sits in extra fields, and the whole object travels between components as a Parcelable. Paths are
 * grouped by their group number: findFirstAttachmentGroup picks one group out and removeGroup
 * drops one. getPreActivateWeight turns the year distance and the failure flag into a score for
 * ranking lists against each other.
 */
package com.jallalor.mds.sdk.vin.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jallalor.mds.sdk.scan.bean.ActivateFunctionPath;
import com.jallalor.mds.sdk.scan.bean.VehicleInfoItem;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The function paths matched for a vehicle, in groups of consecutive paths with one group number,
 * with the vehicle's VIN, country, brand and the vehicle info read while filtering.
 */
public class ActivatePathList extends ArrayList<ActivateFunctionPath> implements Parcelable {

    private String vin;
    private String country;
    private String brand;
    private MatchPathInfo matchPathInfo;
    /**
     * Created lazily by addAllVehicleInfoItemInfo, so it stays null until the first non-null batch
     * arrives.
     */
    private List<VehicleInfoItem> vehicleInfoItemList;
    // Year distance of the group's scope from the VIN (0: the year matches)
    private int scopeDifference;
    private boolean activateFailure;

    public ActivatePathList() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, with the list elements first and then the
     * extra fields, so any change on one side must be mirrored on the other.
     */
    protected ActivatePathList(Parcel in) {
        // Fills this list itself with the parceled paths.
        in.readTypedList(this, ActivateFunctionPath.CREATOR);
        vin = in.readString();
        country = in.readString();
        brand = in.readString();
        matchPathInfo = in.readParcelable(MatchPathInfo.class.getClassLoader());
        // A list that was null when written comes back as null, which keeps the lazy-creation rule
        // intact.
        vehicleInfoItemList = in.createTypedArrayList(VehicleInfoItem.CREATOR);
        scopeDifference = in.readInt();
        activateFailure = in.readByte() != 0;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public MatchPathInfo getMatchPathInfo() {
        return matchPathInfo;
    }

    public void setMatchPathInfo(MatchPathInfo matchPathInfo) {
        this.matchPathInfo = matchPathInfo;
    }

    public List<VehicleInfoItem> getVehicleInfoItemList() {
        return vehicleInfoItemList;
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate items, and a null batch changes
     * nothing.
     */
    public void addAllVehicleInfoItemInfo(List<VehicleInfoItem> items) {
        if (items == null) {
            return;
        }
        if (vehicleInfoItemList == null) {
            vehicleInfoItemList = new ArrayList<>();
        }
        vehicleInfoItemList.addAll(items);
    }

    public void setScopeDifference(int scopeDifference) {
        this.scopeDifference = scopeDifference;
    }

    /** Marks the group as failed to activate, which puts it last in the ranking. */
    public void setActivateFailure() {
        activateFailure = true;
    }

    /** 100 for a group whose scope matches the VIN's year, less per year apart; 0 once it failed. */
    public int getPreActivateWeight() {
        // For example, scopeDifference 3 gives 97, 150 is clamped to 0, and a failed group gives 0
        // whatever its distance.
        return activateFailure ? 0 : Math.max(0, 100 - scopeDifference);
    }

    /** The paths of the first group (same group number) that holds a path with attachments. */
    public List<ActivateFunctionPath> findFirstAttachmentGroup() {
        // The first path in list order that has attachments decides the group. The method then
        // collects every path in the whole list with that group number, including the path that
        // triggered it, and returns null when no path has attachments.
        for (ActivateFunctionPath path : this) {
            if (path != null && path.hasAttachment()) {
                List<ActivateFunctionPath> group = new ArrayList<>();
                for (ActivateFunctionPath item : this) {
                    // TextUtils.equals treats two nulls as equal, so a null group number gathers
                    // every path whose group number is also null.
                    if (item != null && TextUtils.equals(item.getGroupNum(), path.getGroupNum())) {
                        group.add(item);
                    }
                }
                return group;
            }
        }
        return null;
    }

    /**
     * Null entries are kept, and so are paths with any other group number.
     */
    public void removeGroup(String groupNum) {
        // Removing through the iterator avoids the ConcurrentModificationException that a remove
        // inside a for-each loop would throw.
        Iterator<ActivateFunctionPath> iterator = iterator();
        while (iterator.hasNext()) {
            ActivateFunctionPath item = iterator.next();
            if (item != null && TextUtils.equals(item.getGroupNum(), groupNum)) {
                iterator.remove();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this);
        dest.writeString(vin);
        dest.writeString(country);
        dest.writeString(brand);
        dest.writeParcelable(matchPathInfo, flags);
        dest.writeTypedList(vehicleInfoItemList);
        dest.writeInt(scopeDifference);
        dest.writeByte(activateFailure ? (byte) 1 : (byte) 0);
    }

    public static final Creator<ActivatePathList> CREATOR = new Creator<ActivatePathList>() {
        @Override
        public ActivatePathList createFromParcel(Parcel source) {
            return new ActivatePathList(source);
        }

        @Override
        public ActivatePathList[] newArray(int size) {
            return new ActivatePathList[size];
        }
    };
}
