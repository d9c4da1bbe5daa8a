package com.jallalor.mds.sdk.certification.view;

public interface CertificationView {
}
