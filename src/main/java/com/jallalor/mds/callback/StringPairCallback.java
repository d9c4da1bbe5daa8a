/*
 * Callback that delivers one key and value pair of strings to the listener.
 */
package com.jallalor.mds.callback;

/**
 * <pre>
 *     desc   : 获取一对字符串的回调
 * </pre>
 */
public interface StringPairCallback
{
    void onKeyValue(String key, String value);

}
