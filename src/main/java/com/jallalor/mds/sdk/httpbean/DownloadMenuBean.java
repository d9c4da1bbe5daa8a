package com.jallalor.mds.sdk.httpbean;

import java.util.List;

public class DownloadMenuBean {
    private String resultcode;
    private int updatestate;
    private String masterversion;
    private String secondversion;
    private String url;
    private List<DownloadMenuIncrementMenuBean> menu;

    public String getResultcode() {
        return resultcode;
    }

    public int getUpdatestate() {
        return updatestate;
    }

    public String getMasterversion() {
        return masterversion;
    }

    public String getSecondversion() {
        return secondversion;
    }

    public String getUrl() {
        return url;
    }

    public List<DownloadMenuIncrementMenuBean> getMenu() {
        return menu;
    }
}
