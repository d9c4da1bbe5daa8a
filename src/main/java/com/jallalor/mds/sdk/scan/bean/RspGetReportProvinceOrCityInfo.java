/*
 * Response wrapper that adds to BaseRsp a list of GetReportProvinceOrCityInfo entries, exposed
 * through getData and setData.
 */
package com.jallalor.mds.sdk.scan.bean;

import com.jallalor.mds.sdk.vin.bean.BaseRsp;

import java.util.List;

public class RspGetReportProvinceOrCityInfo extends BaseRsp{

    private List<GetReportProvinceOrCityInfo> data;

    public List<GetReportProvinceOrCityInfo> getData() {
        return data;
    }

    public void setData(List<GetReportProvinceOrCityInfo> data) {
        this.data = data;
    }
}
