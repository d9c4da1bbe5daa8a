/*
 * Maps the caption table. Each row ties a group_num and a numeric model_num to a series, engine
 * capacity, engine type, scope and reserve value. VincVehicleModelTable maps the same table name,
 * but it reads model_num as a String and declares series as its id, while this class declares no
 * id column. Two long constants give fixed model numbers that other code can compare with
 * modelNum.
 */
package com.jallalor.mds.sdk.vin.bean.MatchVin;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "caption")
public class CaptionTable {
    @Column(name = COLUMN_GROUP_NUM)
    private String groupNum;

    /**
     * This is a primitive long, so an unset or missing value reads as 0 rather than null.
     */
    @Column(name = COLUMN_MODEL_NUM)
    private long modelNum;

    @Column(name = COLUMN_SERIES)
    private String series;

    @Column(name = COLUMN_ENG_CAPACITY)
    private String engCapacity;

    @Column(name = COLUMN_ENG_TYPE)
    private String engType;

    @Column(name = COLUMN_SCOPE)
    private String scope;

    @Column(name = COLUMN_RESERVE_VALUE)
    private String reserveValue;

    public static final String COLUMN_GROUP_NUM = "group_num";

    public static final String COLUMN_MODEL_NUM = "model_num";

    public static final String COLUMN_SERIES = "series";

    public static final String COLUMN_ENG_CAPACITY = "eng_capacity";

    public static final String COLUMN_SCOPE = "scope";

    public static final String COLUMN_ENG_TYPE = "eng_type";

    public static final String COLUMN_RESERVE_VALUE = "reserve_value";

    /**
     * The literal needs the L suffix because it is far beyond the int range; at 17 digits it still
     * fits below Long.MAX_VALUE.
     */
    public static final long default_model_num_6 = 66666666666666666L;

    /**
     * This value is built the same way as the constant above, with 8 in place of 6, and also needs
     * the L suffix.
     */
    public static final long default_model_num_8 = 88888888888888888L;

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


    public String getReserveValue() {
        return reserveValue;
    }

    public String getScope() {
        return scope;
    }

    public String getSeries() {
        return series;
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

    public void setReserveValue(String reserveValue) {
        this.reserveValue = reserveValue;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    @Override
    public String toString() {
        // The fields print in a different order from their declaration: scope comes before engType
        // here, so logs list them in that order.
        return "CaptionTable{" +
                "groupNum='" + groupNum + '\'' +
                ", modelNum=" + modelNum +
                ", series='" + series + '\'' +
                ", engCapacity='" + engCapacity + '\'' +
                ", scope='" + scope + '\'' +
                ", engType='" + engType + '\'' +
                ", reserveValue='" + reserveValue + '\'' +
                '}';
    }
}
