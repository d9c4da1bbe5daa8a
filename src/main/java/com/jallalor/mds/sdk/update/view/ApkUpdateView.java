/*
 * Receives the update check outcome: a flag that is true only when the server's version is newer
 * than the installed one, plus the reply bean.
 */
package com.jallalor.mds.sdk.update.view;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.base.LoadingView;
import com.jallalor.mds.sdk.httpbean.CheckApkUpdateBean;

public interface ApkUpdateView extends BaseView, LoadingView {

    void checkApkUpdateResult(boolean hasUpdate, CheckApkUpdateBean checkApkUpdateBean);

}
