package com.jallalor.mds.sdk.startup.view;

import com.jallalor.mds.sdk.base.BaseView;

/**
 * The first screen: told whether the app's storage folder can be used.
 */
public interface StartupView extends BaseView {
    /**
     * Has one call, made once per start by StartupPresenter, with the result of the storage check.
     */
    void onStorageChecked(boolean isUseable);
}
