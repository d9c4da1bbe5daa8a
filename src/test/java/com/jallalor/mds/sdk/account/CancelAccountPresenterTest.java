/*
 * Checks account cancellation end to end: a logged-in user and session values are set up, the form
 * on ApplyForCancelAccountActivity is filled, and the button is clicked. The post then goes to a
 * MockWebServer under /v1. Each test queues the single answer the backend gives, then checks the
 * request fields, the toast, and whether the session survived. Two tests refuse before any
 * request: one by the screen's password comparison, one by the presenter's length rule.
 */
package com.jallalor.mds.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.activity.ApplyForCancelAccountActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Cancelling the account as ApplyForCancelAccountActivity does it: the screen checks the password
 * of the logged-in user, CancelAccountPresenter asks the backend, and a done cancellation logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class CancelAccountPresenterTest {

    private MockWebServer server;
    private ApplyForCancelAccountActivity activity;
    private PreferenceStore store;

    @Before
    public void setUp() throws Exception {
        // Preferences are cleared before the screen is built, so the guid and user name checked
        // later come only from this test.
        Backend.clearPreferences();
        server = new MockWebServer();
        server.start();
        // Every API call of the app now goes to the local server, under the path /v1.
        AppConfig.apiBaseUrl = server.url("/v1").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void open(String password) {
        // The password stored on this user is the one the screen compares the typed password
        // against.
        LoginUser user = new LoginUser();
        user.setUsername("driver01");
        user.setPassword(password);
        user.setTelno("13800138000");
        C90Application.getInstance().setLoginUser(user);
        activity = Robolectric.buildActivity(ApplyForCancelAccountActivity.class).setup().get();
        store = activity.getSharedFileUtils();
        // The guid is written after the screen exists, through the same store instance the
        // assertions read later.
        store.setGuid("G-1001");
        store.setLoginUserName("driver01");
    }

    private void cancel(String password) {
        ((EditText) activity.findViewById(R.id.etCheckCode)).setText("4321");
        ((EditText) activity.findViewById(R.id.etCancelReason)).setText("sold the car");
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        // The button is enabled only once all fields hold text, so a click on a disabled button
        // cannot pass silently.
        assertTrue("the filled form enables the button", activity.findViewById(R.id.btConfirm).isEnabled());
        activity.findViewById(R.id.btConfirm).performClick();
    }

    @Test
    public void cancelledAccountIsLoggedOut() throws Exception {
        open("secret01");
        // Result 10000 with unsubscribe true is the answer that leads to the logout.
        server.enqueue(Backend.json("{\"result\":\"10000\",\"unsubscribe\":true}"));

        cancel("secret01");

        RecordedRequest request = Backend.take(server);
        String fields = Backend.fields(request);
        // Cancellation is sent with the method name ims.user.logout, together with the form fields
        // and the session guid.
        assertTrue(fields, fields.contains("&method=ims.user.logout&"));
        assertTrue(fields, fields.contains("&password=secret01&"));
        assertTrue(fields, fields.contains("&checkCode=4321&"));
        assertTrue(fields, fields.contains("&reason=sold the car&"));
        assertTrue(fields, fields.contains("&guid=G-1001&"));
        // The logout happens in the posted callback, so the test waits for the login user to be
        // cleared before checking what followed.
        Backend.await("the logout", () -> C90Application.getInstance().getLoginUser() == null);
        assertEquals("注销账号成功！", ShadowToast.getTextOfLatestToast());
        // After logout the store returns empty strings, not null.
        assertEquals("", store.getGuid());
        assertEquals("", store.getLoginUserName());
    }

    @Test
    public void refusedCancellationShowsTheServersReason() throws Exception {
        open("secret01");
        // With unsubscribe false, the text in data[0].reason becomes the toast, and nothing is
        // logged out.
        server.enqueue(Backend.json("{\"result\":\"10000\",\"unsubscribe\":false,\"data\":[{\"reason\":\"VCI still bound\"}]}"));

        cancel("secret01");

        Backend.take(server);
        Backend.await("the reason toast", () -> "VCI still bound".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(C90Application.getInstance().getLoginUser());
        assertEquals("G-1001", store.getGuid());
    }

    @Test
    public void failureCodeIsToldAndTheUserStays() throws Exception {
        open("secret01");
        // Any other result code is shown as "result code: " followed by the code, for example
        // "result code: 10005".
        server.enqueue(Backend.json("{\"result\":\"10005\"}"));

        cancel("secret01");

        Backend.take(server);
        Backend.await("the failure toast", () -> "result code: 10005".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(C90Application.getInstance().getLoginUser());
    }

    @Test
    public void wrongPasswordIsRefusedOnTheScreen() throws Exception {
        open("secret01");

        cancel("secret02");

        assertEquals(activity.getString(R.string.toast_passwd_not_correct), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void passwordShorterThanSixIsRefusedByThePresenter() throws Exception {
        // "12345" matches the stored password, so it passes the screen's check. At five characters
        // it is then refused by the presenter's six-character minimum.
        open("12345");

        cancel("12345");

        assertEquals(activity.getString(R.string.toast_register_passwordNotMatch), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
        // The screen stays open after the refusal.
        assertFalse(activity.isFinishing());
    }
}
