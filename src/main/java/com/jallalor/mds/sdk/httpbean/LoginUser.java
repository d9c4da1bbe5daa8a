/*
 * User account record with a result code, username, password, phone, email, company and address.
 * Every field except resultcode has a setter, so the object can be read and then edited in place.
 * resultcode has only a getter and reads as null unless it was filled when the object was created.
 */
package com.jallalor.mds.sdk.httpbean;

public class LoginUser {
    private String resultcode;
    private String username;
    private String password;
    private String telno;
    private String email;
    private String company;
    private String address;

    public String getResultcode() {
        return resultcode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTelno() {
        return telno;
    }

    public void setTelno(String telno) {
        this.telno = telno;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
