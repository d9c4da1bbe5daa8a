/*
 * View contract, on top of BaseView and LoadingView, whose one added method hands over a
 * TechnicianCertificationBean through onCertificationLoaded.
 */
package com.jallalor.mds.sdk.certification;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.base.LoadingView;
import com.jallalor.mds.sdk.technicianinformation.bean.TechnicianCertificationBean;

public interface CertificationListener extends BaseView, LoadingView {

	void onCertificationLoaded(TechnicianCertificationBean ret);
}
