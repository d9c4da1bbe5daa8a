/*
 * Reply to an image upload: a result code, a message and a url.
 */
package com.jallalor.mds.sdk.technicianinformation.bean;

public class UploadImageBean {
    private String result;
    private String message;
    private String url;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
