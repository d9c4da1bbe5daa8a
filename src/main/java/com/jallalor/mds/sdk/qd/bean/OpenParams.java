/*
 * Write-only parameter set: it has setters and no getters, so its values leave it only through
 * reflection, such as Gson serialization to JSON.
 */
package com.jallalor.mds.sdk.qd.bean;

public class OpenParams {
    private boolean isHJG;
    private String launcherUser;
    private String token;
    private String biddingNumber;
    private String serviceModule;
    private String userName;

    /**
     * The setter is named setIsHJG, but Gson uses the field name isHJG as the JSON key.
     */
    public void setIsHJG(boolean isHJG) {
        this.isHJG = isHJG;
    }

    public void setLauncherUser(String launcherUser) {
        this.launcherUser = launcherUser;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setBiddingNumber(String biddingNumber) {
        this.biddingNumber = biddingNumber;
    }

    public void setServiceModule(String serviceModule) {
        this.serviceModule = serviceModule;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
