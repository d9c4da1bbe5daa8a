/*
 * Screen-side contract that receives the outcome of a manual feedback upload.
 */
package com.jallalor.mds.sdk.feedback;

/**
 * The feedback screen: told the outcome of a manual upload, then that it is over.
 */
public interface IFeedbackView {

    void uploadResult(boolean success);

    void uploadFinish();
}
