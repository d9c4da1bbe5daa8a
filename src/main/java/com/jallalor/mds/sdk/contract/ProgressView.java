/*
 * View contract with a single switch that shows or hides progress.
 */
package com.jallalor.mds.sdk.contract;

import com.jallalor.mds.sdk.base.BaseView;

public interface ProgressView extends BaseView {
    void setProgressVisible(boolean visible);
}
