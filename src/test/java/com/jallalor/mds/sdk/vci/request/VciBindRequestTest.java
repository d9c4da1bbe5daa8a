package com.jallalor.mds.sdk.vci.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.activity.AddDeviceActivity;
import com.jallalor.mds.dialog2.BuyDialog;
import com.jallalor.mds.dialog2.WaitDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.httpbean.DeviceRestrictTypeBean;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Binding a VCI from AddDeviceActivity: the SN and check code typed in, the "relate" button, the
 * bind request (VciBindRequest) against a MockWebServer, and what the screen stores from the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class VciBindRequestTest {

    private static final String SN = "JB0123456789";

    private MockWebServer server;
    private String bindReply;
    private PreferenceStore store;
    private AddDeviceActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                if ("ims.vci.bind".equals(url.queryParameter("method"))) {
                    return new MockResponse().setBody(bindReply);
                }
                if ("ims.vci.status.get".equals(url.queryParameter("method"))) {
                    return new MockResponse().setBody("{\"result\":\"10000\",\"list\":[]}");
                }
                // the vehicle authorisation request that follows a bind
                return new MockResponse().setBody("{\"resultcode\":\"0000\",\"data\":[]}");
            }
        });
        server.start();
        AppConfig.apiV2BaseUrl = server.url("/v2").toString();
        AppConfig.apiBaseUrl = server.url("/v1").toString();
        AppConfig.imsClientNewUrl = server.url("/ims").toString();

        store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication(), "shared_file");
        store.setUserVci("");
        store.setVciImpose("");
        store.setGuid("guid-1");
        activity = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void typeAndRelate(String sn, String checkCode) {
        ((EditText) activity.findViewById(R.id.etSN)).setText(sn);
        ((EditText) activity.findViewById(R.id.etCheck)).setText(checkCode);
        assertTrue("a typed serial enables the button", activity.findViewById(R.id.btRelate).isEnabled());
        activity.findViewById(R.id.btRelate).performClick();
    }

    /** Runs main-looper callbacks until the server has seen count requests and their answers are handled. */
    private void awaitRequests(int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (server.getRequestCount() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String device(String sn, int isDefault, int imposeType, int surplusTime) {
        return "{\"result\":\"10000\",\"data\":{\"vcisn\":\"" + sn + "\",\"blueToothAddress\":\"001122334455\","
                + "\"pairingPwd\":\"1234\",\"isDefault\":" + isDefault + ",\"imposeType\":" + imposeType
                + ",\"imposeName\":\"trial\",\"surplusTime\":" + surplusTime + ",\"hint\":\"<p>buy</p>\","
                + "\"imposeFunctions\":[\"F1\"]}}";
    }

    private List<VciDevice> storedDevices() {
        return GsonUtils.fromJson(store.getUserVci(), new TypeToken<List<VciDevice>>() {
        }.getType());
    }

    @Test
    public void bindStoresDeviceAsDefaultAndClosesScreen() throws Exception {
        bindReply = device(SN, 1, 0, 0);
        typeAndRelate(SN, "");
        awaitRequests(3);

        RecordedRequest bind = server.takeRequest(1, TimeUnit.SECONDS);
        HttpUrl url = bind.getRequestUrl();
        assertEquals("/v2", url.encodedPath());
        assertEquals("ims.vci.bind", url.queryParameter("method"));
        assertEquals(SN, url.queryParameter("vciNum"));
        assertEquals("0180251", url.queryParameter("clientNum"));
        assertEquals("guid-1", url.queryParameter("guid"));
        // no device stored yet: the new one is asked to be the default
        assertEquals("1", url.queryParameter("isDefault"));
        assertEquals("0", url.queryParameter("exclusive"));
        assertNull(url.queryParameter("vciCode"));

        List<VciDevice> devices = storedDevices();
        assertEquals(1, devices.size());
        assertEquals(SN, devices.get(0).getVcisn());
        assertEquals(1, devices.get(0).getIsdefault());
        assertEquals(SN, BluetoothConnector.getInstance().getConnectSn());
        // the status request for the stored devices follows
        assertEquals("ims.vci.status.get",
                server.takeRequest(1, TimeUnit.SECONDS).getRequestUrl().queryParameter("method"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondDefaultDeviceTakesOverTheDefault() throws Exception {
        store.setUserVci("[{\"isdefault\":1,\"vcisn\":\"JB0000000001\",\"bluetoothadd\":\"AABBCCDDEEFF\"}]");
        bindReply = device(SN, 1, 0, 0);
        typeAndRelate(SN, "AB12");
        awaitRequests(3);

        HttpUrl url = server.takeRequest(1, TimeUnit.SECONDS).getRequestUrl();
        assertEquals("AB12", url.queryParameter("vciCode"));
        // a device is already stored and the default box is unchecked
        assertEquals("0", url.queryParameter("isDefault"));

        List<VciDevice> devices = storedDevices();
        assertEquals(2, devices.size());
        assertEquals(0, devices.get(0).getIsdefault());
        assertEquals(1, devices.get(1).getIsdefault());
        assertEquals(SN, BluetoothConnector.getInstance().getConnectSn());
    }

    @Test
    public void wrongSnOrCheckCodeSendsNothing() throws Exception {
        typeAndRelate("JB012345678", "");
        typeAndRelate("JB01234567890", "");
        typeAndRelate(SN, "123");
        awaitRequests(1);
        assertEquals(0, server.getRequestCount());
        assertEquals("", store.getUserVci());
    }

    @Test
    public void restrictedTrialDeviceIsStoredWithItsRestrictionAndOffersPurchase() throws Exception {
        bindReply = device(SN, 1, 5, 0);
        typeAndRelate(SN, "");
        awaitRequests(3);

        List<DeviceRestrictTypeBean> impose = GsonUtils.fromJson(store.getVciImpose(),
                new TypeToken<List<DeviceRestrictTypeBean>>() {
                }.getType());
        assertEquals(1, impose.size());
        assertEquals(SN, impose.get(0).getVcisn());
        assertEquals(5, impose.get(0).getImposeType());
        assertEquals(0, impose.get(0).getSurplusTime());
        // the screen stays and offers the purchase instead of closing
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BuyDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void deviceTheServerRefusesIsNotStored() throws Exception {
        bindReply = "{\"result\":\"24005\"}";
        typeAndRelate(SN, "");
        awaitRequests(1);

        assertEquals(1, server.getRequestCount());
        assertEquals("", store.getUserVci());
        assertEquals("", store.getVciImpose());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WaitDialog);
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
