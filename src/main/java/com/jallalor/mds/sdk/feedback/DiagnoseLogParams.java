package com.jallalor.mds.sdk.feedback;

public class DiagnoseLogParams {
}
