// Stands in for vlayout's VirtualLayoutManager (the served vlayout is built on the old support
// library, not androidx). Every section is laid out as one vertical list.
package com.alibaba.android.vlayout;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class VirtualLayoutManager extends LinearLayoutManager {

    public VirtualLayoutManager(Context context) {
        super(context);
    }
}
