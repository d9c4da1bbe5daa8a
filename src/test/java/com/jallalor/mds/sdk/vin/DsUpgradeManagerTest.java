package com.jallalor.mds.sdk.vin;

import static com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport;
import com.jallalor.mds.sdk.vin.network.interceptor.TokenInterceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The timed check of the DS resources (DsUpgradeManager) against a DS platform that has no routes
 * and no VIN library but one newer diagnosis program, served as a zip.
 */
@RunWith(RobolectricTestRunner.class)
public class DsUpgradeManagerTest {
    private final MockWebServer server = new MockWebServer();
    private final AtomicInteger programRequests = new AtomicInteger();
    private String dsPlatformUrl;
    private int finished;

    @Before
    public void setUp() throws Exception {
        Application app = DownloadTestSupport.freshApp();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("/DEMO001.zip")) {
                    programRequests.incrementAndGet();
                    try {
                        return new MockResponse().setHeadersDelay(300, TimeUnit.MILLISECONDS)
                                .setBody(DownloadTestSupport.buffer(DownloadTestSupport.zip("Car_Type_Num.txt", "DEMO,DEMO001,2.0")));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
                if (request.getBody().readUtf8().contains("method=ds.resource.diagnose.query")) {
                    return new MockResponse().setBody("{\"code\":0,\"data\":[{\"vehiclenum\":\"DEMO001\",\"maxver\":\"2.0\","
                            + "\"versionpath\":\"" + server.url("/program/DEMO/2.0/DEMO001.zip") + "\","
                            + "\"clientpath\":\"CAR/DEMO/China/DEMO\",\"enBrand\":\"DEMO\",\"enCountry\":\"China\"}]}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        dsPlatformUrl = AppConfig.dsPlatformUrl;
        AppConfig.dsPlatformUrl = server.url("/v2").toString();
        TokenInterceptor.DEBUG_APPLY_TOKEN_PARSE_URL = server.url("/api").toString();
        VinUtils.init(app);
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.dsPlatformUrl = dsPlatformUrl;
        server.shutdown();
    }

    @Test
    public void automaticCheckTakesUpTheProgramTheCheckBeforeDownloaded() throws Exception {
        FragmentActivity owner = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DsUpgradeManager manager = DsUpgradeManager.getInstance();
        manager.setCallback(new IDsUpgradeCallback() {
            @Override
            public void progress(int currentCount, int totalCount) {
            }

            @Override
            public void onFinish() {
                finished++;
            }
        });
        manager.startCheck(owner, false);
        await("the first check", () -> finished == 1);
        assertEquals(1, programRequests.get());

        // the program is downloaded but not unpacked yet, so the automatic check fetches it again
        manager.startCheck(owner, true);
        await("the automatic check", () -> finished == 2);
        assertEquals(2, programRequests.get());
    }
}
