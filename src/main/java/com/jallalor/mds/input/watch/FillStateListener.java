package com.jallalor.mds.input.watch;

/**
 * 填充状态监听器
 */
public interface FillStateListener {

    /**
     * 当填充状态改变时触发
     * @param allFilled 所有字段是否填充完成
     * @param lastFilled 最后一个字段是否填充完成
     */
    void onFillStateChanged(boolean allFilled, boolean lastFilled);
}
