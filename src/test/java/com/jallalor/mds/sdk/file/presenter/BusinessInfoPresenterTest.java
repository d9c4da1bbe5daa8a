/*
 * Runs BusinessInfoPresenter against a MockWebServer, queuing one reply per call and then waiting
 * on the main looper until FakeView records the outcome. Result code "10000" sends the parsed bean
 * to onResult. Session codes, other codes, HTTP errors and unreadable bodies each take the path
 * the test names. The guid that setUp stores in the preferences must appear in each request.
 */
package com.jallalor.mds.sdk.file.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.jallalor.mds.sdk.certification.BaseCallback2;
import com.jallalor.mds.sdk.okhttp.request.MainLooperWait;
import com.jallalor.mds.sdk.storeinfomation.bean.GetBusinessInfoBean;
import com.jallalor.mds.sdk.technicianinformation.bean.GetTechnicianInfoBean;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Shop and technician profile loading (BusinessInfoPresenter) against a local server. */
@RunWith(RobolectricTestRunner.class)
public class BusinessInfoPresenterTest {

    private MockWebServer server;
    private FakeView view;
    private BusinessInfoPresenter presenter;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // FakeView needs an Activity both to return from getActivity and to open the "shared_file"
        // preferences.
        view = new FakeView(Robolectric.buildActivity(Activity.class).setup().get());
        // The presenter reads the guid from these preferences through getSharedFileUtils, and the
        // shop test expects it in the POST body.
        view.prefs.setGuid("guid-1");
        presenter = new BusinessInfoPresenter(view);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url() {
        // Every request goes to the same path, so replies are matched to calls only by queue
        // order.
        return server.url("/v1").toString();
    }

    @Test
    public void shopInfoReachesTheView() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"result\":\"10000\",\"businessInfo\":{\"company\":\"Garage A\",\"tel\":\"123\"}}"));
        presenter.getBusinessInfo(url());
        // Waits until the callback has added a result, then reads it.
        MainLooperWait.until(() -> !view.results.isEmpty());

        GetBusinessInfoBean bean = (GetBusinessInfoBean) view.results.get(0);
        assertEquals("Garage A", bean.getBusinessInfo().getCompany());
        // takeRequest returns the request the server received, the only one in this test.
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        String body = request.getBody().readUtf8();
        // Parameters are form-encoded in the POST body, so plain substrings are enough to identify
        // them.
        assertTrue(body, body.contains("method=ims.bid.business.getBusinessInfo"));
        assertTrue(body, body.contains("guid=guid-1"));
    }

    @Test
    public void technicianInfoReachesTheView() {
        server.enqueue(new MockResponse().setBody(
                "{\"result\":\"10000\",\"technicianInfo\":{\"userName\":\"tech1\",\"age\":\"1985-01-01\"}}"));
        presenter.getTechnicianInfo(url());
        MainLooperWait.until(() -> !view.results.isEmpty());

        // The technician reply is parsed into GetTechnicianInfoBean under technicianInfo.
        assertEquals("tech1", ((GetTechnicianInfoBean) view.results.get(0)).getTechnicianInfo().getUserName());
    }

    @Test
    public void sessionGoneForcesNewLogin() {
        // "24002" in the body and HTTP 401 both end in loginAgain.
        server.enqueue(new MockResponse().setBody("{\"result\":\"24002\"}"));
        presenter.getBusinessInfo(url());
        // loginAgain keeps counting across both calls, so the second wait looks for 2.
        MainLooperWait.until(() -> view.loginAgain == 1);

        // HTTP 401 with no body ends in loginAgain just as the body code does.
        server.enqueue(new MockResponse().setResponseCode(401));
        presenter.getTechnicianInfo(url());
        MainLooperWait.until(() -> view.loginAgain == 2);
        // Neither session failure delivers a result.
        assertTrue(view.results.isEmpty());
    }

    @Test
    public void noShopYetGivesEmptyResultButTechnicianShowsTheMessage() {
        server.enqueue(new MockResponse().setBody("{\"result\":\"24003\"}"));
        presenter.getBusinessInfo(url());
        MainLooperWait.until(() -> !view.results.isEmpty());
        // For the shop, "24003" still delivers a result, an empty string rather than null.
        assertEquals("", view.results.get(0));

        server.enqueue(new MockResponse().setBody("{\"result\":\"24003\"}"));
        presenter.getTechnicianInfo(url());
        MainLooperWait.until(() -> "没有相关信息".equals(ShadowToast.getTextOfLatestToast()));
        // For the technician, the same code only shows the toast; the single result is still the
        // one from the shop call.
        assertEquals(1, view.results.size());
    }

    @Test
    public void serverErrorEndsInRequestFail() {
        // HTTP 500 counts as a request failure, not as a lost session.
        server.enqueue(new MockResponse().setResponseCode(500));
        presenter.getBusinessInfo(url());
        MainLooperWait.until(() -> view.requestFail == 1);
        assertTrue(view.results.isEmpty());
        assertEquals(0, view.loginAgain);
    }

    @Test
    public void unreadableAnswerEndsInRequestFail() {
        server.enqueue(new MockResponse().setBody("<html>gateway</html>"));
        presenter.getTechnicianInfo(url());
        MainLooperWait.until(() -> view.requestFail == 1);
        // An unreadable reply fails without showing any toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Records every callback: results in order, and counters for the two outcomes that carry no
     * data.
     */
    static class FakeView implements BaseCallback2 {
        final Activity activity;
        final PreferenceStore prefs;
        final List<Object> results = new ArrayList<>();
        int loginAgain;
        int requestFail;

        FakeView(Activity activity) {
            this.activity = activity;
            this.prefs = PreferenceStore.getInstance(activity, "shared_file");
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public PreferenceStore getSharedFileUtils() {
            return prefs;
        }

        @Override
        public void loginAgain() {
            loginAgain++;
        }

        @Override
        public Dialog getHttpRequestProgress() {
            // Returns no progress dialog for the presenter.
            return null;
        }

        @Override
        public void onRequestFail() {
            requestFail++;
        }

        @Override
        public void onResult(Object ret) {
            results.add(ret);
        }
    }
}
