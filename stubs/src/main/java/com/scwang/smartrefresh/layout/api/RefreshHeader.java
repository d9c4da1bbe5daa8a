// Stands in for SmartRefreshLayout 1.1's RefreshHeader, the view shown while refreshing.
package com.scwang.smartrefresh.layout.api;

/**
 * Empty here; SmartRefreshLayout's RefreshHeader declares the view and animation callbacks a
 * header implements.
 */
public interface RefreshHeader {
}
