/*
 * Holds the shared engine and Bluetooth singletons and a thread pool for the scan presenters. It
 * also has empty hooks for activation results and screen data, which subclasses override.
 */
package com.jallalor.mds.sdk.base;

import com.jallalor.mds.sdk.b.vciload.AnalysePresenter;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.uishow.UiShowData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the scan presenters that drive the diagnosis engine: the engine, the Bluetooth link and
 * a pool for background work. Activation and screen data from the engine are ignored unless a
 * subclass overrides them.
 */
public class BasePresenter2 {

    protected AnalysePresenter mAnalysePresenter = AnalysePresenter.getInstance();
    protected BluetoothConnector mBluetoothConnect = BluetoothConnector.getInstance();
    /**
     * Each presenter instance builds its own fixed pool sized to the processor count, so an
     * eight-core device gets eight threads.
     */
    protected ExecutorService mThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    public void notifyActiveResult(UiShowData uiShowData) {
    }

    public void showUIMsg(UiShowData uiShowData) {
    }
}
