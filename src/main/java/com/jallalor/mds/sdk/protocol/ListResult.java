/*
 * Value holder for a navigation result: a message, a count and a vector of item strings.
 */
package com.jallalor.mds.sdk.protocol;

import java.util.Vector;

/**
 * 定义导航结果
 */
public class ListResult {

    private String message = "";
    private int count;
    private Vector<String> items;

    public String getMessage() {
        // An empty string comes back even after setMessage(null); count is stored apart and is not
        // kept equal to the size of items.
        return message == null ? "" : message;
    }

    public int getCount() {
        return count;
    }

    public Vector<String> getItems() {
        return items;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setItems(Vector<String> items) {
        this.items = items;
    }

}
