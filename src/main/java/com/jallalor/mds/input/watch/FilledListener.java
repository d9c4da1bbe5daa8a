package com.jallalor.mds.input.watch;

/**
 * 填充状态监听器
 */
public interface FilledListener {

    /**
     * 当填充状态改变时触发
     * @param filled 所有字段是否填充完成
     */
    void onFilledChanged(boolean filled);
}
