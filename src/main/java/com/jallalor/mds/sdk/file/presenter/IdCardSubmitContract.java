/*
 * Submits the front and reverse ID card values to a URL.
 */
package com.jallalor.mds.sdk.file.presenter;

public interface IdCardSubmitContract {
    void submitIdCard(String url,String idCardFront,String idCardReverse);
}
