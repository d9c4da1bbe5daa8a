package com.jallalor.mds.sdk.upload.view;

public interface UploadView {
}
