/*
 * Picture control type with no fields beyond those inherited from DataStreamCallback.
 */
package com.jallalor.mds.sdk.function.ctrl;

public class PictureCtrl extends DataStreamCallback {

}
