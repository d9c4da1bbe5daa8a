package com.jallalor.mds.sdk.flow.ctrl;

public class VwDataStreamCtrl extends BaseCtrl {

}
