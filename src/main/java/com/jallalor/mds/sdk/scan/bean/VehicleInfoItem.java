/*
 * Describes one piece of vehicle information, keyed by VIN and carrying group and item ids, a
 * level, category, value and unit. A source flag says whether the item came from an ECU or a data
 * stream. The same object is mapped to the vehicleInfoItem database table through the Column
 * annotations and sent between Android components as a Parcelable. The column-name constants, the
 * field order in writeToParcel and the field order in the Parcel constructor therefore have to
 * stay consistent.
 */
package com.jallalor.mds.sdk.scan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Table(name = "vehicleInfoItem")
public class VehicleInfoItem implements Parcelable {
    /**
     * Column names shared by the Column annotations below, so a rename through the constant
     * changes the annotation and every other user of the constant together.
     */
    public static final String COLUMN_VIN = "vin";
    public static final String COLUMN_FROM = "from";
    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_ITEM_ID = "item_id";
    public static final String COLUMN_LEVEL = "level";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_UNIT = "unit";

    /**
     * Allowed values for from, as marked by VehicleInfoFrom on setFrom.
     */
    public static final int FROM_ECU = 0;
    public static final int FROM_DATA_STREAM = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface VehicleInfoFrom {}

    @Column(name = COLUMN_VIN,isId = true,autoGen = false)
    private String vin;

    /**
     * Boxed so the field can hold null; the Parcel code writes a presence byte to carry that null
     * across.
     */
    @Column(name = COLUMN_FROM)
    private Integer from;

    @Column(name = COLUMN_GROUP_ID)
    private String groupId;

    @Column(name = COLUMN_ITEM_ID)
    private String itemId;

    @Column(name = COLUMN_LEVEL)
    private String level;

    @Column(name = COLUMN_CATEGORY)
    private String category;

    @Column(name = COLUMN_VALUE)
    private String value;

    @Column(name = COLUMN_UNIT)
    private String unit;

    public String getCategory() {
        return category;
    }

    public int getFrom() {
        return from;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getLevel() {
        return level;
    }

    public String getUnit() {
        return unit;
    }

    public String getValue() {
        return value;
    }

    public String getVin() {
        return vin;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setFrom(@VehicleInfoFrom int from) {
        this.from = from;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    @Override
    public String toString() {
        // Only category, value and unit are included, so two items that differ in VIN or ids print
        // identically.
        return "VehicleInfoItem{" +
                "category='" + category + '\'' +
                ", value='" + value + '\'' +
                ", unit='" + unit + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.vin);
        // A presence byte comes before the nullable Integer: from = 1 writes byte 1 then int 1,
        // while null writes byte 0 and no int. The constructor mirrors this by reading the int
        // only after a non-zero byte.
        if (this.from == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(this.from);
        }
        parcel.writeString(this.groupId);
        parcel.writeString(this.itemId);
        parcel.writeString(this.level);
        parcel.writeString(this.category);
        parcel.writeString(this.value);
        parcel.writeString(this.unit);
    }

    public VehicleInfoItem() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote; it is private, so instances come from a
     * Parcel only through CREATOR.
     */
    private VehicleInfoItem(Parcel in) {
        this.vin = in.readString();
        if (in.readByte() == 0) {
            this.from = null;
        } else {
            this.from = in.readInt();
        }
        this.groupId = in.readString();
        this.itemId = in.readString();
        this.level = in.readString();
        this.category = in.readString();
        this.value = in.readString();
        this.unit = in.readString();
    }

    public static final Parcelable.Creator<VehicleInfoItem> CREATOR = new Parcelable.Creator<VehicleInfoItem>() {
        @Override
        public VehicleInfoItem createFromParcel(Parcel source) {
            return new VehicleInfoItem(source);
        }

        @Override
        public VehicleInfoItem[] newArray(int size) {
            return new VehicleInfoItem[size];
        }
    };
}
