/*
 * Keeps a token with its random string, platform code, the time it was obtained and its lifetime
 * in hours, and judges from these whether the token can still be used.
 */
package com.jallalor.mds.sdk.vin.bean;

public class TokenInfoBean {

    private String token;

    private String randStr;

    private long tokenOriginTime; // token获取时间
    private long tokenDuration; // token有效期（小时）

    private int platformCode;

    public int getPlatformCode() {
        return platformCode;
    }

    public String getRandStr() {
        return randStr;
    }

    public String getToken() {
        return token;
    }

    public long getTokenDuration() {
        return tokenDuration;
    }

    public long getTokenOriginTime() {
        return tokenOriginTime;
    }

    /**
     * 判断token是否有效（提前10分钟视为过期）
     */
    public boolean isValid() {
        // A zero origin time, the default, is treated as invalid without looking at the duration.
        if (getTokenOriginTime() == 0) {
            return false;
        }
        // Age is measured in milliseconds, so tokenOriginTime must come from the same clock as
        // System.currentTimeMillis. With tokenDuration 2 the limit is 7,200,000 − 600,000 =
        // 6,600,000 ms, 110 minutes; a duration of 0 gives a negative limit, so the token is never
        // valid.
        return (System.currentTimeMillis() - getTokenOriginTime()) < ((getTokenDuration() * 60L * 60L * 1000L) - 10 * 60L * 1000L);
    }

    public void setPlatformCode(int platformCode) {
        this.platformCode = platformCode;
    }

    public void setRandStr(String randStr) {
        this.randStr = randStr;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenDuration(long tokenDuration) {
        this.tokenDuration = tokenDuration;
    }

    public void setTokenOriginTime(long tokenOriginTime) {
        this.tokenOriginTime = tokenOriginTime;
    }
}
