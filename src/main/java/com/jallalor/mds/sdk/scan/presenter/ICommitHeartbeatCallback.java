/*
 * Reports a heartbeat upload's outcome; both paths carry the heartbeat code, and failure also
 * carries the thrown error.
 */
package com.jallalor.mds.sdk.scan.presenter;

/**
 * Outcome of a heartbeat upload.
 */
public interface ICommitHeartbeatCallback {

    void commitHeartbeatSuccess(int heartbeatCode);

    void commitHeartbeatFailure(int heartbeatCode, Throwable e);
}
