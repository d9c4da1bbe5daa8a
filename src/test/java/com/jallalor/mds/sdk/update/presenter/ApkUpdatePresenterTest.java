/*
 * Each test queues one canned reply on a MockWebServer, runs ApkUpdatePresenter.checkApkUpdate
 * against it with the anonymous view below, and polls until the presenter has either given a
 * verdict or asked for a new login. setUp forces the installed version to V2.3.8, so that is the
 * version the server's answer is judged against. The view works through the test instance's
 * hasUpdate, loginAgain and prefs fields. hasUpdate and loginAgain therefore stay null or false
 * until the presenter calls back, and prefs must be assigned before check runs.
 */
package com.jallalor.mds.sdk.update.presenter;

import static com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.jallalor.mds.sdk.httpbean.CheckApkUpdateBean;
import com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport;
import com.jallalor.mds.sdk.update.view.ApkUpdateView;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * App update check: ApkUpdatePresenter asks the server for the newest APK, keeps a newer one's
 * address, notes and size in the preference store and tells the view whether to update.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdatePresenterTest {
    private MockWebServer server;
    private PreferenceStore prefs;
    /**
     * Stays null until checkApkUpdateResult runs, so null tells both check and
     * expiredTokenAsksForLoginAgain that no verdict was given.
     */
    private Boolean hasUpdate;
    private boolean loginAgain;

    /**
     * Created with the test instance, before setUp runs. It reads prefs only when it is called, so
     * it sees the store that setUp assigns. JUnit builds a new instance for each test, so each
     * test also gets a new activity.
     */
    private final ApkUpdateView view = new ApkUpdateView() {
        private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        @Override
        public void checkApkUpdateResult(boolean update, CheckApkUpdateBean bean) {
            hasUpdate = update;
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
            loginAgain = true;
        }

        @Override
        public Dialog getHttpRequestProgress() {
            return null;
        }
    };

    @Before
    public void setUp() throws Exception {
        Application app = DownloadTestSupport.freshApp();
        // Sets the installed versionName that the presenter compares with the server's version:
        // V2.4.0 counts as newer and V2.3.8 as the same.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "V2.3.8";
        prefs = PreferenceStore.getInstance(app, "shared_file");
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void check(MockResponse answer) throws Exception {
        server.enqueue(answer);
        new ApkUpdatePresenter(view).checkApkUpdate(server.url("/apk").toString(), "0180251", 37, "0");
        // Either callback ends the wait, because a 402 reply reaches loginAgain and never reaches
        // checkApkUpdateResult.
        await("answer", () -> hasUpdate != null || loginAgain);
    }

    @Test
    public void newerVersionIsStoredAndOffered() throws Exception {
        check(new MockResponse().setBody("{\"resultcode\":\"0000\",\"version\":\"V2.4.0\",\"path\":\"http://files.test/app/c60.apk\","
                + "\"description\":\"fixes\",\"size\":2048}"));

        assertTrue(hasUpdate);
        // The second and third arguments of checkApkUpdate travel as the customerno and serviceno
        // query parameters.
        RecordedRequest request = server.takeRequest();
        assertEquals("0180251", request.getRequestUrl().queryParameter("customerno"));
        assertEquals("37", request.getRequestUrl().queryParameter("serviceno"));
        assertEquals("V2.4.0", prefs.getNewVersion());
        assertEquals("http://files.test/app/c60.apk", prefs.getUpdatePathUrl());
        assertEquals("fixes", prefs.getUpdateDetail());
        assertEquals(2048, prefs.getApkFileSize());
    }

    @Test
    public void sameOrOlderVersionResetsStoredUpdate() throws Exception {
        // Seeds a previously downloaded version, so the test can see it reset to "0" when the
        // server offers nothing newer.
        prefs.setDownloadedVersion("V2.4.0");
        check(new MockResponse().setBody("{\"resultcode\":\"0000\",\"version\":\"V2.3.8\",\"path\":\"http://files.test/app/c60.apk\"}"));

        assertFalse(hasUpdate);
        // The server's version is stored even when it is not newer than the installed one.
        assertEquals("V2.3.8", prefs.getNewVersion());
        assertEquals("0", prefs.getDownloadedVersion());
    }

    @Test
    public void refusedAnswerOffersNoUpdateAndKeepsStore() throws Exception {
        prefs.setNewVersion("V2.3.9");
        // Result code 0031 differs from the 0000 of the other replies, so the presenter ignores
        // its version V9.0 and the seeded V2.3.9 stays.
        check(new MockResponse().setBody("{\"resultcode\":\"0031\",\"version\":\"V9.0\"}"));

        assertFalse(hasUpdate);
        assertEquals("V2.3.9", prefs.getNewVersion());
    }

    @Test
    public void expiredTokenAsksForLoginAgain() throws Exception {
        check(new MockResponse().setResponseCode(402));

        assertTrue(loginAgain);
        // A 402 gives the view no verdict at all, not even a false one.
        assertNull(hasUpdate);
    }
}
