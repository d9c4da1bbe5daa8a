/*
 * Reports a confirm or a cancel choice, each carrying its message string.
 */
package com.jallalor.mds.callback;

/**
 * <pre>
 *     desc   : 确认消息回调
 * </pre>
 */
public interface ConfirmCallback
{
    void onConfirm(String message);

    void onCancel(String message);
}
