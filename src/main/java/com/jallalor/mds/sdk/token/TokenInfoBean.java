/*
 * Holds the token string. It is read-only and filled by parsing.
 */
package com.jallalor.mds.sdk.token;

/**
 * Token handed out by the token service.
 */
public class TokenInfoBean {
    private String token;

    public String getToken() {
        return token;
    }
}
