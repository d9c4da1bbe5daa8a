/*
 * Callback a brand dialog uses to give its host either the matched paths or a cancellation.
 */
package com.jallalor.mds.vinc.view;

import com.jallalor.mds.sdk.vin.bean.ActivatePathList;

public interface VincMatchListener {

    void onPathMatched(ActivatePathList path);

    void onCancelled();
}
