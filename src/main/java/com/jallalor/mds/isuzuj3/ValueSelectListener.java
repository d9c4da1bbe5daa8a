package com.jallalor.mds.isuzuj3;

/**
 * 值选择监听器
 */
public interface ValueSelectListener {

    /**
     * 当值被选择时触发
     * @param key 键
     * @param val 值
     */
    void onValueSelected(String key,String val);
}
