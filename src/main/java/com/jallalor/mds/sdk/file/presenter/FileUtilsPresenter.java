/*
 * Holds a CertificationBase view; the constructor stores it and calls getSharedFileUtils without
 * keeping the result.
 */
package com.jallalor.mds.sdk.file.presenter;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.certification.CertificationBase;

public class FileUtilsPresenter extends BasePresenter3 {
    private CertificationBase view;
    public FileUtilsPresenter(CertificationBase view) {
        this.view = view;
        view.getSharedFileUtils();
    }

}
