/*
 * Two-event scan callback: one event for a chosen system and one for a chosen DTC.
 */
package com.jallalor.mds.callback;

import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.xml.model.ScanSystemInfo;

public interface ScanCallback2
{
    void onSystemSelected(ScanSystemInfo systemInfo);

    void onDtcSelected(Dtc dtc);
}
