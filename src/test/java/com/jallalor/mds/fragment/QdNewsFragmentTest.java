package com.jallalor.mds.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.baidu.location.BDLocation;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.location.LocationHelper;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The news page finds its city by location and uploads it before it lists the orders. */
@RunWith(RobolectricTestRunner.class)
public class QdNewsFragmentTest {

    private MockWebServer server;
    private String grabApiUrl;
    private final AtomicInteger cityUploads = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("currentCity")) {
                    cityUploads.incrementAndGet();
                }
                return new MockResponse().setBody("{\"result\":\"10000\"}");
            }
        });
        server.start();
        grabApiUrl = AppConfig.grabApiUrl;
        AppConfig.grabApiUrl = server.url("/grab").toString();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore.getInstance(app, "shared_file").setGuid("guid-1");
        LocationHelper.getInstance(app).stopLocation();
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.grabApiUrl = grabApiUrl;
        server.shutdown();
    }

    @Test
    public void aPageResumedBeforeTheFixUploadsTheCityOnce() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new QdNewsFragment()).commitNow();
        // the user leaves and comes back before the first fix
        host.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        BDLocation fix = new BDLocation();
        fix.setLatitude(30.6);
        fix.setLongitude(114.3);
        fix.getAddress().city = "Wuhan";
        LocationHelper.getInstance(RuntimeEnvironment.getApplication()).onReceiveLocation(fix);

        while (server.takeRequest(2, TimeUnit.SECONDS) != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, cityUploads.get());
    }
}
