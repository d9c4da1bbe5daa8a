package com.jallalor.mds.sdk.flow.ctrl;

public class ShowDateCtrl extends BaseCtrl {

}
