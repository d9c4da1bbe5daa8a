package com.jallalor.mds.sdk.flow.ctrl;

public class ShowImageCtrl extends BaseCtrl {

}
