/*
 * View contract on top of BaseView and LoadingView that adds a failure notice and an untyped
 * result delivery.
 */
package com.jallalor.mds.sdk.certification;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.base.LoadingView;

public interface BaseCallback2 extends BaseView, LoadingView {
	
	void onRequestFail();

    void onResult(Object ret);
}
