package com.jallalor.mds.sdk.protocol;

public class FrameItem {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
