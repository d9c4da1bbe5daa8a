/*
 * Marker view type joining BaseView and LoadingView with no methods of its own.
 */
package com.jallalor.mds.sdk.certification;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.base.LoadingView;

public interface CertificationBase extends BaseView, LoadingView {
}
