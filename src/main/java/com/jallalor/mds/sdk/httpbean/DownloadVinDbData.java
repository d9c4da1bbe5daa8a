package com.jallalor.mds.sdk.httpbean;

import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.vin.bean.RouteVersionInfo;

public class DownloadVinDbData {
    private String brandName;
    private String desc;
    private String iconPath;
    private String sortLetter;
    private String maxver;
    private int lifecycle;
    private Progress progress;
    private RouteVersionInfo routeInfo;

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public void setMaxver(String maxver) {
        this.maxver = maxver;
    }

    public int getLifecycle() {
        return lifecycle;
    }

    public void setLifecycle(int lifecycle) {
        this.lifecycle = lifecycle;
    }

    public Progress getProgress() {
        return progress;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }

    public RouteVersionInfo getRouteInfo() {
        return routeInfo;
    }

    public void setRouteInfo(RouteVersionInfo routeInfo) {
        this.routeInfo = routeInfo;
    }
}
