/*
 * A view that is told, through setConnected, whether a connection currently exists.
 */
package com.jallalor.mds.sdk.device.view;

import com.jallalor.mds.sdk.base.BaseView;

public interface ConnectStateView extends BaseView {
    void setConnected(boolean connected);
}
