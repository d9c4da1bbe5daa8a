/*
 * Entity class mapped to the database table named TpmsWriteInfo.
 */
package com.jallalor.mds.sdk.tpms.tpmsPresenter;

import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "TpmsWriteInfo")
public class TpmsWriteInfo {

    public void setUploaded(boolean uploaded) {

    }
}
