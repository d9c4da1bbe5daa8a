/*
 * Declares one callback that receives a text message.
 */
package com.jallalor.mds.sdk.detector;

/**
 * 字符回调接口
 */
public interface TextCallback {

    void onMessage(String message);
}
