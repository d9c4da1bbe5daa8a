package com.jallalor.mds.sdk.flow.ctrl;

public class ImageCtrl extends BaseCtrl {

}
