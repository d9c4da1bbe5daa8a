/*
 * Checks the SMS code request on RegisterPhoneActivity: a typed phone number enables the send
 * button, and a click sends a GET with the number to a MockWebServer and starts a countdown on the
 * button. The ActivityController is kept so tearDown can destroy the screen and its running
 * countdown. The tests cover the countdown after success, the freed button after a refusal code,
 * and a short number refused without any request.
 */
package com.jallalor.mds.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.jallalor.mds.activity.register.RegisterPhoneActivity;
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
 * The SMS code as RegisterPhoneActivity asks for it: IdentifyCodePresenter sends the phone number,
 * runs the countdown on the send button and stops it when the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentifyCodePresenterTest {

    private MockWebServer server;
    /**
     * The controller is kept, not just the activity, so tearDown can take the screen through
     * pause, stop and destroy.
     */
    private ActivityController<RegisterPhoneActivity> screen;
    private RegisterPhoneActivity activity;
    private Button sendButton;

    @Before
    public void setUp() throws Exception {
        Backend.clearPreferences();
        server = new MockWebServer();
        server.start();
        AppConfig.imsClientUrl = server.url("/ims_new/ClientServlet").toString();
        screen = Robolectric.buildActivity(RegisterPhoneActivity.class).setup();
        activity = screen.get();
        sendButton = activity.findViewById(R.id.btGetCheckCode);
    }

    @After
    public void tearDown() throws Exception {
        // The send button's countdown runs on for a minute: the screen is closed (its window gone), so no
        // later tick lays it out in another test.
        screen.pause().stop().destroy();
        server.shutdown();
    }

    private void askForCode(String phone) {
        ((EditText) activity.findViewById(R.id.etPhoneNum)).setText(phone);
        // Typing the number must enable the button, otherwise the click would do nothing and the
        // test would fail for the wrong reason.
        assertTrue("typing a phone number enables the send button", sendButton.isEnabled());
        sendButton.performClick();
    }

    @Test
    public void codeIsRequestedForThePhoneAndTheButtonCountsDown() throws Exception {
        server.enqueue(Backend.json("{\"resultcode\":\"0000\",\"telcode\":\"1234\"}"));

        askForCode("13800138000");

        // The button is disabled right on the click, before the server has answered.
        assertFalse(sendButton.isEnabled());
        RecordedRequest request = Backend.take(server);
        // Unlike the password change, the code request is a GET, so its fields are read from the
        // query.
        assertEquals("GET", request.getMethod());
        assertEquals("/ims_new/ClientServlet", request.getRequestUrl().encodedPath());
        String fields = Backend.fields(request);
        assertTrue(fields, fields.contains("&telno=13800138000&"));
        // customerno is sent as this fixed value together with the phone number.
        assertTrue(fields, fields.contains("&customerno=0180251&"));
        assertTrue(fields, fields.contains("&serviceno=" + AppConfig.sendCodeToPhoneServiceNo + "&"));
        // Settling for 1.5 s of real time lets the countdown tick while the answer is handled.
        Backend.settle(1500);
        assertFalse(sendButton.isEnabled());
        // The label counts down from the minute, so after about 1.5 s it reads 58s or 59s. The
        // pattern accepts any value from 50s to 59s.
        assertTrue(sendButton.getText().toString(), sendButton.getText().toString().matches("5\\ds"));
    }

    @Test
    public void refusedRequestIsToldAndTheButtonIsFreedAgain() throws Exception {
        // resultcode 0010 is a refusal, which stops the countdown.
        server.enqueue(Backend.json("{\"resultcode\":\"0010\"}"));

        askForCode("13800138000");

        Backend.take(server);
        Backend.await("the failure toast", () -> "重试次数过多，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the button is enabled again and shows its original label.
        assertTrue(sendButton.isEnabled());
        assertEquals("获取验证码", sendButton.getText().toString());
    }

    @Test
    public void shortPhoneNumberIsRefusedBeforeAnyRequest() throws Exception {
        // A seven-digit number is refused on the screen, the button stays enabled and nothing is
        // sent.
        askForCode("1380013");

        assertEquals(activity.getString(R.string.input_phone_num_is_unvalid), ShadowToast.getTextOfLatestToast());
        assertTrue(sendButton.isEnabled());
        assertEquals(0, server.getRequestCount());
    }
}
