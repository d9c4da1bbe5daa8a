/*
 * Callback for TPMSDevice's result code: 0 on success, 2 on failure or offline.
 */
package com.jallalor.mds.sdk.tpms;

public interface TpmsResultListener {
	void onResult(int result);
}
