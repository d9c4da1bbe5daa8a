/*
 * The view CertificationSubmitPresenter talks to. BaseView supplies the activity and the guid, and
 * onSubmitResult receives the reply when the code is 10000 or 24024.
 */
package com.jallalor.mds.sdk.certification.view;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.base.LoadingView;
import com.jallalor.mds.sdk.storeinfomation.bean.BusinessCertificationBean;

/**
 * Gets the certification state that the server returns after a submit.
 */
public interface CertificationSubmitView extends BaseView, LoadingView {
    void onSubmitResult(BusinessCertificationBean result);
}
