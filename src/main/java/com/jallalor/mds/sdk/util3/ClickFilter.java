package com.jallalor.mds.sdk.util3;

/**
 * Drops repeated clicks: a click counts (1) only when the interval has passed since the last one
 * that counted; otherwise the answer is 0. One clock serves every caller.
 */
public class ClickFilter {

    private static long lastClickTime;

    public static synchronized int check(Object target, long interval) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < interval) {
            return 0;
        }
        lastClickTime = now;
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
