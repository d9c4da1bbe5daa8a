package com.jallalor.mds.sdk.upload.presenter;

public class UploadPresenter {
}
