/*
 * Control type that adds nothing to DataStreamCallback and uses only the fields it inherits.
 */
package com.jallalor.mds.sdk.function.ctrl;

public class BarCodeCtrl extends DataStreamCallback {

}
