/*
 * Holds a context and a BaseContractView on top of BasePresenter3, and defines no requests of its
 * own.
 */
package com.jallalor.mds.sdk.account;

import android.content.Context;

import com.jallalor.mds.sdk.contract.BaseContractView;
import com.jallalor.mds.sdk.base.BasePresenter3;

public class SettingsPresenter extends BasePresenter3 {

    private BaseContractView view;

    public SettingsPresenter(Context context, BaseContractView view) {
        this.mContext = context;
        this.view = view;
        view.getSharedFileUtils();
    }
}
