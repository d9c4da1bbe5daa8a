/*
 * Serves every DS platform call from a dispatcher that logs each path and answers with result
 * 10000. The initialize call also gets the strategies JSON read from the stubs folder. The test
 * then binds the two services, pushes a check, and waits for confirm, for heartbeats of types 1,
 * 2, 4 and 5, and for a VIN library query after checkResources. Each step is awaited in order.
 */
package com.jallalor.mds.sdk.scan.service;

import static com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport.await;

import android.app.Application;

import com.jallalor.mds.AppStart;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.network.interceptor.TokenInterceptor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The device's initialisation on the DS platform (answered with the replacement backend's strategies):
 * the push check, handed to the app's push handler as the start hands it, confirms the device, which then
 * sends its heartbeats and runs its scheduled resource check when that alarm goes off.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatServiceTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * The static URL is captured at construction so tearDown can put it back after the test points
     * it at the local server.
     */
    private final String dsPlatformUrl = AppConfig.dsPlatformUrl;
    /**
     * Synchronized because the dispatcher adds paths from the server thread while the test reads
     * them.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    @After
    public void tearDown() throws Exception {
        AppConfig.dsPlatformUrl = dsPlatformUrl;
        server.shutdown();
    }

    /**
     * True only if a single recorded path contains every part. The list is copied first so it is
     * not read while the server thread is still adding to it.
     */
    private boolean sent(String... parts) {
        return new ArrayList<>(requests).stream().anyMatch(request -> {
            for (String part : parts) {
                if (!request.contains(part)) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void pushedCheckStartsHeartbeatsAndResourceChecks() throws Exception {
        Application app = DownloadTestSupport.freshApp();
        String strategies = new String(Files.readAllBytes(Paths.get("stubs/backend/data/ds/initialize.json")),
                StandardCharsets.UTF_8);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The appended & closes the last parameter, so "type=1&" matches type 1 but not
                // type=12, and "pushCheck=CHECK1&" matches exactly.
                requests.add(request.getPath() + "&");
                return new MockResponse().setBody(request.getPath().contains("ds.maintain.initialize")
                        ? "{\"result\":\"10000\",\"data\":" + strategies + "}" : "{\"result\":\"10000\"}");
            }
        });
        server.start();
        AppConfig.dsPlatformUrl = server.url("/v2").toString();
        TokenInterceptor.DEBUG_APPLY_TOKEN_PARSE_URL = server.url("/api").toString();
        VinUtils.init(app);
        // as the home screen binds them
        PreferenceStore prefs = PreferenceStore.getInstance(app, "shared_file");
        // Both services get the same shared_file store before initialisation is awaited.
        Robolectric.buildService(HeartbeatService.class).create().get().setSharedUtilsToStartHeartbeat(prefs);
        Robolectric.buildService(ResourceUpdateService.class).create().get().setSharedFileUtils(prefs);
        await("initialisation", () -> sent("method=ds.maintain.initialize"));

        AppStart.push(app, "{\"pushInfoType\":0,\"json\":\"CHECK1\"}");
        await("confirmation", () -> sent("method=ds.maintain.confirm", "pushCheck=CHECK1&"));
        for (String type : new String[] {"1", "2", "4", "5"}) {
            await("heartbeat " + type, () -> sent("method=ds.maintain.heartbeat", "type=" + type + "&"));
        }
        AppStart.checkResources(app);
        await("VIN library query", () -> sent("method=ds.resource.vin.query"));
    }
}
