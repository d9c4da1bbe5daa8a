package com.jallalor.mds.isuzuj3;

/**
 * VIN输入监听器
 */
public interface VinInputListener {

    /**
     * VIN输入后的回调
     * @param inputVin 输入的VIN码
     */
    void onVinInput(String inputVin);
}
