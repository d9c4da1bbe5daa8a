/*
 * View contract told the result code and VciRegisterInfo through onVciRegistered.
 */
package com.jallalor.mds.sdk.contract;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.httpbean.VciRegisterInfo;

public interface VciRegisterView extends BaseView {
    void onVciRegistered(String code, VciRegisterInfo vciRegisterInfo);
}
