/*
 * Extends VehicleCountryBean with a group id, a sort letter and a reference to one RouteMenuTable
 * row, all set and read through plain accessors; groupId defaults to 0 and the other two to null.
 */
package com.jallalor.mds.sdk.vin.bean;

public class VehicleCountryChildBean extends VehicleCountryBean {
    private int groupId;

    private String sortLetter;

    private RouteMenuTable routeMenu;

    public int getGroupId() {
        return groupId;
    }

    public RouteMenuTable getRouteMenu() {
        return routeMenu;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setRouteMenu(RouteMenuTable routeMenu) {
        this.routeMenu = routeMenu;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }
}
