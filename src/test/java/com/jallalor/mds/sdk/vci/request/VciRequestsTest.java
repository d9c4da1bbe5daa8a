/*
 * Each test queues canned replies on a MockWebServer, calls one request class with a View that
 * records setConnected and loginAgain, then takes the recorded request and runs main-looper
 * callbacks until the result is visible. setUp stores two devices, so every request that lists
 * devices sends their serial numbers joined with an underscore, in stored order. Function powers
 * pass through view.store, whose setVciFunctionPowers writes into the powers field. Restrictions
 * and status are read back from the activity's shared_file store, and vehicle authorisations from
 * the VehicleAuthorManager singleton.
 */
package com.jallalor.mds.sdk.vci.request;

import static com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jallalor.mds.sdk.data.VehicleAuthorManager;
import com.jallalor.mds.sdk.device.view.ConnectStateView;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The device requests the splash and login screens send for the stored VCIs: function powers,
 * restrictions, status and vehicle authorisations, each against a MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class VciRequestsTest {

    /**
     * One default device and one other. The stored order fixes the vciNumList value
     * "JB0000000001_JB0000000002".
     */
    private static final String TWO_DEVICES = "[{\"isdefault\":1,\"vcisn\":\"JB0000000001\"},"
            + "{\"isdefault\":0,\"vcisn\":\"JB0000000002\"}]";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MockWebServer server;
    private String domain;
    private View view;
    private PreferenceStore store;
    /** The function powers the request stores: nothing in the app reads them back, so the view's store records them. */
    private String powers = "";

    /** The screen side: the activity, its settings, and what the request reports back. */
    private static class View implements ConnectStateView {
        Activity activity;
        PreferenceStore store;
        /**
         * Null until a request reports, so a test can tell a false report from no report.
         */
        Boolean connected;
        /**
         * Counts loginAgain calls; the 401 reply must produce exactly one.
         */
        int loginAgain;

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public PreferenceStore getSharedFileUtils() {
            return store;
        }

        @Override
        public void loginAgain() {
            loginAgain++;
        }

        @Override
        public void setConnected(boolean connected) {
            this.connected = connected;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        domain = server.url("/api").toString();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        store = PreferenceStore.getInstance(activity, "shared_file");
        store.setUserVci(TWO_DEVICES);
        store.setGuid("guid-1");
        store.setVciImpose("");
        store.setVciStatus("");
        view = new View();
        view.activity = activity;
        // Only setVciFunctionPowers is overridden. The tests call it directly to seed a value, and
        // the request calls it to store one.
        view.store = new PreferenceStore() {
            @Override
            public void setVciFunctionPowers(String value) {
                powers = value;
            }
        };
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void answer(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    private void answer(MockResponse response) {
        server.enqueue(response);
    }

    /** Waits for the request, then runs the callback that OkHttpRequest posts to the main looper until done holds. */
    private HttpUrl handled(Callable<Boolean> done) throws Exception {
        // Blocks up to five seconds. If no request came, takeRequest returns null and the
        // getRequestUrl call fails the test.
        HttpUrl url = server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl();
        await("the answer handled", done);
        return url;
    }

    /** As handled(done), for an answer that changes nothing to wait for: runs the main looper for a second. */
    private HttpUrl handled() throws Exception {
        HttpUrl url = server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            // idle runs every callback already posted to the main looper, including the answer
            // handler once the request has posted it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return url;
    }

    @Test
    public void functionPowersOfTheDeviceAreStored() throws Exception {
        answer("{\"result\":\"10000\",\"list\":[\"F1\",\"F2\"]}");
        new FunctionPowerRequest(view).requestFunctionPowers(domain, "0180251", "JB0000000001");
        HttpUrl url = handled(() -> !powers.isEmpty());

        assertEquals("ims.vci.power.function.get", url.queryParameter("method"));
        assertEquals("JB0000000001", url.queryParameter("vciNum"));
        // The guid comes from the store set in setUp, not from the method's arguments.
        assertEquals("guid-1", url.queryParameter("guid"));
        // The list field is stored as its JSON text.
        assertEquals("[\"F1\",\"F2\"]", powers);
    }

    @Test
    public void functionPowersRefusedForTheBrandKeepTheStoredOnes() throws Exception {
        // Seeds powers through the override, so the asserts below show whether the request wrote
        // over it.
        view.store.setVciFunctionPowers("[\"F1\"]");
        // The refused reply still carries a list, and that list must be ignored.
        answer("{\"result\":\"24001\",\"list\":[\"F1\",\"F2\",\"F3\"]}");
        new FunctionPowerRequest(view).requestFunctionPowers(domain, "0180251", "JB0000000001");
        // The toast text is the only sign of this refusal, so the wait is on it.
        handled(() -> "未获得该品牌权限".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[\"F1\"]", powers);

        // A second refusal of another kind; its toast brings the count to two.
        answer("{\"result\":\"0012\",\"resultcode\":\"0012\"}");
        new FunctionPowerRequest(view).requestFunctionPowers(domain, "0180251", "JB0000000001");
        handled(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("[\"F1\"]", powers);
    }

    @Test
    public void restrictionsOfAllStoredDevicesAreStoredAndReportConnected() throws Exception {
        answer("{\"result\":\"10000\",\"data\":[{\"vcisn\":\"JB0000000001\",\"imposeType\":5,"
                + "\"surplusTime\":0,\"hint\":\"buy\",\"imposeFunctions\":[\"F1\"]}]}");
        new RestrictTypeRequest(view).requestRestrictTypes(domain, "0180251", "guid-1");
        // The wait is on setConnected, which the request calls on success and on failure alike.
        HttpUrl url = handled(() -> view.connected != null);

        assertEquals("ims.vci.impose.get", url.queryParameter("method"));
        assertEquals("JB0000000001_JB0000000002", url.queryParameter("vciNumList"));
        assertEquals(Boolean.TRUE, view.connected);
        // The restriction lands in the activity's shared_file store as JSON.
        assertTrue(store.getVciImpose().contains("\"imposeType\":5"));
        assertTrue(store.getVciImpose().contains("\"surplusTime\":0"));
    }

    /** A failed or refused restriction request never clears the restriction already stored. */
    @Test
    public void restrictionStaysWhenTheServerFails() throws Exception {
        String restricted = "[{\"vcisn\":\"JB0000000001\",\"imposeType\":5,\"surplusTime\":0}]";
        store.setVciImpose(restricted);

        // Three failures follow: a refused code, then a server error, then an unauthorised reply.
        // Each one must report not connected.
        answer("{\"result\":\"20001\",\"data\":[]}");
        new RestrictTypeRequest(view).requestRestrictTypes(domain, "0180251", "guid-1");
        handled(() -> view.connected != null);
        assertEquals(Boolean.FALSE, view.connected);
        assertEquals(restricted, store.getVciImpose());

        // Reset so each wait sees the report of the new request, not the previous one.
        view.connected = null;
        answer(new MockResponse().setResponseCode(500));
        new RestrictTypeRequest(view).requestRestrictTypes(domain, "0180251", "guid-1");
        handled(() -> view.connected != null);
        assertEquals(Boolean.FALSE, view.connected);
        assertEquals(restricted, store.getVciImpose());

        view.connected = null;
        answer(new MockResponse().setResponseCode(401));
        new RestrictTypeRequest(view).requestRestrictTypes(domain, "0180251", "guid-1");
        handled(() -> view.connected != null);
        assertEquals(Boolean.FALSE, view.connected);
        // Only the 401 reaches loginAgain.
        assertEquals(1, view.loginAgain);
        assertEquals(restricted, store.getVciImpose());
    }

    @Test
    public void noStoredDeviceSendsNoRequest() throws Exception {
        // Both an empty JSON list and an empty string mean that no device is stored.
        store.setUserVci("[]");
        new RestrictTypeRequest(view).requestRestrictTypes(domain, "0180251", "guid-1");
        new StatusRequest(view).requestStatus(domain);
        new PowerAuthorRequest(view).requestPower(domain);
        store.setUserVci("");
        new StatusRequest(view).requestStatus(domain);
        new PowerAuthorRequest(view).requestPower(domain);
        // Gives any request or posted callback time to happen before checking that none did.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.getRequestCount());
        // With no request sent, RestrictTypeRequest does not report a connection state either.
        assertNull(view.connected);
    }

    @Test
    public void statusIsCachedOnlyOnSuccess() throws Exception {
        answer("{\"result\":\"10000\",\"list\":[{\"vciNum\":\"JB0000000001\",\"status\":true}]}");
        new StatusRequest(view).requestStatus(domain);
        HttpUrl url = handled(() -> !store.getVciStatus().isEmpty());
        assertEquals("ims.vci.status.get", url.queryParameter("method"));
        assertEquals("JB0000000001_JB0000000002", url.queryParameter("vciNumList"));
        // The list field is stored as its JSON text, unchanged.
        assertEquals("[{\"vciNum\":\"JB0000000001\",\"status\":true}]", store.getVciStatus());

        answer("{\"result\":\"20001\",\"list\":[]}");
        new StatusRequest(view).requestStatus(domain);
        // A refused status leaves nothing to wait for, so handled() only runs the looper.
        handled();
        assertEquals("[{\"vciNum\":\"JB0000000001\",\"status\":true}]", store.getVciStatus());
    }

    @Test
    public void vehicleAuthorisationsReplaceTheTableAndAWithdrawnOneIsGone() throws Exception {
        VehicleAuthorManager authors = VehicleAuthorManager.getInstance();
        // Opened on the rule's folder, this time without a trailing slash. deleteAll clears
        // whatever the singleton already holds.
        authors.open(folder.getRoot().getAbsolutePath());
        authors.deleteAll();

        answer("{\"result\":\"10000\",\"list\":[{\"vcisn\":\"JB0000000001\",\"content\":[\"V1\",\"V2\"]},"
                + "{\"vcisn\":\"JB0000000002\",\"content\":[\"V3\"]}]}");
        new PowerAuthorRequest(view).requestPower(domain);
        // Waits until the second device's numbers can be read back.
        HttpUrl url = handled(() -> !authors.queryAuthorNumbers("JB0000000002").isEmpty());
        assertEquals("ims.vci.power.get", url.queryParameter("method"));
        assertEquals("JB0000000001_JB0000000002", url.queryParameter("vciNumList"));
        assertEquals(Arrays.asList("V1", "V2"), authors.queryAuthorNumbers("JB0000000001"));
        assertEquals(Collections.singletonList("V3"), authors.queryAuthorNumbers("JB0000000002"));

        // an error answer keeps the table as it was
        answer("{\"result\":\"20001\",\"list\":[]}");
        new PowerAuthorRequest(view).requestPower(domain);
        handled();
        assertEquals(Arrays.asList("V1", "V2"), authors.queryAuthorNumbers("JB0000000001"));

        // the server withdraws V2 and every number of the second device: they are no longer authorised
        answer("{\"result\":\"10000\",\"list\":[{\"vcisn\":\"JB0000000001\",\"content\":[\"V1\"]}]}");
        new PowerAuthorRequest(view).requestPower(domain);
        // The second device is absent from this reply, so its numbers disappear only if the whole
        // table is replaced rather than merged.
        handled(() -> authors.queryAuthorNumbers("JB0000000002").isEmpty());
        assertEquals(Collections.singletonList("V1"), authors.queryAuthorNumbers("JB0000000001"));
        assertTrue(authors.queryAuthorNumbers("JB0000000002").isEmpty());
        authors.close();
        // leaves the manager without a database for the tests that follow, as before open
        authors.open(null);
    }
}
