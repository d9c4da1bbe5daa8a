package com.jallalor.mds.sdk.protocol;

import java.util.Vector;

public class ProtocolMessage {
    private int count;
    private String message;
    private Vector<String> items;

    public void setCount(int count) {
        this.count = count;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setItems(Vector<String> items) {
        this.items = items;
    }
}
