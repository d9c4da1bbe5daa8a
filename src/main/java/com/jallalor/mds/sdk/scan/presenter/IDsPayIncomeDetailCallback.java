/*
 * Receives the income detail as a raw string on success, or a failure message.
 */
package com.jallalor.mds.sdk.scan.presenter;

/**
 * Outcome of the income detail query.
 */
public interface IDsPayIncomeDetailCallback {

    void loadIncomeDetailSuccess(String data);

    void loadIncomeDetailFailure(String message);
}
