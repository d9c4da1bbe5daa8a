/*
 * Upload target returned by the server: a key id and a key secret, upload and download URLs, a
 * bucket and a path. The class is read-only after parsing and holds all of these as plain strings.
 */
package com.jallalor.mds.sdk.technicianinformation.bean;

public class OssPathBean {
    private String keyId;
    private String keySecret;
    private String uploadUrl;
    private String bucket;
    private String path;
    private String downloadUrl;

    public String getKeyId() {
        return keyId;
    }

    public String getKeySecret() {
        return keySecret;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getBucket() {
        return bucket;
    }

    public String getPath() {
        return path;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
