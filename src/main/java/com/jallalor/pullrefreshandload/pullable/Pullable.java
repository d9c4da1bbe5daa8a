/*
 * PullToRefreshLayout asks a child implementing this instead of testing canScrollVertically.
 */
package com.jallalor.pullrefreshandload.pullable;

/**
 * A scrollable child of PullToRefreshLayout tells whether it can be pulled down (it rests at the
 * top) or up (it rests at the bottom).
 */
public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
