/*
 * View contract for order placement, called with the response bean when the server reports
 * success.
 */
package com.jallalor.mds.sdk.valueadded;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.base.RequestView;
import com.jallalor.mds.sdk.httpbean.PlaceOrderBean;

public interface PlaceOrderView extends BaseView, RequestView {
    void onPlaceOrder(PlaceOrderBean bean);
}
