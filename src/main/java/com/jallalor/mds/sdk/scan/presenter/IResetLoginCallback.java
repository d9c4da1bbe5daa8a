/*
 * Reports only whether logging in again worked; no detail travels with either outcome.
 */
package com.jallalor.mds.sdk.scan.presenter;

/**
 * Outcome of logging in again.
 */
public interface IResetLoginCallback {

    void loginSuccess();

    void loginFailure();
}
