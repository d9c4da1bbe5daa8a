/*
 * View contract told when a payment check ends, whatever the outcome.
 */
package com.jallalor.mds.sdk.valueadded;

import com.jallalor.mds.sdk.base.BaseView;

public interface VerifyPayView extends BaseView {
    void onVerifyFinished();
}
