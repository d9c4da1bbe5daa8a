package com.jallalor.mds.sdk.qd.bean;

public class ReportListBean {
}
