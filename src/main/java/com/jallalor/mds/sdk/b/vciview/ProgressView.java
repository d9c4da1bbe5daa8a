/*
 * Adds a single hideLoading callback to BaseView.
 */
package com.jallalor.mds.sdk.b.vciview;

import com.jallalor.mds.sdk.base.BaseView;

public interface ProgressView extends BaseView {

    void hideLoading();

}
