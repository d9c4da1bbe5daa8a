package com.jallalor.mds.sdk.flow.ctrl;

public class BarCodeCtrl extends BaseCtrl {

}
