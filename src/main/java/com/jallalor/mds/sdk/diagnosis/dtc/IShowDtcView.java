/*
 * Callbacks for a view to show loading, then the loaded data with its outcome and messages.
 */
package com.jallalor.mds.sdk.diagnosis.dtc;

import com.jallalor.mds.sdk.step.action.StepSequence;

import java.util.List;

public interface IShowDtcView {
    void showLoading ();
    void showLoadFinish(List<Object> data,boolean success,String strMsg,String strError, StepSequence ss);
}
