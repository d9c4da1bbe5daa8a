/*
 * Mutable holder pairing a Byte vector with an int length; nothing here ties length to the
 * vector's size.
 */
package com.jallalor.mds.sdk.protocol;

import java.util.Vector;

public class DataBlock  {

    private Vector<Byte> data;
    private  int length;

    public Vector<Byte> getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

    public void setData(Vector<Byte> data) {
        this.data = data;
    }

    public void setLength(int length) {
        this.length = length;
    }



}
