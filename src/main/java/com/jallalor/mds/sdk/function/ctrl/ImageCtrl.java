/*
 * Image control that exposes the inherited path, which the base class only lets callers set.
 */
package com.jallalor.mds.sdk.function.ctrl;

public class ImageCtrl extends DataStreamCallback {

    public String getPath() {
        return path;
    }

}
