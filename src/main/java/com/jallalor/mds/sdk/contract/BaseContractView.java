/*
 * Empty interface that extends BaseView and declares no methods of its own.
 */
package com.jallalor.mds.sdk.contract;

import com.jallalor.mds.sdk.base.BaseView;

public interface BaseContractView extends BaseView {
}
