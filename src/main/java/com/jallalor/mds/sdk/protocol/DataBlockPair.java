/*
 * Mutable holder for two DataBlock references, first and second, each null until set; no checks
 * are done.
 */
package com.jallalor.mds.sdk.protocol;

public class DataBlockPair {

    private DataBlock first;
    private DataBlock second;

    public DataBlock getFirst() {
        return first;
    }
    public void setFirst(DataBlock first)
    {
        this.first=first;
    }

    public DataBlock getSecond() {
        return second;
    }
    public void setSecond(DataBlock second) {
        this.second=second;
    }

}
