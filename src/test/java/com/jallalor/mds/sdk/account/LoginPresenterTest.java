/*
 * Drives the real LoginActivity under Robolectric against a MockWebServer that receives both
 * backend URLs. Each test queues canned JSON answers, fills the screen's fields and clicks login.
 * It then checks the request fields the server recorded, and what the login left in the preference
 * store, the application and the next started activity. setUp clears the preferences, points
 * AppConfig's URLs at a freshly started server and only then builds the activity. The server
 * answers requests in the order the answers were queued, so a login followed by a device status
 * request needs two answers queued in that order.
 */
package com.jallalor.mds.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.activity.HomeActivity;
import com.jallalor.mds.activity.LoginActivity;
import com.jallalor.mds.activity.SystemSettingsActivity;
import com.jallalor.mds.dialog2.SelectUserDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.data.VehicleAuthorManager;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Login as LoginActivity runs it: the screen's fields, LoginPresenter, OkHttpRequest, the backend
 * (MockWebServer) and what a login leaves in the preference store and the application.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {

    /**
     * Started anew for every test and shut down in tearDown; it listens on a new port each time,
     * so the URLs below are set per test rather than once.
     */
    private MockWebServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clearing comes first so that the checks for an empty guid and no logged-in user start
        // from nothing rather than from what an earlier test's login stored.
        Backend.clearPreferences();
        server = new MockWebServer();
        server.start();
        // url() needs the port bound by start(), so these follow it; the first test compares the
        // login request's path against this one.
        AppConfig.imsClientNewUrl = server.url("/ims_new/ClientServletNew").toString();
        AppConfig.apiBaseUrl = server.url("/v1").toString();
        // setup() takes the activity through create, start and resume, so the views the helpers
        // look up exist and are clickable.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Fills the same two fields a user would and clicks the login button, so the screen's own
     * length checks run before the presenter sends anything.
     */
    private void passwordLogin(String username, String password) {
        ((EditText) activity.findViewById(R.id.etUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btLogin).performClick();
    }

    /**
     * The store the activity itself writes to, so the assertions read exactly what the login
     * saved.
     */
    private PreferenceStore store() {
        return activity.getSharedFileUtils();
    }

    @Test
    public void passwordLoginStoresTheUserAndOpensHome() throws Exception {
        // A success with vcicount 0 and empty lists, so the login is the only request expected and
        // no device status request follows.
        server.enqueue(Backend.json("{\"resultcode\":\"0000\",\"guid\":\"G-1001\",\"username\":\"driver01\","
                + "\"password\":\"secret01\",\"vcicount\":0,\"vcilist\":[],\"data\":[]}"));

        passwordLogin("driver01", "secret01");

        RecordedRequest request = Backend.take(server);
        assertEquals("/ims_new/ClientServletNew", request.getPath());
        String fields = Backend.fields(request);
        // Each pair is wrapped in & on both sides, so a value that merely starts with the expected
        // one, such as driver010, fails; the whole field string is the failure message.
        assertTrue(fields, fields.contains("&username=driver01&"));
        assertTrue(fields, fields.contains("&password=secret01&"));
        assertTrue(fields, fields.contains("&customerno=0180251&"));
        assertTrue(fields, fields.contains("&serviceno=" + AppConfig.passwordLoginServiceNo + "&"));

        // The answer is handled after the click returns, so the stored values are checked only
        // once the activity has finished, which a successful login makes it do.
        Backend.await("the login result", () -> activity.isFinishing());
        assertEquals("G-1001", store().getGuid());
        assertEquals("driver01", store().getLoginUserName());
        // One login sets both the login user name and the user name to the name the server
        // returned.
        assertEquals("driver01", store().getUserName());
        assertEquals("driver01", C90Application.getInstance().getLoginUser().getUsername());
        // getNextStartedActivity returns the intent the activity started, here the one for
        // HomeActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void failureCodeIsToldToTheUserAndNobodyIsLoggedIn() throws Exception {
        // A bare failure code with no guid or user fields; the toast awaited below is the text the
        // code shows for 0006.
        server.enqueue(Backend.json("{\"resultcode\":\"0006\"}"));

        passwordLogin("driver01", "wrongpw1");

        Backend.take(server);
        Backend.await("the failure toast", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // The store reports a missing guid as an empty string, not null.
        assertEquals("", store().getGuid());
        assertNull(C90Application.getInstance().getLoginUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shortUsernameOrPasswordIsRefusedBeforeAnyRequest() throws Exception {
        // abc12 has five characters and is refused, while the second call shows that the
        // eight-character driver01 passes; 12345 then fails the password check the same way.
        passwordLogin("abc12", "secret01");
        assertEquals(activity.getString(R.string.hint_register_username), ShadowToast.getTextOfLatestToast());

        passwordLogin("driver01", "12345");
        assertEquals(activity.getString(R.string.hint_register_password), ShadowToast.getTextOfLatestToast());

        // No request across both clicks, so both refusals happen before the presenter sends
        // anything.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void phoneLoginSendsThePhoneAndTheSmsCode() throws Exception {
        server.enqueue(Backend.json("{\"resultcode\":\"0000\",\"guid\":\"G-2002\",\"username\":\"driver02\","
                + "\"vcicount\":0,\"vcilist\":[],\"data\":[]}"));

        // Switches the screen to phone login before the fields are filled; the spaces around the
        // number are typed on purpose and must be gone from the tel field below.
        activity.findViewById(R.id.btnPhoneLogin).performClick();
        ((EditText) activity.findViewById(R.id.etPhone)).setText(" 13800138000 ");
        ((EditText) activity.findViewById(R.id.etTestGetCode)).setText("5678");
        activity.findViewById(R.id.btLogin).performClick();

        String fields = Backend.fields(Backend.take(server));
        assertTrue(fields, fields.contains("&tel=13800138000&"));
        assertTrue(fields, fields.contains("&code=5678&"));
        assertTrue(fields, fields.contains("&serviceno=" + AppConfig.phoneLoginServiceNo + "&"));
        // A phone login sends the SMS code in place of a password, so no password field may appear
        // at all.
        assertFalse(fields, fields.contains("&password="));
        Backend.await("the login result", () -> activity.isFinishing());
        assertEquals("G-2002", store().getGuid());
    }

    @Test
    public void severalAccountsOnOnePhoneAreOfferedForChoice() throws Exception {
        // Result 0052 with a list of accounts makes the screen offer a choice instead of logging
        // in.
        server.enqueue(Backend.json("{\"resultcode\":\"0052\",\"UserInfoList\":["
                + "{\"username\":\"driver01\",\"password\":\"p1\"},{\"username\":\"driver02\",\"password\":\"p2\"}]}"));

        passwordLogin("driver01", "secret01");

        Backend.take(server);
        // The dialog only appears once the answer is handled, so the wait is on the latest
        // dialog's type; before then it may be null or another dialog.
        Backend.await("the account choice", () -> ShadowDialog.getLatestDialog() instanceof SelectUserDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // No account is picked in this test, so nothing has been stored yet.
        assertEquals("", store().getGuid());
    }

    @Test
    public void defaultVciOfTheAccountBecomesTheDeviceToConnect() throws Exception {
        // Two devices, of which only the second has isdefault 1, and one data entry giving that
        // device's content list.
        server.enqueue(Backend.json("{\"resultcode\":\"0000\",\"guid\":\"G-3003\",\"username\":\"driver03\","
                + "\"vcicount\":1,\"vcilist\":[{\"isdefault\":0,\"vcisn\":\"968000000001\",\"bluetoothadd\":\"001122334455\"},"
                + "{\"isdefault\":1,\"vcisn\":\"968000000002\",\"bluetoothadd\":\"00112233AABB\",\"pairingpwd\":\"1234\"}],"
                + "\"data\":[{\"vcisn\":\"968000000002\",\"content\":[\"A01\",\"B02\"]}]}"));
        // The device status request that follows a login with devices.
        server.enqueue(Backend.json("{\"result\":\"10001\"}"));

        passwordLogin("driver03", "secret03");

        Backend.take(server);
        Backend.await("the login result", () -> activity.isFinishing());
        // the status request follows, and reaches the server before it stops
        Backend.take(server);
        // The device marked default, 968000000002, becomes both the one to scan and the current
        // one, even though it is listed second.
        assertEquals("968000000002", store().getScanDeviceSn());
        assertEquals("968000000002", AppConfig.currentVciSn);
        // The whole device list is kept for the user, so the non-default 968000000001 is found in
        // it as well.
        assertTrue(store().getUserVci(), store().getUserVci().contains("968000000001"));
    }

    @Test
    public void vehicleAuthorisationsAreStoredAgainAfterLogoutAndLogin() throws Exception {
        // The authorisation database as the app opens it at start for a stored user.
        C90Application.getInstance().loadVehicleDatabase();
        // One default device whose content A01 should become that device's authorisation numbers.
        server.enqueue(Backend.json("{\"resultcode\":\"0000\",\"guid\":\"G-3003\",\"username\":\"driver03\","
                + "\"vcicount\":1,\"vcilist\":[{\"isdefault\":1,\"vcisn\":\"968000000002\",\"bluetoothadd\":\"00112233AABB\"}],"
                + "\"data\":[{\"vcisn\":\"968000000002\",\"content\":[\"A01\"]}]}"));
        server.enqueue(Backend.json("{\"result\":\"10001\"}"));
        passwordLogin("driver03", "secret03");
        Backend.await("the first login", () -> activity.isFinishing());
        // the login and its status request have had their answers, so the second login gets its own
        Backend.take(server);
        Backend.take(server);
        // The login's content list is what the authorisation manager now returns for that device.
        assertEquals(Arrays.asList("A01"), VehicleAuthorManager.getInstance().queryAuthorNumbers("968000000002"));

        // Logout from the settings screen, confirmed in its dialog.
        SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
        // The logout button opens a confirm dialog; its yes button performs the logout, and after
        // it no user is left in the application.
        settings.findViewById(R.id.btCancel_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertNull(C90Application.getInstance().getLoginUser());

        server.enqueue(Backend.json("{\"resultcode\":\"0000\",\"guid\":\"G-4004\",\"username\":\"driver04\","
                + "\"vcicount\":1,\"vcilist\":[{\"isdefault\":1,\"vcisn\":\"968000000004\",\"bluetoothadd\":\"00112233CCDD\"}],"
                + "\"data\":[{\"vcisn\":\"968000000004\",\"content\":[\"C03\",\"D04\"]}]}"));
        server.enqueue(Backend.json("{\"result\":\"10001\"}"));
        // A new LoginActivity, because the first one finished after its login.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        passwordLogin("driver04", "secret04");
        Backend.await("the second login", () -> activity.isFinishing());
        // The second user's two numbers are found for the new device, showing that the
        // authorisation database takes a new login's data after a logout.
        assertEquals(Arrays.asList("C03", "D04"), VehicleAuthorManager.getInstance().queryAuthorNumbers("968000000004"));
    }
}
