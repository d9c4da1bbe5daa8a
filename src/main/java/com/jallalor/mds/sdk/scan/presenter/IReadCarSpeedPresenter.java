/*
 * Receives each speed reading as a string, an error text, or the end of reading.
 */
package com.jallalor.mds.sdk.scan.presenter;

/**
 * Callbacks of reading the engine speed.
 */
public interface IReadCarSpeedPresenter {

    void realTimeSpeed(String speed);

    void readSpeedError(String error);

    void exitReadSpeed();
}
