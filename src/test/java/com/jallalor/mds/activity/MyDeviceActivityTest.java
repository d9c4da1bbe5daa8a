/*
 * Drives MyDeviceActivity against a MockWebServer standing in for the IMS host. setUp points
 * AppConfig.imsClientNewUrl at the server and tearDown restores it. setUp also stores two
 * adapters, the second not the default, and an empty restriction list. The test removes the second
 * adapter through the confirm dialog, then checks the request, the stored list, the shown rows and
 * the restriction list.
 */
package com.jallalor.mds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.okhttp.request.MainLooperWait;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/**
 * "My devices" right after a login, when no restriction list is stored yet: removing an adapter asks the
 * server (serviceno 109) and takes it off the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDeviceActivityTest {

    private MockWebServer server;
    private String imsClientNewUrl;
    private PreferenceStore store;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        imsClientNewUrl = AppConfig.imsClientNewUrl;
        AppConfig.imsClientNewUrl = server.url("/ims").toString();
        store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication(), "shared_file");
        store.setGuid("guid-1");
        store.setUserVci("[{\"isdefault\":1,\"vcisn\":\"968000000001\",\"bluetoothadd\":\"001122334401\"},"
                + "{\"isdefault\":0,\"vcisn\":\"968000000002\",\"bluetoothadd\":\"001122334402\"}]");
        // No restriction list stored yet; after the removal it is expected to read "[]".
        store.setVciImpose("");
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.imsClientNewUrl = imsClientNewUrl;
        server.shutdown();
    }

    @Test
    public void removedAdapterLeavesTheList() throws Exception {
        // A single queued success answer, resultcode 0000, for the removal call.
        server.enqueue(new MockResponse().setBody("{\"resultcode\":\"0000\"}"));
        MyDeviceActivity activity = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();

        // Position 1 is the second adapter, 968000000002, the non-default one.
        activity.onDelete(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();

        // Waits up to ten seconds for the removal call to reach the server.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().contains("serviceno=" + AppConfig.removeDeviceServiceNo));
        assertTrue(request.getPath(), request.getPath().contains("vcisn=968000000002"));
        // The stored list changes once the answer is handled, so the test waits for the removed
        // serial to leave it.
        MainLooperWait.until(() -> !store.getUserVci().contains("968000000002"));
        // One row is left, for 968000000001.
        assertEquals(1, ((ListView) activity.findViewById(R.id.listViewDevice)).getAdapter().getCount());
        assertEquals("[]", store.getVciImpose());
    }
}
