/*
 * List view control type with no fields beyond those inherited from DataStreamCallback.
 */
package com.jallalor.mds.sdk.function.ctrl;

public class ListViewCtrl extends DataStreamCallback {

}
