// Stands in for SmartRefreshLayout 1.1's RefreshFooter, the view shown while loading more.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
