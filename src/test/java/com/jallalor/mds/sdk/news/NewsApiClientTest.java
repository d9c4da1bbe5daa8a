/*
 * Tests point the static AppConfig.grabApiUrl at a MockWebServer and call
 * NewsApiClient.getLobbyList, which reports through a recording callback. Answers arrive on the
 * main thread, so each test waits with MainLooperWait until the callback has been called. The
 * tests check that a successful answer becomes a parsed list, that each failure type becomes its
 * own news error text, and that no request is sent without a network.
 */
package com.jallalor.mds.sdk.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.httpbean.CheckApkUpdateBean;
import com.jallalor.mds.sdk.okhttp.request.MainLooperWait;
import com.jallalor.mds.sdk.qd.bean.QdNewsListBean;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The order lobby list of the news page (QdNewsFragment -> NewsApiClient.getLobbyList). */
@RunWith(RobolectricTestRunner.class)
public class NewsApiClientTest {

    private MockWebServer server;
    private String grabApiUrl;
    private Activity activity;
    private FakeCallback callback;
    private NewsApiClient client;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The static URL is saved here and restored in tearDown, so later tests keep the
        // configured address.
        grabApiUrl = AppConfig.grabApiUrl;
        AppConfig.grabApiUrl = server.url("/grab/v1").toString();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        callback = new FakeCallback();
        client = new NewsApiClient(activity, callback);
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.grabApiUrl = grabApiUrl;
        server.shutdown();
    }

    @Test
    public void lobbyListIsLoaded() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":\"10000\",\"data\":{\"total\":2,\"list\":["
                + "{\"orderNumber\":\"A1\",\"city\":\"Wuhan\"},{\"orderNumber\":\"A2\",\"city\":\"Wuhan\"}]}}"));
        // The arguments are a guid, the page and the city. The request carries page and city as
        // query parameters with a page size of 10.
        client.getLobbyList("guid-1", "1", "Wuhan");
        MainLooperWait.until(() -> !callback.lists.isEmpty());

        QdNewsListBean bean = callback.lists.get(0);
        assertEquals(2, bean.getData().getTotal());
        assertEquals("A2", bean.getData().getList().get(1).getOrderNumber());
        HttpUrl sent = server.takeRequest().getRequestUrl();
        assertEquals("ims.bid.bidding.grab.lobby.list", sent.queryParameter("method"));
        assertEquals("Wuhan", sent.queryParameter("city"));
        assertEquals("1", sent.queryParameter("page"));
        assertEquals("10", sent.queryParameter("pageSize"));
    }

    @Test
    public void resultCodesBecomeNewsErrors() {
        // Answers are served in queue order: 24001 and 24002 map to fixed string resources,
        // another code passes on its message, and HTTP 500 gives the server-failed text.
        server.enqueue(new MockResponse().setBody("{\"result\":\"24001\"}"));
        server.enqueue(new MockResponse().setBody("{\"result\":\"24002\"}"));
        server.enqueue(new MockResponse().setBody("{\"result\":\"29999\",\"message\":\"busy\"}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        // Each request waits for its own error before the next is sent, so the nth error belongs
        // to the nth queued answer.
        for (int i = 1; i <= 4; i++) {
            client.getLobbyList("guid-1", "1", "Wuhan");
            // A final copy of i, which the lambda needs.
            final int n = i;
            MainLooperWait.until(() -> callback.newsErrors.size() == n);
        }
        assertEquals(activity.getString(R.string.not_news), callback.newsErrors.get(0));
        assertEquals(activity.getString(R.string.login_out), callback.newsErrors.get(1));
        assertEquals("busy", callback.newsErrors.get(2));
        assertEquals(activity.getString(R.string.RESPONSE_SERVER_FAILED), callback.newsErrors.get(3));
        // No failing answer reaches onNewsListLoaded.
        assertTrue(callback.lists.isEmpty());
    }

    @Test
    public void withoutNetworkNothingIsRequested() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the client reports it at once: onNoNetwork is counted without
        // waiting, and the server sees no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        client.getLobbyList("guid-1", "1", "Wuhan");
        assertEquals(1, callback.noNetwork);
        assertEquals(0, server.getRequestCount());
    }

    /**
     * Records each call so tests can check which path the client took and how often.
     */
    static class FakeCallback implements NewsCallback {
        final List<QdNewsListBean> lists = new ArrayList<>();
        final List<String> newsErrors = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        int noNetwork;

        @Override
        public void onNewsListLoaded(QdNewsListBean newsList) {
            lists.add(newsList);
        }

        @Override
        public void onDiagnosticIdReceived(String diagnosticId) {
        }

        @Override
        public void onUpdateAvailable(CheckApkUpdateBean updateInfo) {
        }

        @Override
        public void showError(String message) {
            errors.add(message);
        }

        @Override
        public void showNewsError(String message) {
            newsErrors.add(message);
        }

        @Override
        public void onNoNetwork() {
            noNetwork++;
        }
    }
}
