/*
 * Screen callbacks for OBD data streams and trouble codes, independent of BaseView.
 */
package com.jallalor.mds.sdk.obdproject.view;

public interface IOBDDataStreamAndDTCView {

    void updateView();
    void OBDQuitSystemSuccess(String content,int command);
    void updateTextView(int index, int code);
    void isHaveDataStream(boolean isHaveDataStream);
}
