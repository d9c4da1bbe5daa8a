/*
 * Single-method contract that takes a user name and a password for a login call.
 */
package com.jallalor.mds.sdk.obdproject.chidaobdapi.presenter;

/**
 * Logs in to the OBD check server.
 */
public interface IChiDaOBDLoginPresenter {

    void chiDaOBDLogin(String user, String pwd);
}
