/*
 * Menu download response: a result code, an update state, master and second version numbers, a url
 * and the list of incremental menu entries. Ints that were never set read as 0 and the menu list
 * reads as null.
 */
package com.jallalor.mds.sdk.httpbean;

import java.util.List;

public class DownloadMenuBean {
    private String resultcode;
    private int updatestate;
    private int masterversion;
    private int secondversion;
    private String url;
    private List<DownloadMenuIncrementMenuBean> menu;

    public String getResultcode() {
        return resultcode;
    }

    public int getUpdatestate() {
        return updatestate;
    }

    public int getMasterversion() {
        return masterversion;
    }

    public int getSecondversion() {
        return secondversion;
    }

    public String getUrl() {
        return url;
    }

    public List<DownloadMenuIncrementMenuBean> getMenu() {
        return menu;
    }
}
