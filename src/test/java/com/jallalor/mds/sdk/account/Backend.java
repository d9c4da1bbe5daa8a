/*
 * Static helpers shared by the account tests: canned JSON answers for a MockWebServer, waits that
 * pump Robolectric's main looper in real time, and decoding of the fields a request carried.
 * OkHttpRequest answers reach the screens only through posted main-looper tasks. Because of that,
 * tests call take to get the request, then await or settle so the posted callbacks actually run.
 * clearPreferences runs first in every setUp because the preference store outlives each test.
 */
package com.jallalor.mds.sdk.account;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Test side of the account tests: the vendor backend on a local MockWebServer and waiting for the
 * answers that OkHttpRequest posts to the main looper.
 */
final class Backend {

    private Backend() {
    }

    static MockResponse json(String body) {
        // The content type is set explicitly, so the client sees the body as JSON.
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Idling once before the first check runs tasks that are already posted, so a condition
        // that is already met returns without sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Sleeping 20 ms gives the OkHttp thread time to post its answer before the looper is
            // idled again.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper for the given real time, for answers that change nothing visible. */
    static void settle(long millis) throws InterruptedException {
        // Unlike await, settle has no condition and always takes the full time, for example 1500
        // ms, which is about 75 rounds of idling.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next request the server took, waiting up to 10 s. */
    static RecordedRequest take(MockWebServer server) throws InterruptedException {
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        // takeRequest returns null on timeout, and fail turns that into a clear test failure
        // instead of a later NullPointerException.
        if (request == null) {
            fail("no request reached the server");
        }
        return request;
    }

    /** Form body (POST) or query (GET), decoded, as "&k=v&k=v&" so a test can look for "&k=v&". */
    static String fields(RecordedRequest request) throws Exception {
        // Reading the body consumes it, so fields should be called only once per request.
        String raw = "POST".equals(request.getMethod()) ? request.getBody().readUtf8()
                : request.getRequestUrl().encodedQuery();
        // URLDecoder also turns '+' into a space, so a posted "reason=sold+the+car" becomes
        // "&reason=sold the car&". A null query becomes "&&".
        return "&" + URLDecoder.decode(raw == null ? "" : raw, "UTF-8") + "&";
    }

    /** The preference store is a static singleton: empty it, as the app's own clearAll does, so no test sees another's values. */
    static void clearPreferences() {
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication(), "shared_file").clearAll();
    }
}
