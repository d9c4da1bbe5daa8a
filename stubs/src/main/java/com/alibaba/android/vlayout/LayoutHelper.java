// Stands in for vlayout's LayoutHelper (the served vlayout is built on the old support library,
// not androidx): how one section of a VirtualLayoutManager is laid out.
package com.alibaba.android.vlayout;

public abstract class LayoutHelper {
}
