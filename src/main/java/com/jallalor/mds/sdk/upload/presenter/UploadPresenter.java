/*
 * Built with the UploadView it serves and keeps it privately; any further behavior comes from
 * BasePresenter3.
 */
package com.jallalor.mds.sdk.upload.presenter;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.upload.view.UploadView;

/**
 * Presenter of a picture-uploading screen; the screen only creates it.
 */
public class UploadPresenter extends BasePresenter3 {
    private UploadView view;

    public UploadPresenter(UploadView view) {
        this.view = view;
    }
}
