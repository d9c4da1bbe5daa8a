/*
 * Response wrapper that adds to BaseRsp a list of ReportBrand entries plus a single brand name and
 * id, all plain fields with getters and setters and no checks.
 */
package com.jallalor.mds.sdk.scan.bean;

import com.jallalor.mds.sdk.vin.bean.BaseRsp;

import java.util.List;

public class RspReportBrands extends BaseRsp {

    private List<ReportBrand> data;
    private String brandname;
    private String id;

    public String getBrandname() {
        return brandname;
    }

    public List<ReportBrand> getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public void setBrandname(String brandname) {
        this.brandname = brandname;
    }

    public void setData(List<ReportBrand> data) {
        this.data = data;
    }

    public void setId(String id) {
        this.id = id;
    }
}
