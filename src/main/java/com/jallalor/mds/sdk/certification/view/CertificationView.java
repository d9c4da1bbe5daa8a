/*
 * The view CertificationPresenter reports to. showCertification gets the bean on codes 10000 and
 * 24024 and gets null on any code other than 24002, which calls loginAgain instead.
 */
package com.jallalor.mds.sdk.certification.view;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.base.LoadingView;
import com.jallalor.mds.sdk.storeinfomation.bean.BusinessCertificationBean;

/**
 * Shows the shop's certification as loaded; a null bean when the reply held none.
 */
public interface CertificationView extends BaseView, LoadingView {
    void showCertification(BusinessCertificationBean result);
}
