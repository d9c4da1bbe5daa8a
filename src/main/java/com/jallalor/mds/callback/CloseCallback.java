package com.jallalor.mds.callback;

/**
 * <pre>
 *     desc   : 关闭界面回调
 * </pre>
 */
public interface CloseCallback
{
    /**
     * 关闭界面
     */
    void onClose();
}
