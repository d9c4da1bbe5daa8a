/*
 * Adds an IncomeInfo payload, the device's yearly income, to BaseRsp.
 */
package com.jallalor.mds.sdk.scan.bean;

import com.jallalor.mds.sdk.vin.bean.BaseRsp;

/**
 * Answer to the device's yearly income query.
 */
public class RspLoadDevYearIncome extends BaseRsp {

    private IncomeInfo data;

    public IncomeInfo getData() {
        return data;
    }

    public void setData(IncomeInfo data) {
        this.data = data;
    }

}
