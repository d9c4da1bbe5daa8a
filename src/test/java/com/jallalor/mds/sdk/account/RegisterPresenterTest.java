/*
 * Tests resetting a forgotten password on AuthUserActivity, which is started with a username
 * extra. getCheckCode clicks the send button, queues the answer checkcode 4321 and asserts that
 * the request named the user and no phone. The screen keeps that code and compares the typed one
 * against it before RegisterPresenter posts. Every confirm test therefore runs getCheckCode first,
 * which is why one request is counted after refusals made on the screen itself. tearDown takes the
 * screen down through its lifecycle before the server stops.
 */
package com.jallalor.mds.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jallalor.mds.activity.AuthUserActivity;
import com.jallalor.mds.activity.LoginActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A forgotten password set anew as AuthUserActivity does it: IdentifyCodePresenter asks a check
 * code for the user name, the screen compares it, and RegisterPresenter posts the new password.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterPresenterTest {

    private MockWebServer server;
    /**
     * The controller is kept, not only the activity, so tearDown can drive pause, stop and
     * destroy.
     */
    private ActivityController<AuthUserActivity> screen;
    private AuthUserActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.clearPreferences();
        server = new MockWebServer();
        server.start();
        AppConfig.imsClientUrl = server.url("/ims_new/ClientServlet").toString();
        // The user name reaches the screen only through this extra, and the send request must
        // carry it.
        Intent intent = new Intent().putExtra("username", "driver01");
        screen = Robolectric.buildActivity(AuthUserActivity.class, intent).setup();
        activity = screen.get();
    }

    @After
    public void tearDown() throws Exception {
        // The send button's countdown runs on for a minute: the screen is closed (its window gone), so no
        // later tick lays it out in another test.
        screen.pause().stop().destroy();
        server.shutdown();
    }

    /** Asks the check code for the user name on screen; the server answers checkcode 4321. */
    private void getCheckCode() throws Exception {
        server.enqueue(Backend.json("{\"resultcode\":\"0000\",\"checkcode\":\"4321\"}"));
        activity.findViewById(R.id.btGetCheckCode).performClick();
        RecordedRequest request = Backend.take(server);
        String fields = Backend.fields(request);
        assertTrue(fields, fields.contains("&username=driver01&"));
        assertTrue(fields, fields.contains("&serviceno=" + AppConfig.sendCodeToUserServiceNo + "&"));
        // The code is asked for by user name alone; a telno field would mean the phone path was
        // taken.
        assertFalse(fields, fields.contains("&telno="));
        // Lets the answer be handled before the test goes on, so the screen already holds 4321
        // when confirm compares against it.
        Backend.settle(300);
    }

    /**
     * Fills the code, the new password and its repeat, then clicks confirm, which compares the
     * code and the passwords before any reset request.
     */
    private void confirm(String code, String password, String again) {
        ((EditText) activity.findViewById(R.id.etCheckCode)).setText(code);
        ((EditText) activity.findViewById(R.id.etNewPwd)).setText(password);
        ((EditText) activity.findViewById(R.id.etComfirmPwd)).setText(again);
        activity.findViewById(R.id.btConfirm).performClick();
    }

    @Test
    public void newPasswordIsPostedWithTheRightCheckCode() throws Exception {
        getCheckCode();
        server.enqueue(Backend.json("{\"resultcode\":\"0000\"}"));

        confirm("4321", "newpw123", "newpw123");

        RecordedRequest request = Backend.take(server);
        // The reset is posted, like registration.
        assertEquals("POST", request.getMethod());
        String fields = Backend.fields(request);
        assertTrue(fields, fields.contains("&username=driver01&"));
        // The new password is sent under the field name newpsw.
        assertTrue(fields, fields.contains("&newpsw=newpw123&"));
        assertTrue(fields, fields.contains("&serviceno=" + AppConfig.resetPasswordServiceNo + "&"));
        Backend.await("the way back to the login", () -> activity.isFinishing());
        assertEquals(activity.getString(R.string.RESPONSE_SET_PWS_SUCCESS), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedResetIsToldAndTheScreenStays() throws Exception {
        getCheckCode();
        // A refusal code; the toast awaited below is the text the code shows for 0005.
        server.enqueue(Backend.json("{\"resultcode\":\"0005\"}"));

        confirm("4321", "newpw123", "newpw123");

        Backend.take(server);
        Backend.await("the failure toast", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongCodeOrUnequalPasswordsAreRefusedBeforeTheReset() throws Exception {
        getCheckCode();

        // Three refusals in turn: a code other than 4321, two passwords that differ, then a
        // matching pair only five characters long.
        confirm("9999", "newpw123", "newpw123");
        assertEquals(activity.getString(R.string.toast_regeist_phonecode), ShadowToast.getTextOfLatestToast());

        confirm("4321", "newpw123", "newpw124");
        assertEquals(activity.getString(R.string.toast_newpwd_confirmpwd_different), ShadowToast.getTextOfLatestToast());

        confirm("4321", "new12", "new12");
        assertEquals(activity.getString(R.string.hint_register_password), ShadowToast.getTextOfLatestToast());

        // Only getCheckCode's request reached the server, so none of the three refusals sent a
        // reset.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void shortUserNameGetsNoCheckCode() throws Exception {
        ((EditText) activity.findViewById(R.id.etUserName)).setText("drv01");
        activity.findViewById(R.id.btGetCheckCode).performClick();

        assertEquals(activity.getString(R.string.hint_register_username), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }
}
