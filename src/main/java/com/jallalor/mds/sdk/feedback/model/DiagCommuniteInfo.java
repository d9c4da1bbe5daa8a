package com.jallalor.mds.sdk.feedback.model;

public class DiagCommuniteInfo {
}
