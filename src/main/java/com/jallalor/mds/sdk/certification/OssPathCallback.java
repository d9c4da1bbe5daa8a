/*
 * View contract, on top of BaseView and LoadingView, that adds a single method receiving an
 * OssPathBean.
 */
package com.jallalor.mds.sdk.certification;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.base.LoadingView;
import com.jallalor.mds.sdk.technicianinformation.bean.OssPathBean;

public interface OssPathCallback extends BaseView, LoadingView {
    void onOssPathLoaded(OssPathBean ossPathBean);

}
