/*
 * Username and password pair exposed through getters only.
 */
package com.jallalor.mds.sdk.httpbean;

public class LoginUserInfo {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
