// Stands in for SmartRefreshLayout 1.1's ClassicsHeader, the classic pull-to-refresh header.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class ClassicsHeader extends RelativeLayout implements RefreshHeader {

    public ClassicsHeader(Context context) {
        super(context);
    }
}
