package com.jallalor.mds.storeInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The store screen of a user who has no store yet (answer 24003): editing creates one, and the
 * certification row opens the store certification.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreDataInfoActivityTest {

    private MockWebServer server;
    private String apiBaseUrl;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        apiBaseUrl = AppConfig.apiBaseUrl;
        AppConfig.apiBaseUrl = server.url("/v1").toString();
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication(), "shared_file").setGuid("guid-1");
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.apiBaseUrl = apiBaseUrl;
        server.shutdown();
    }

    @Test
    public void aUserWithoutStoreCreatesOneAndReachesCertification() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":\"24003\"}"));
        StoreDataInfoActivity activity = Robolectric.buildActivity(StoreDataInfoActivity.class).setup().get();
        server.takeRequest();

        activity.findViewById(R.id.rightView).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditStoreActivity.class.getName(), edit.getComponent().getClassName());
        assertNull(edit.getExtras().get("store_data"));

        activity.findViewById(R.id.store_info_auth).performClick();
        assertEquals(ShopAuthActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
