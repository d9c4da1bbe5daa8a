/*
 * Group row that also carries its brand rows; childs stays null until setChilds, which stores the
 * list it is given rather than a copy.
 */
package com.jallalor.mds.sdk.vin.bean;

import java.util.List;

/**
 * A country group of the brand list and its brands.
 */
public class VehicleCountryGroupBean extends VehicleCountryBean {

    private List<VehicleCountryChildBean> childs;

    public List<VehicleCountryChildBean> getChilds() {
        return childs;
    }

    public void setChilds(List<VehicleCountryChildBean> childs) {
        this.childs = childs;
    }

}
