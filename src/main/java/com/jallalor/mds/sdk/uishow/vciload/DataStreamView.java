package com.jallalor.mds.sdk.uishow.vciload;

import com.jallalor.mds.obdproject.ObdResultFragment;

public class DataStreamView {
    private boolean ready;

    public DataStreamView(ObdResultFragment arg0) {
    }

    public boolean isReady() {
        return ready;
    }
}
