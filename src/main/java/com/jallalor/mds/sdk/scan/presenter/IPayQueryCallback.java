/*
 * Receives a payment query result, a failure message, or a time-out signal that is kept separate
 * from an ordinary failure.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.vin.bean.RspPayQuery;

/**
 * Outcome of a payment query.
 */
public interface IPayQueryCallback {

    void onPayQuerySuccess(RspPayQuery payQuery);

    void onPayQueryFailure(String message);

    void onPayQueryTimeOut();
}
