/*
 * Keeps the time of the last counted click for each target and compares every new click against
 * it; all the aliases call check.
 */
package com.jallalor.mds.sdk.util3;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Drops repeated clicks: a click on a target (the view, list or screen its caller names) counts (1)
 * only when the interval has passed since the last one on that target that counted; otherwise the
 * answer is 0.
 */
public class ClickFilter {

    /**
     * Weak keys let a target that is no longer referenced elsewhere drop out of the map.
     */
    private static final Map<Object, Long> lastClickTimes = new WeakHashMap<>();

    /**
     * synchronized so two threads clicking one target at once cannot both get 1.
     */
    public static synchronized int check(Object target, long interval) {
        long now = System.currentTimeMillis();
        Long last = lastClickTimes.get(target);
        // Example with interval 500: clicks at 1000, 1300 and 1600 ms give 1, 0 and 1, because the
        // dropped click at 1300 stores no time and 1600 is compared with 1000.
        if (last != null && now - last < interval) {
            return 0;
        }
        lastClickTimes.put(target, now);
        return 1;
    }

    public static int checkClick(Object target, long interval) {
        return check(target, interval);
    }

    public static int checkInterval(Object target, long interval) {
        return check(target, interval);
    }

    public static int filter(Object target, long interval) {
        return check(target, interval);
    }

    public static int filterClick(Object target, long interval) {
        return check(target, interval);
    }

    public static int isClickNotFilter(Object target, long interval) {
        return check(target, interval);
    }
}
