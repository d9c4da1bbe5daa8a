/*
 * Each test points AppConfig's static URLs at a local MockWebServer, calls one
 * TechnicanInfoPresenter request, waits on the main looper until FakeView records an outcome, and
 * checks both the view's counters and the request sent. Brand lists answer with a result field,
 * 10000 meaning success. Profile saves answer with resultcode 0000. tearDown restores the URLs.
 */
package com.jallalor.mds.sdk.technicalbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.okhttp.request.MainLooperWait;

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

/**
 * Technician and shop profile requests of TechnicanInfoPresenter (EditTechActivity,
 * EditStoreActivity, BrandKindActivity) against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class TechnicanInfoPresenterTest {

    private MockWebServer server;
    private FakeView view;
    private TechnicanInfoPresenter presenter;
    private String bidServiceUrl;
    private String apiBaseUrl;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The original static values are kept so tearDown can restore them for other tests.
        bidServiceUrl = AppConfig.bidServiceUrl;
        apiBaseUrl = AppConfig.apiBaseUrl;
        AppConfig.bidServiceUrl = server.url("/bid/Service").toString();
        AppConfig.apiBaseUrl = server.url("/v1").toString();
        view = new FakeView();
        // The presenter gets a real Robolectric activity, which the toast check below relies on.
        presenter = new TechnicanInfoPresenter(Robolectric.buildActivity(Activity.class).setup().get(), view);
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.bidServiceUrl = bidServiceUrl;
        AppConfig.apiBaseUrl = apiBaseUrl;
        server.shutdown();
    }

    @Test
    public void brandListReachesTheView() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":\"10000\",\"data\":[{\"name\":\"Audi\"},{\"name\":\"BMW\"}]}"));
        presenter.getBrandList("guid-1");
        // Waits on the main looper until onSuccess has run.
        MainLooperWait.until(() -> !view.successes.isEmpty());

        BrandInfoListBean bean = (BrandInfoListBean) view.successes.get(0);
        assertEquals(2, bean.getData().size());
        // Loading is shown exactly once and hidden exactly once for the request.
        assertEquals(1, view.shown);
        assertEquals(1, view.hidden);
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("ims.vehicle.brand.get", request.getRequestUrl().queryParameter("method"));
        assertEquals("guid-1", request.getRequestUrl().queryParameter("guid"));
    }

    @Test
    public void brandListRefusedShowsTheCodeAndHidesLoading() {
        // Any result other than 10000 counts as refused: nothing reaches onSuccess, loading is
        // still hidden, and the code appears in a toast.
        server.enqueue(new MockResponse().setBody("{\"result\":\"24005\"}"));
        presenter.getBrandList("guid-1");
        MainLooperWait.until(() -> view.hidden == 1);

        assertTrue(view.successes.isEmpty());
        assertEquals("result code: 24005", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void technicianProfileIsSavedWithItsFields() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"resultcode\":\"0000\"}"));
        presenter.TecherInfo_put_presenter("guid-1", "tech1", "Nick", "1", "30", "P", "C", "R",
                "555", "a@b.c", "hi", "2", "Audi", "engine", "5", "electrics");
        MainLooperWait.until(() -> !view.successes.isEmpty());

        // For a profile save, onSuccess receives the raw response body unchanged, not a parsed
        // bean as with the brand list.
        assertEquals("{\"resultcode\":\"0000\"}", view.successes.get(0));
        // The fields are checked in the request body, together with the service number taken from
        // AppConfig.
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("serviceno=" + AppConfig.techerInfoServiceNo));
        assertTrue(body, body.contains("nickname=Nick"));
        assertTrue(body, body.contains("username=tech1"));
    }

    @Test
    public void storeSaveFailureReportsServerFailedAndHidesLoading() {
        // An HTTP 500 leads to onError with the RESPONSE_SERVER_FAILED string id, and loading is
        // still hidden.
        server.enqueue(new MockResponse().setResponseCode(500));
        presenter.StoreInfo_put_presenter("guid-1", "tech1", "abbr", "8-18", "Li", "P", "C", "R", "555",
                "street", "addr", "1", "Audi", "Garage", "2", "1", "scope");
        MainLooperWait.until(() -> !view.errors.isEmpty());

        assertEquals(Integer.valueOf(R.string.RESPONSE_SERVER_FAILED), view.errors.get(0));
        assertEquals(1, view.shown);
        assertEquals(1, view.hidden);
        assertTrue(view.successes.isEmpty());
    }

    /**
     * Counts loading calls and keeps every success object in order. onError keeps only the message
     * resource id and drops the code.
     */
    static class FakeView implements IMvpView {
        final List<Object> successes = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();
        int shown;
        int hidden;

        @Override
        public void showLoading() {
            shown++;
        }

        @Override
        public void hideLoading() {
            hidden++;
        }

        @Override
        public void onSuccess(Object result) {
            successes.add(result);
        }

        @Override
        public void onError(String code, int errmsg) {
            errors.add(errmsg);
        }
    }
}
