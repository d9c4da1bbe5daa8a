package com.jallalor.mds.sdk.diagnosis.dtc;

public class ShowDtcPresenter {
}
