/*
 * Callback through which EcuInfoBuilder delivers its finished list of display rows.
 */
package com.jallalor.mds.sdk.ecuinfo;

import java.util.List;

public interface EcuInfoListener {
    void onEcuInfosReady(List<Object> data);
}
