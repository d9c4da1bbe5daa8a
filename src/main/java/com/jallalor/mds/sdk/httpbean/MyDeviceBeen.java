/*
 * Device-list response on top of BaseHttpRespond; vcicount and vcilist are set independently, so
 * nothing here keeps the count equal to the list size.
 */
package com.jallalor.mds.sdk.httpbean;

import com.jallalor.mds.sdk.okhttp.request.BaseHttpRespond;

import java.util.List;

/**
 * 获取到的设备信息
 */
public class MyDeviceBeen extends BaseHttpRespond {

    private int vcicount;   // 设备的数量
    private List<VciDevice> vcilist;    //  设备信息的集合

    public int getVcicount() {
        return vcicount;
    }

    public List<VciDevice> getVcilist() {
        return vcilist;
    }

    public void setVcicount(int vcicount) {
        this.vcicount = vcicount;
    }

    public void setVcilist(List<VciDevice> vcilist) {
        this.vcilist = vcilist;
    }
}
