/*
 * Receives the created payment order response, or a failure message when the order cannot be made.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.vin.bean.RspPayCreate;

/**
 * Outcome of a payment order.
 */
public interface IPayCreateCallback {

    void onPayCreateSuccess(RspPayCreate payCreate);

    void onPayCreateFailure(String message);
}
