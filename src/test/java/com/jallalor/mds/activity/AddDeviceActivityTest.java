/*
 * Drives the WeChat pay path of AddDeviceActivity against a MockWebServer that stands in for both
 * the API and IMS hosts. setUp points AppConfig's static URLs at the server and tearDown restores
 * them. The dispatcher records the body of every place-order call and answers it with a WeChat pay
 * request. The test then checks the single order's fields and that no verify call follows.
 */
package com.jallalor.mds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.httpbean.BindDeviceBean;
import com.jallalor.mds.sdk.httpbean.GetValueAddedInfoBean;
import com.jallalor.mds.sdk.okhttp.request.MainLooperWait;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import okhttp3.mockwebserver.Dispatcher;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * WeChat pay from the device screen: the offer opens the pay popup, the WeChat button places the
 * order, and the answer goes to the WeChat SDK stand-in, which has no WeChat, so the user is told
 * and the order stays unpaid (nothing is verified).
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {

    private MockWebServer server;
    private String apiBaseUrl;
    private String imsClientNewUrl;
    /**
     * Filled on the server's thread and read on the test thread, hence a copy-on-write list.
     */
    private final List<String> orders = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The body is read from a clone because reading a buffer consumes it, so the read
                // below still finds the bytes.
                if (request.getBody().clone().readUtf8().contains("method=ims.valueAdded.placeOrder")) {
                    orders.add(request.getBody().readUtf8());
                    return new MockResponse().setBody("{\"result\":\"10000\",\"data\":{\"payType\":0,"
                            + "\"wechatAppPayRequest\":{\"appid\":\"a\",\"prepayid\":\"p\"}}}");
                }
                // Any other IMS call fails with resultcode 9999; every other path answers result
                // 0.
                if (request.getPath().startsWith("/ims")) {
                    return new MockResponse().setBody("{\"resultcode\":\"9999\"}");
                }
                return new MockResponse().setBody("{\"result\":\"0\"}");
            }
        });
        server.start();
        // Saved so tearDown can put the static URLs back; otherwise they would point later tests
        // in the same process at a stopped server.
        apiBaseUrl = AppConfig.apiBaseUrl;
        imsClientNewUrl = AppConfig.imsClientNewUrl;
        AppConfig.apiBaseUrl = server.url("/v1").toString();
        AppConfig.imsClientNewUrl = server.url("/ims").toString();
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication(), "shared_file").setGuid("guid-1");
    }

    @After
    public void tearDown() throws Exception {
        // Restored before shutdown, in the reverse order of setUp.
        AppConfig.apiBaseUrl = apiBaseUrl;
        AppConfig.imsClientNewUrl = imsClientNewUrl;
        server.shutdown();
    }

    @Test
    public void weChatOrderWithoutWeChatStaysUnpaid() throws Exception {
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        // the bind answer that comes before an offer names the adapter the order is for
        activity.bindDevice(new Gson().fromJson("{\"result\":\"10000\",\"data\":{\"vcisn\":\"SN1\",\"isDefault\":0}}",
                BindDeviceBean.class));
        activity.showValueAddedInfo(new Gson().fromJson(
                "{\"buyTitle\":\"formal\",\"orderNumber\":\"ord-7\",\"price\":100}", GetValueAddedInfoBean.DataBean.class));
        // The pay popup is the latest popup the application shadow recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();

        popup.getContentView().findViewById(R.id.btWxPay).performClick();
        MainLooperWait.until(() -> "未安装微信，无法支付".equals(ShadowToast.getTextOfLatestToast()));

        // Exactly one order, whose form body carries the offer's order number, payType 0 for
        // WeChat, and the serial from the bind answer.
        assertEquals(1, orders.size());
        assertTrue(orders.get(0).contains("orderNumber=ord-7"));
        assertTrue(orders.get(0).contains("payType=0"));
        assertTrue(orders.get(0).contains("vciNum=SN1"));
        // WeChat would answer at <app id>.wxapi.WXPayEntryActivity, which the app declares
        String appId = activity.getPackageName();
        // resolveActivity answers null unless the manifest declares that class under the app's
        // package.
        assertNotNull(activity.getPackageManager().resolveActivity(
                new Intent().setClassName(appId, appId + ".wxapi.WXPayEntryActivity"), 0));
        // no payment answer comes, so nothing asks the server to verify the order
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every recorded request, waiting up to 100 ms for each, and fails on any that
        // names verifyPay in its path or body; takeRequest answers null once nothing arrives in
        // time, which ends the loop.
        for (RecordedRequest r; (r = server.takeRequest(100, TimeUnit.MILLISECONDS)) != null; ) {
            assertFalse(r.getPath().contains("verifyPay") || r.getBody().readUtf8().contains("verifyPay"));
        }
    }
}
