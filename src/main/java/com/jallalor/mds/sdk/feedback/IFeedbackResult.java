/*
 * Callback contract between the upload helpers and their client. It reports the file upload first
 * and then the server's answer to the record report.
 */
package com.jallalor.mds.sdk.feedback;

/**
 * Receives the steps of a log or feedback upload. result_task is the upload type of getUpType.
 */
public interface IFeedbackResult {

    enum RESULT {
        SUCCESS, FAIL
    }

    // the files are on the server; the record is to be reported next
    void resultCallFunction(int result_task);

    // the server's answer to the report, or a failure of any step
    void resultCallFunctionInfo(RESULT result, String info, int result_task);

    /**
     * Tells which kind of upload the callbacks belong to.
     */
    int getUpType();
}
