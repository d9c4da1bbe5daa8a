/*
 * Carries the server's reply to a record upload on top of the common reply fields of
 * BaseHttpRespond, with one UploadResult per file.
 */
package com.jallalor.mds.sdk.isuzuj3;

import com.jallalor.mds.sdk.okhttp.request.BaseHttpRespond;

import java.util.List;

/**
 * Reply to the record upload; data tells for each file whether it was taken (result not 0).
 */
public class IsuzuJ3UploadRespond extends BaseHttpRespond {
    /**
     * Read-only in this class, with no setter; it stays null until filled.
     */
    private List<UploadResult> data;

    public List<UploadResult> getData() {
        return data;
    }

    public static class UploadResult {
        private String fileName;
        private int result;

        public String getFileName() {
            return fileName;
        }

        public int getResult() {
            return result;
        }
    }
}
