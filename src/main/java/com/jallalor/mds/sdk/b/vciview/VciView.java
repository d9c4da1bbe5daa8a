/*
 * Adds a single refreshView callback to BaseView.
 */
package com.jallalor.mds.sdk.b.vciview;

import com.jallalor.mds.sdk.base.BaseView;

public interface VciView extends BaseView {
    void refreshView();
}
