/*
 * Login response data that adds to the LoginUser fields a guid, a ciphercode, a count with a list
 * of vehicle authorizations, a device count with a device list, and a list of user info entries.
 * The fields are set through setters. The getters return the stored list references, so changing a
 * returned list also changes this bean.
 */
package com.jallalor.mds.sdk.httpbean;

import java.util.List;

/**
 * 登录返回的数据
 */
public class LoginBean extends LoginUser {

    private String guid; // 唯一标记
    private String ciphercode;
    /**
     * Kept apart from data; nothing here ties count to data.size().
     */
    private int count ;
    private List<VciVehicleAuthorBean> data;
    private int vcicount;
    private List<VciDevice> vcilist;
    private List<LoginUserInfo> UserInfoList ;

    public LoginBean() {
    }

    public String getCiphercode() {
        return ciphercode;
    }

    public int getCount() {
        return count;
    }

    public List<VciVehicleAuthorBean> getData() {
        return data;
    }

    public String getGuid() {
        return guid;
    }

    public List<LoginUserInfo> getUserInfoList() {
        return UserInfoList;
    }

    public int getVcicount() {
        return vcicount;
    }

    public List<VciDevice> getVcilist() {
        return vcilist;
    }

    public void setCiphercode(String ciphercode) {
        this.ciphercode = ciphercode;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setData(List<VciVehicleAuthorBean> data) {
        this.data = data;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * The field name starts with a capital letter, so plain assignment reaches it without this.
     */
    public void setUserInfoList(List<LoginUserInfo> userInfoList) {
        UserInfoList = userInfoList;
    }

    public void setVcicount(int vcicount) {
        this.vcicount = vcicount;
    }

    public void setVcilist(List<VciDevice> vcilist) {
        this.vcilist = vcilist;
    }

}
