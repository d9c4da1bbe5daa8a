// Stands in for SmartRefreshLayout 1.1's ClassicsFooter, the classic load-more footer.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends RelativeLayout implements RefreshFooter {

    public ClassicsFooter(Context context) {
        super(context);
    }

    /**
     * Ignored here; ClassicsFooter sizes its arrow and progress icons by it.
     */
    public ClassicsFooter setDrawableSize(float size) {
        return this;
    }
}
