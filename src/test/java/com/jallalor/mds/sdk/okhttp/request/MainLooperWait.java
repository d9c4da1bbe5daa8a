/*
 * Runs the main looper in a loop: it idles, then checks the condition, then checks the 10 s
 * deadline, then sleeps 10 ms. Because the condition is tested after each idle, one that becomes
 * true in the last idle still passes. An interrupted sleep becomes an AssertionError.
 */
package com.jallalor.mds.sdk.okhttp.request;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Test aid: OkHttpRequest answers on OkHttp's threads and posts the callbacks to the main looper,
 * so a test runs the main looper until the awaited callback has come (10 s at most).
 */
public final class MainLooperWait {

    private MainLooperWait() {
    }

    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The deadline is only checked after a failed check, so the wait can run slightly past
            // 10 s before fail is called.
            if (System.currentTimeMillis() > end) {
                fail("callback did not come within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
