/*
 * Notified on payment success; PayThread also uses its activity for paying and for toasts.
 */
package com.jallalor.mds.pay;

import com.jallalor.mds.sdk.base.BaseView;

public interface PayResultListener extends BaseView {

    void onPaySuccess();
}
