/*
 * Callback that delivers a received code string together with an integer type.
 */
package com.jallalor.mds.callback;

public interface CodeCallback
{
    void onCodeReceived(String code, int type);
}
