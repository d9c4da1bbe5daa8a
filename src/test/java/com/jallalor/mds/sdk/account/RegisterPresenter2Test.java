/*
 * Exercises registration through RegisterPhoneActivity with a MockWebServer behind the client URL.
 * The register helper fills every field and ticks the agreement, then clicks register. On a 0000
 * answer the screen shows a toast, finishes and opens LoginActivity with the new name and password
 * as extras. On a failure code it stays open and starts nothing, and invalid input is refused
 * before any request.
 */
package com.jallalor.mds.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jallalor.mds.activity.LoginActivity;
import com.jallalor.mds.activity.register.RegisterPhoneActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;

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
 * Registering as RegisterPhoneActivity does it: the form, RegisterPresenter2's checks, the post to
 * the backend, and the way back to the login with the new account.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterPresenter2Test {

    private MockWebServer server;
    private RegisterPhoneActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.clearPreferences();
        server = new MockWebServer();
        server.start();
        AppConfig.imsClientUrl = server.url("/ims_new/ClientServlet").toString();
        activity = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Before clicking, it asserts that the button is enabled, so each case below is judged by the
     * checks behind the button and not by a form the button never accepted.
     */
    private void register(String phone, String code, String username, String password) {
        ((EditText) activity.findViewById(R.id.etPhoneNum)).setText(phone);
        ((EditText) activity.findViewById(R.id.etCheckCode)).setText(code);
        ((EditText) activity.findViewById(R.id.etUserName)).setText(username);
        ((CheckBox) activity.findViewById(R.id.tvAgreementHint)).setChecked(true);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        assertTrue("a filled form with the agreement ticked enables register",
                activity.findViewById(R.id.btRegisterLogin).isEnabled());
        activity.findViewById(R.id.btRegisterLogin).performClick();
    }

    @Test
    public void newAccountIsPostedAndTheLoginOpensWithIt() throws Exception {
        server.enqueue(Backend.json("{\"resultcode\":\"0000\"}"));

        register("13800138000", "4321", "driver05", "secret05");

        RecordedRequest request = Backend.take(server);
        // Registration is posted, unlike the GET used for the profile change.
        assertEquals("POST", request.getMethod());
        String fields = Backend.fields(request);
        assertTrue(fields, fields.contains("&telno=13800138000&"));
        assertTrue(fields, fields.contains("&code=4321&"));
        assertTrue(fields, fields.contains("&username=driver05&"));
        assertTrue(fields, fields.contains("&password=secret05&"));
        assertTrue(fields, fields.contains("&serviceno=" + AppConfig.registerServiceNo + "&"));
        Backend.await("the way back to the login", () -> activity.isFinishing());
        // Success is told with the title_relate_info string before the screen goes back to the
        // login.
        assertEquals(activity.getString(R.string.title_relate_info), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The extras are keyed Username and Password and carry exactly what was typed, so the
        // login screen receives the new account.
        assertEquals("driver05", next.getStringExtra("Username"));
        assertEquals("secret05", next.getStringExtra("Password"));
    }

    @Test
    public void refusedRegistrationIsToldAndTheFormStays() throws Exception {
        // A refusal code; the toast awaited below is the text the code shows for 0007.
        server.enqueue(Backend.json("{\"resultcode\":\"0007\"}"));

        register("13800138000", "4321", "driver05", "secret05");

        Backend.take(server);
        Backend.await("the failure toast", () -> "用户已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void formChecksRefuseBeforeAnyRequest() throws Exception {
        // Each call breaks one field of an otherwise valid form, so each toast names one check: a
        // seven-digit phone, a three-digit code, a five-character name, a name ending in a point,
        // then a five-character password.
        register("1380013", "4321", "driver05", "secret05");
        assertEquals(activity.getString(R.string.input_phone_num_is_unvalid), ShadowToast.getTextOfLatestToast());

        register("13800138000", "432", "driver05", "secret05");
        assertEquals(activity.getString(R.string.hint_idendtify_code), ShadowToast.getTextOfLatestToast());

        register("13800138000", "4321", "drv05", "secret05");
        assertEquals(activity.getString(R.string.toast_register_usernameNotMatch), ShadowToast.getTextOfLatestToast());

        register("13800138000", "4321", "driver.05.", "secret05");
        assertEquals(activity.getString(R.string.toast_register_endnotpoint), ShadowToast.getTextOfLatestToast());

        register("13800138000", "4321", "driver05", "sec05");
        assertEquals(activity.getString(R.string.toast_register_passwordNotMatch), ShadowToast.getTextOfLatestToast());

        // No request across all five refusals, so every check runs before the presenter posts.
        assertEquals(0, server.getRequestCount());
    }
}
