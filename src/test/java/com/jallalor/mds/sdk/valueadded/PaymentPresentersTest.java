/*
 * Each test queues canned JSON on a MockWebServer, calls one presenter with a FakeView, and waits
 * through MainLooperWait until the presenter's main-thread callback has reached the view or shown
 * a toast. FakeView records every callback in a list or a counter. The tests can therefore check
 * both that a success arrived and that a failure left no trace. The two verify tests open the
 * VehicleAuthorManager singleton on a new temporary folder and seed one right before the request,
 * so the outcome shows in what the manager returns afterwards.
 */
package com.jallalor.mds.sdk.valueadded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.jallalor.mds.sdk.data.VehicleAuthorManager;
import com.jallalor.mds.sdk.data.vehicle.VehicleAuthorData;
import com.jallalor.mds.sdk.httpbean.GetValueAddedInfoBean;
import com.jallalor.mds.sdk.httpbean.PlaceOrderBean;
import com.jallalor.mds.sdk.okhttp.request.MainLooperWait;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Buying vehicle rights as VehicleMenuFragment / VehicleRightActivity run it: the offer
 * (ValueAddedInfoPresenter), the order (PlaceOrderPresenter) and the server's check of the payment
 * (VerifyPayPresenter), which alone stores the bought rights.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentPresentersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MockWebServer server;
    private FakeView view;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        view = new FakeView(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url() {
        return server.url("/v1").toString();
    }

    @Test
    public void offerReachesTheView() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"result\":\"10000\",\"data\":{\"buyTitle\":\"Audi\",\"orderNumber\":\"O-1\",\"price\":300}}"));
        // The last argument is sent as activityId and the method name as a query parameter. The
        // other arguments are not checked here.
        new ValueAddedInfoPresenter(view).getValueAddedInfo(url(), "guid-1", "1", "0", "0", "0", "5");
        MainLooperWait.until(() -> !view.offers.isEmpty());

        assertEquals("O-1", view.offers.get(0).getOrderNumber());
        HttpUrl sent = server.takeRequest().getRequestUrl();
        assertEquals("ims.valueAdded.getInfo", sent.queryParameter("method"));
        assertEquals("5", sent.queryParameter("activityId"));
    }

    @Test
    public void offerRefusedShowsTheCode() {
        server.enqueue(new MockResponse().setBody("{\"result\":\"24040\"}"));
        new ValueAddedInfoPresenter(view).getValueAddedInfo(url(), "guid-1", "1", "0", "0", "0", "5");
        // A refused offer only shows a toast with the code, so the wait is on the toast text
        // rather than on the view.
        MainLooperWait.until(() -> "result code: 24040".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view.offers.isEmpty());
    }

    @Test
    public void orderIsPlacedAndOnlySuccessReachesTheView() throws Exception {
        // The replies are consumed in order: this one answers the first, successful order, and the
        // next answers the refused order that the same presenter places later.
        server.enqueue(new MockResponse().setBody("{\"result\":\"10000\",\"data\":{\"payType\":1,\"aliAppPayRequest\":\"req\"}}"));
        server.enqueue(new MockResponse().setBody("{\"result\":\"24041\"}"));
        PlaceOrderPresenter presenter = new PlaceOrderPresenter(view);
        presenter.placeOrder(url(), "0180251", "guid-1", "O-1", "1", "VCI-1");
        MainLooperWait.until(() -> !view.orders.isEmpty());
        assertEquals(1, view.orders.get(0).getData().getPayType());
        String body = server.takeRequest().getBody().readUtf8();
        // The order is sent as a form body, not as a query string. Each assertion prints the body
        // when it fails.
        assertTrue(body, body.contains("method=ims.valueAdded.placeOrder"));
        assertTrue(body, body.contains("payType=1"));
        assertTrue(body, body.contains("vciNum=VCI-1"));

        // Pay type 0 this time. The queued 24041 reply must not reach onPlaceOrder.
        presenter.placeOrder(url(), "0180251", "guid-1", "O-1", "0", "VCI-1");
        MainLooperWait.until(() -> server.getRequestCount() == 2);
        // A refused order changes nothing, so there is no condition to wait for. Twenty rounds of
        // an always-true wait plus a 10 ms sleep give the second reply's callback time to run
        // before the size is checked.
        for (int i = 0; i < 20; i++) {
            MainLooperWait.until(() -> true);
            Thread.sleep(10);
        }
        assertEquals(1, view.orders.size());
    }

    @Test
    public void verifiedPaymentReplacesTheStoredRights() {
        // The path passed to open ends in a slash. The rule's temporary folder gives each test its
        // own empty folder for the manager.
        VehicleAuthorManager.getInstance().open(folder.getRoot().getPath() + "/");
        VehicleAuthorData old = new VehicleAuthorData();
        old.setVciSn("VCI-1");
        old.setVehicleAuthorNumber("OLD");
        VehicleAuthorManager.getInstance().saveAll(Arrays.asList(old));

        server.enqueue(new MockResponse().setBody(
                "{\"result\":\"10000\",\"data\":{\"vciNum\":\"VCI-1\",\"powers\":[\"A01\",\"B02\"]}}"));
        new VerifyPayPresenter(view).verifyPayResult(url(), "guid-1", "O-1");
        // Counting onVerifyFinished lets the wait end as soon as the presenter has handled the
        // reply.
        MainLooperWait.until(() -> view.verified == 1);

        // The list holds exactly the two new powers, so the seeded OLD entry for VCI-1 was
        // replaced, not added to.
        assertEquals(Arrays.asList("A01", "B02"), VehicleAuthorManager.getInstance().queryAuthorNumbers("VCI-1"));
    }

    @Test
    public void unpaidOrderKeepsTheStoredRights() {
        VehicleAuthorManager.getInstance().open(folder.getRoot().getPath() + "/");
        VehicleAuthorData old = new VehicleAuthorData();
        old.setVciSn("VCI-2");
        old.setVehicleAuthorNumber("OLD");
        VehicleAuthorManager.getInstance().saveAll(Arrays.asList(old));

        server.enqueue(new MockResponse().setBody("{\"result\":\"24042\"}"));
        new VerifyPayPresenter(view).verifyPayResult(url(), "guid-1", "O-2");
        // onVerifyFinished is called for a refused payment too, so the same wait works for both
        // verify tests.
        MainLooperWait.until(() -> view.verified == 1);

        assertEquals("result code: 24042", ShadowToast.getTextOfLatestToast());
        // Only a successful verification writes rights, so the seeded OLD entry survives the
        // refusal.
        assertEquals(Arrays.asList("OLD"), VehicleAuthorManager.getInstance().queryAuthorNumbers("VCI-2"));
    }

    /**
     * One fake stands in for all three view interfaces. getSharedFileUtils hands out the
     * shared_file store of its activity. loginAgain does nothing, since no test here sends an
     * expired-token reply.
     */
    static class FakeView implements ValueAddedInfoView, PlaceOrderView, VerifyPayView {
        final Activity activity;
        final List<GetValueAddedInfoBean.DataBean> offers = new ArrayList<>();
        final List<PlaceOrderBean> orders = new ArrayList<>();
        /**
         * Counts onVerifyFinished calls; both verify tests wait for exactly one.
         */
        int verified;

        FakeView(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public PreferenceStore getSharedFileUtils() {
            return PreferenceStore.getInstance(activity, "shared_file");
        }

        @Override
        public void loginAgain() {
        }

        @Override
        public Dialog getHttpRequestProgress() {
            return null;
        }

        @Override
        public void showValueAddedInfo(GetValueAddedInfoBean.DataBean dataBean) {
            offers.add(dataBean);
        }

        @Override
        public void onPlaceOrder(PlaceOrderBean bean) {
            orders.add(bean);
        }

        @Override
        public void onVerifyFinished() {
            verified++;
        }
    }
}
