package com.jallalor.mds.sdk.uishow.vciload;

import com.jallalor.mds.obdproject.ObdResultFragment;

public class VciLoader {

    public VciLoader(ObdResultFragment arg0) {
    }
}
