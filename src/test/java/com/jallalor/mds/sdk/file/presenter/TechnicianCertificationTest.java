/*
 * Checks both certification presenters against a MockWebServer through one FakeView that
 * implements both callbacks. CertifiedInfoPresenter reports the state through
 * onCertificationUpdated, and IdCardSubmitPresenter reports a successful submit through
 * onCertificationLoaded. Parameters travel in the query string of the request URL, the guid coming
 * from the preferences set in setUp, and replies are served from the queue in call order.
 */
package com.jallalor.mds.sdk.file.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.jallalor.mds.sdk.certification.CertificationCallback;
import com.jallalor.mds.sdk.certification.CertificationListener;
import com.jallalor.mds.sdk.okhttp.request.MainLooperWait;
import com.jallalor.mds.sdk.technicianinformation.bean.TechnicianCertificationBean;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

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
 * Technician certification as TechAuthActivity runs it: CertifiedInfoPresenter loads the state,
 * IdCardSubmitPresenter submits the two ID card photos.
 */
@RunWith(RobolectricTestRunner.class)
public class TechnicianCertificationTest {

    private MockWebServer server;
    private FakeView view;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        view = new FakeView(Robolectric.buildActivity(Activity.class).setup().get());
        // Both presenters read this guid through getSharedFileUtils; the first test expects it as
        // a query parameter.
        view.prefs.setGuid("guid-1");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url() {
        return server.url("/v1").toString();
    }

    @Test
    public void certificationStateReachesTheView() throws Exception {
        // state arrives as the integer 2; idCardFront is not checked.
        server.enqueue(new MockResponse().setBody("{\"result\":\"10000\",\"data\":{\"state\":2,\"idCardFront\":\"f.png\"}}"));
        new CertifiedInfoPresenter(view).getCertifiedInfo(url());
        MainLooperWait.until(() -> !view.updated.isEmpty());

        assertEquals(2, view.updated.get(0).getData().getState());
        // Parameters are read from the query string of the request URL, not from a body.
        HttpUrl sent = server.takeRequest().getRequestUrl();
        assertEquals("ims.bid.certified.getTechnicianCertifiedInfo", sent.queryParameter("method"));
        assertEquals("guid-1", sent.queryParameter("guid"));
    }

    @Test
    public void certificationCodesDecideWhatTheViewGets() {
        // "24024" counts as a certification, any other code gives null, "24002" a new login.
        server.enqueue(new MockResponse().setBody("{\"result\":\"24024\",\"data\":{\"state\":1}}"));
        server.enqueue(new MockResponse().setBody("{\"result\":\"24010\"}"));
        server.enqueue(new MockResponse().setBody("{\"result\":\"24002\"}"));
        CertifiedInfoPresenter presenter = new CertifiedInfoPresenter(view);
        presenter.getCertifiedInfo(url());
        // Each call waits for its own outcome before the next call starts, so the three calls take
        // the three queued replies in order.
        MainLooperWait.until(() -> view.updated.size() == 1);
        presenter.getCertifiedInfo(url());
        MainLooperWait.until(() -> view.updated.size() == 2);
        presenter.getCertifiedInfo(url());
        // "24002" ends in loginAgain.
        MainLooperWait.until(() -> view.loginAgain == 1);

        // A "24024" reply is delivered parsed, the same way a success is.
        assertEquals(1, view.updated.get(0).getData().getState());
        // "24010" still calls onCertificationUpdated, but with null.
        assertNull(view.updated.get(1));
    }

    @Test
    public void idCardPhotosAreSubmitted() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":\"10000\",\"data\":{\"state\":1}}"));
        new IdCardSubmitPresenter(view).submitIdCard(url(), "front.png", "back.png");
        MainLooperWait.until(() -> !view.loaded.isEmpty());

        HttpUrl sent = server.takeRequest().getRequestUrl();
        assertEquals("ims.bid.certified.technicianCertified", sent.queryParameter("method"));
        assertEquals("front.png", sent.queryParameter("idCardFront"));
        // The front and back photos go out as idCardFront and idCardReverse.
        assertEquals("back.png", sent.queryParameter("idCardReverse"));
    }

    @Test
    public void submitWithoutBothPhotosIsRefusedBeforeAnyRequest() {
        IdCardSubmitPresenter presenter = new IdCardSubmitPresenter(view);
        // A missing front photo is refused with a toast before anything is sent; an empty string
        // counts as missing.
        presenter.submitIdCard(url(), "", "back.png");
        assertEquals("请上传手持身份证正面照", ShadowToast.getTextOfLatestToast());
        // A null back photo is refused the same way, with its own message.
        presenter.submitIdCard(url(), "front.png", null);
        assertEquals("请上传手持身份证反面照", ShadowToast.getTextOfLatestToast());
        // Neither refused call reached the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void refusedSubmitShowsTheCode() {
        server.enqueue(new MockResponse().setBody("{\"result\":\"24030\"}"));
        new IdCardSubmitPresenter(view).submitIdCard(url(), "front.png", "back.png");
        // Any other code is shown in a toast that includes the code.
        MainLooperWait.until(() -> "result code: 24030".equals(ShadowToast.getTextOfLatestToast()));
        // A refused submit never calls onCertificationLoaded.
        assertTrue(view.loaded.isEmpty());
    }

    static class FakeView implements CertificationCallback, CertificationListener {
        final Activity activity;
        final PreferenceStore prefs;
        /**
         * updated collects the states that were loaded, and loaded collects the successful
         * submits.
         */
        final List<TechnicianCertificationBean> updated = new ArrayList<>();
        final List<TechnicianCertificationBean> loaded = new ArrayList<>();
        int loginAgain;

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
            return null;
        }

        @Override
        public void onCertificationUpdated(TechnicianCertificationBean ret) {
            updated.add(ret);
        }

        @Override
        public void onCertificationLoaded(TechnicianCertificationBean ret) {
            loaded.add(ret);
        }
    }
}
