/*
 * Receives the yearly income info on success; a failure passes a code string rather than a
 * message.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.scan.bean.IncomeInfo;

/**
 * Outcome of the yearly income query.
 */
public interface ILoadDevYearIncomeCallback {

    void loadDevYearIncomeSuccess(IncomeInfo data);

    void loadDevYearIncomeFailure(String code);
}
