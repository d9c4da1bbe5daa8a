/*
 * Maps one row of the annotation table to an object, with each Column annotation binding a field
 * to the named column and id marked as the key. Only caption, dtcId and strTableId have getters.
 * The other columns are still read in but show up only through toString.
 */
package com.jallalor.mds.sdk.store.dtc;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "annotation")
public class AnnotationRecord {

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

    public String getDtcId() {
        return dtcId;
    }

    public long getStrTableId() {
        return strTableId;
    }

    @Override
    public String toString() {
        // Prints dtcGroup under the label dtcPath and strTableId under strId, so log lines use
        // those labels.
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
