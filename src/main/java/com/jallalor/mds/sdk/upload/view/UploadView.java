package com.jallalor.mds.sdk.upload.view;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.base.LoadingView;

/**
 * A screen that uploads pictures; it lends its activity, settings and progress dialog.
 */
public interface UploadView extends BaseView, LoadingView {
}
