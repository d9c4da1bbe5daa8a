package com.jallalor.mds.sdk.certification.presenter;

public class CertificationPresenter {
}
