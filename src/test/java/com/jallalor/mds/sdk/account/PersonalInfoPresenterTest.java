/*
 * Checks the e-mail change on ChangeEmailActivity against a MockWebServer. setUp stores a guid and
 * a profile JSON in the preference file the screen reads, then builds the screen. Each test types
 * an address and clicks save. A valid change must be sent with the guid and every stored profile
 * field next to the new address. Only a 0000 answer replaces the stored e-mail and closes the
 * screen.
 */
package com.jallalor.mds.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jallalor.mds.activity.personal.ChangeEmailActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Personal info as ChangeEmailActivity changes it: PersonalInfoPresenter sends the whole stored
 * profile with the new e-mail, and only the server's success updates the stored profile.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoPresenterTest {

    private MockWebServer server;
    private ChangeEmailActivity activity;
    private PreferenceStore store;

    @Before
    public void setUp() throws Exception {
        Backend.clearPreferences();
        server = new MockWebServer();
        server.start();
        AppConfig.imsClientUrl = server.url("/ims_new/ClientServlet").toString();
        // Opened under the file name the screen's store uses, so the screen finds this guid and
        // profile when it is built below.
        store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication(), "shared_file");
        store.setGuid("G-1001");
        // The telno, company and address here are what the request is expected to repeat unchanged
        // beside the new e-mail.
        store.saveLoginInfo("{\"username\":\"driver01\",\"telno\":\"13800138000\",\"company\":\"Garage One\","
                + "\"email\":\"old@example.com\",\"address\":\"Main Street 1\"}");
        activity = Robolectric.buildActivity(ChangeEmailActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void saveEmail(String email) {
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        activity.findViewById(R.id.bnEmail).performClick();
    }

    /**
     * Parses the stored profile JSON back into a LoginUser, so it shows whatever the screen last
     * saved.
     */
    private String storedEmail() {
        return GsonUtils.fromJson(store.getLoginInfo(), LoginUser.class).getEmail();
    }

    @Test
    public void newEmailIsSentWithTheProfileAndStored() throws Exception {
        server.enqueue(Backend.json("{\"resultcode\":\"0000\"}"));

        saveEmail("new@example.com");

        RecordedRequest request = Backend.take(server);
        // This change is sent as a GET, unlike the POSTs of registration and password reset.
        assertEquals("GET", request.getMethod());
        String fields = Backend.fields(request);
        assertTrue(fields, fields.contains("&guid=G-1001&"));
        assertTrue(fields, fields.contains("&email=new@example.com&"));
        assertTrue(fields, fields.contains("&telno=13800138000&"));
        // The company value contains a space and is compared exactly as typed, so the field string
        // holds values in decoded form.
        assertTrue(fields, fields.contains("&company=Garage One&"));
        assertTrue(fields, fields.contains("&address=Main Street 1&"));
        assertTrue(fields, fields.contains("&serviceno=" + AppConfig.changePersonalInfoServiceNo + "&"));
        Backend.await("the screen to close", () -> activity.isFinishing());
        assertEquals("new@example.com", storedEmail());
    }

    @Test
    public void refusedChangeIsToldAndNothingIsStored() throws Exception {
        // A refusal code; the toast awaited below is the text the code shows for 0009.
        server.enqueue(Backend.json("{\"resultcode\":\"0009\"}"));

        saveEmail("new@example.com");

        Backend.take(server);
        Backend.await("the failure toast", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // The profile still holds the old address, because the stored profile is only written
        // after a success.
        assertEquals("old@example.com", storedEmail());
    }

    @Test
    public void malformedEmailIsRefusedBeforeAnyRequest() throws Exception {
        // An address without @ fails the format check, and the toast appears before any request is
        // sent.
        saveEmail("new.example.com");

        assertEquals(activity.getString(R.string.toast_email_format_not_match), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }
}
