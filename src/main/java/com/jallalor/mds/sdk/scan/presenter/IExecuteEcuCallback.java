/*
 * Every call carries the task number, so one listener can follow several ECU tasks through
 * progress text, a result object or an error.
 */
package com.jallalor.mds.sdk.scan.presenter;

/**
 * Callbacks of a task run on an ECU.
 */
public interface IExecuteEcuCallback {

    void executeProgress(int task, String message);

    void executeEcuSuccess(int task, Object result);

    void executeEcuError(int task, String message);
}
