package com.jallalor.mds.sdk.scan.manager;

/**
 * An automatic vehicle scan.
 */
public interface IAutoScanManager {
}
