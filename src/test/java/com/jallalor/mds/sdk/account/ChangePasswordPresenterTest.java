/*
 * Checks the change-password flow on ChangePassWordActivity against a MockWebServer that stands in
 * for the IMS client servlet. setUp clears preferences, logs in a user, builds the screen and
 * stores a guid. Each test fills the three password fields, clicks, and then reads the posted form
 * and waits for the callback. A resultcode of 0000 or 0012 ends the session and clears the guid. A
 * refusal code keeps the session and shows a toast, and the local checks send nothing.
 */
package com.jallalor.mds.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.activity.LoginActivity;
import com.jallalor.mds.activity.personal.ChangePassWordActivity;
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
 * Changing the password of the logged-in user as ChangePassWordActivity does it: the checks of
 * ChangePasswordPresenter, the post with the session guid, and the logout that follows success.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordPresenterTest {

    private MockWebServer server;
    private ChangePassWordActivity activity;
    private PreferenceStore store;

    @Before
    public void setUp() throws Exception {
        Backend.clearPreferences();
        server = new MockWebServer();
        server.start();
        // Requests to the IMS servlet now reach the local server.
        AppConfig.imsClientUrl = server.url("/ims_new/ClientServlet").toString();
        LoginUser user = new LoginUser();
        user.setUsername("driver01");
        // The user is logged in before the screen is built, and the guid is stored afterwards
        // through the screen's own store.
        C90Application.getInstance().setLoginUser(user);
        activity = Robolectric.buildActivity(ChangePassWordActivity.class).setup().get();
        store = activity.getSharedFileUtils();
        store.setGuid("G-1001");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Unlike the other helpers, this one does not assert that the button is enabled before
     * clicking it.
     */
    private void change(String old, String password, String again) {
        ((EditText) activity.findViewById(R.id.etOriginalPwd)).setText(old);
        ((EditText) activity.findViewById(R.id.etNewPwd)).setText(password);
        ((EditText) activity.findViewById(R.id.etConfirmPwd)).setText(again);
        activity.findViewById(R.id.bnpassword).performClick();
    }

    @Test
    public void newPasswordIsPostedAndTheUserMustLogInAgain() throws Exception {
        // resultcode 0000 means success, which is followed by a logout and the login screen.
        server.enqueue(Backend.json("{\"resultcode\":\"0000\"}"));

        change("oldpw123", "newpw123", "newpw123");

        RecordedRequest request = Backend.take(server);
        assertEquals("POST", request.getMethod());
        String fields = Backend.fields(request);
        assertTrue(fields, fields.contains("&oldpsw=oldpw123&"));
        assertTrue(fields, fields.contains("&newpsw=newpw123&"));
        assertTrue(fields, fields.contains("&guid=G-1001&"));
        // The service number is taken from AppConfig, so the test follows whatever value the app
        // sends.
        assertTrue(fields, fields.contains("&serviceno=" + AppConfig.changePasswordServiceNo + "&"));
        Backend.await("the logout", () -> C90Application.getInstance().getLoginUser() == null);
        assertEquals(activity.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", store.getGuid());
        // The next started activity is the login screen, which shows the user has to sign in
        // again.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedChangeIsToldAndTheSessionStays() throws Exception {
        // Code 0006 is turned into its own toast text, and the session is left as it was.
        server.enqueue(Backend.json("{\"resultcode\":\"0006\"}"));

        change("oldpw123", "newpw123", "newpw123");

        Backend.take(server);
        Backend.await("the failure toast", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("G-1001", store.getGuid());
        assertNotNull(C90Application.getInstance().getLoginUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void expiredSessionSendsTheUserBackToTheLogin() throws Exception {
        // Code 0012 also logs the user out and clears the guid, even though the change was not
        // made.
        server.enqueue(Backend.json("{\"resultcode\":\"0012\"}"));

        change("oldpw123", "newpw123", "newpw123");

        Backend.take(server);
        Backend.await("the logout", () -> C90Application.getInstance().getLoginUser() == null);
        assertEquals("", store.getGuid());
    }

    @Test
    public void checksRefuseBeforeAnyRequest() throws Exception {
        // Each refusal is checked right after its click, because later clicks replace the toast.
        // The checks run in this order: "new12" is too short, the confirmation differs, and the
        // new password equals the old one.
        change("oldpw123", "new12", "new12");
        assertEquals(activity.getString(R.string.toast_register_new_passwordNotMatch), ShadowToast.getTextOfLatestToast());

        change("oldpw123", "newpw123", "newpw124");
        assertEquals(activity.getString(R.string.toast_newpwd_confirmpwd_different), ShadowToast.getTextOfLatestToast());

        change("oldpw123", "oldpw123", "oldpw123");
        assertEquals(activity.getString(R.string.toast_newpwd_oldpwd_same), ShadowToast.getTextOfLatestToast());

        // No request reached the server, so all three refusals came from local checks.
        assertEquals(0, server.getRequestCount());
        assertFalse(activity.isFinishing());
    }
}
