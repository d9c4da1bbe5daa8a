/*
 * Single-method callback that passes one integer step value to the listener.
 */
package com.jallalor.mds.callback;

/**
 * <pre>
 *     desc   : 获取一个整型的回调
 * </pre>
 */
public interface IntCallback
{
    void onStep(int step);

}
