/*
 * Maps one row of the private table to an object, with each Column annotation binding a field to
 * the named column and id as the key. It has the same field set as the public and annotation
 * tables. Getters expose the caption, the DTC id, the string table id and the ids for conditions,
 * reasons and recommendations.
 */
package com.jallalor.mds.sdk.store.dtc;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "private")
public class PrivateLibRecord {

    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "dtc_id")
    private String dtcId;
    @Column(name = "caption")
    private String caption;
    @Column(name = "dtc_group")
    private long dtcGroup;
    @Column(name = "StrTable_id")
    private long strTableId;
    @Column(name = "conditions_id")
    private long conditionsId;
    @Column(name = "reasons_id")
    private long reasonsId;
    @Column(name = "recommendations_id")
    private long recommendationsId;

    public String getCaption() {
        return caption;
    }

    /**
     * Returns the primitive long boxed as Long, so the result is never null; a stored 0 comes back
     * as 0, not null.
     */
    public Long getConditionsId() {
        return conditionsId;
    }

    public String getDtcId() {
        return dtcId;
    }

    public Long getReasonsId() {
        return reasonsId;
    }

    public Long getRecommendationsId() {
        return recommendationsId;
    }

    public long getStrTableId() {
        return strTableId;
    }

    @Override
    public String toString() {
        return "PrivateLibTable{" +
                "id=" + id +
                ", dtcId='" + dtcId + '\'' +
                ", caption='" + caption + '\'' +
                ", dtcPath=" + dtcGroup +
                ", strId=" + strTableId +
                ", conditionsId=" + conditionsId +
                ", reasonsId=" + reasonsId +
                ", recommendationsId=" + recommendationsId +
                '}';
    }
}
