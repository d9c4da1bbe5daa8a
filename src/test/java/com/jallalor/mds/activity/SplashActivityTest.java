/*
 * Drives SplashActivity under Robolectric in a Chinese locale and checks which screen the start
 * opens next, depending on the preferences each test presets. It runs against a MockWebServer that
 * answers every API call. setUp points the static AppConfig.apiBaseUrl at the server and resets
 * the shared preferences to a first start with no login, guid or VCI list. tearDown restores the
 * URL and the language, because both outlive the test. Each test builds the activity, reads the
 * dialog from ShadowDialog, and waits with nextStarted for the intent the activity launches.
 */
package com.jallalor.mds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jallalor.mds.dialog2.PrivacyPolicyDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.obdproject.OBDMainActivity;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.database.VehicleDbManager;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.okhttp.request.MainLooperWait;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The app start as AppStart runs it: SplashActivity, the privacy dialog on a first start and the
 * page it goes to next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SplashActivityTest {

    /**
     * A fresh server for each test, started in setUp and shut down in tearDown.
     */
    private MockWebServer server;
    /**
     * The value AppConfig.apiBaseUrl had before setUp replaced it; tearDown writes it back, since
     * the static field is shared by every later test.
     */
    private String apiBaseUrl;
    /**
     * The "shared_file" store the start reads. The tests write to it before start() to choose the
     * path the start takes.
     */
    private PreferenceStore prefs;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // The dispatcher answers by path rather than in queue order, so any number of requests, in
        // any order, gets an answer. The VCI restriction call gets HTTP 401, which is the refused
        // token in refusedTokenOnTheAdaptersRestrictionsStillOpensHome. Every other call gets the
        // same JSON body.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("ims.vci.impose.get")) {
                    return new MockResponse().setResponseCode(401);
                }
                return new MockResponse().setBody("{\"result\":\"24099\"}");
            }
        });
        server.start();
        apiBaseUrl = AppConfig.apiBaseUrl;
        // The server's address with a /v1 path, so the app's API paths resolve under the mock
        // server.
        AppConfig.apiBaseUrl = server.url("/v1").toString();
        Application app = RuntimeEnvironment.getApplication();
        prefs = PreferenceStore.getInstance(app, "shared_file");
        // Version code 0 makes the start a first start. The later-start tests set 238 instead, the
        // value agreeingOnFirstStartOpensTheLeadPage expects a finished first start to store.
        prefs.setAppVersionCode(0);
        // Language 0 is Chinese, as the tearDown comment says, so the privacy dialog and lead page
        // apply.
        prefs.setAppLanguage(0);
        // An empty login user, guid and VCI list: no stored login, so the start has no account to
        // restore.
        prefs.setLoginUser("");
        prefs.setGuid("");
        prefs.setUserVci("");
        // a phone with its storage mounted, and the permissions granted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // With the permissions already granted, the start has no permission prompt between it and
        // its next step.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.apiBaseUrl = apiBaseUrl;
        server.shutdown();
        // the language a start took from the phone is not the next test's: Chinese, as on a new install
        prefs.setAppLanguage(0);
        StrTableUtils.language = "zh_CN";
    }

    /**
     * setup() runs the activity through create, start and resume. The idle then runs what those
     * steps posted to the main looper, such as showing the dialog, before the test reads it.
     */
    private Activity start() {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent nextStarted(Activity activity) {
        // A one-element array, because the lambda cannot assign a local variable.
        // getNextStartedActivity removes the intent it returns, so the check must keep the intent
        // at the moment it finds it.
        final Intent[] next = new Intent[1];
        MainLooperWait.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstStartShowsThePrivacyDialog() {
        Activity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's string is the failure message, so a failing run shows which dialog was
        // there instead.
        assertTrue(String.valueOf(dialog), dialog instanceof PrivacyPolicyDialog);
        assertTrue(dialog.isShowing());
        assertEquals("用户授权", ((TextView) dialog.findViewById(R.id.lab_title)).getText().toString());
        // While the dialog waits for an answer, the start has launched nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
    public void privacyDialogOnA360x640PhoneShowsItsAgreeLineAndButtonsWhole() {
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The decor view's height is the dialog window's height, the bound each view's bottom edge
        // is checked against.
        View window = dialog.getWindow().getDecorView();
        for (int id : new int[] {R.id.ckAgree, R.id.btn_no, R.id.btn_yes}) {
            View view = dialog.findViewById(id);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // The view must have a height and end inside the window. For example, a view at y 560
            // that is 48 high ends at 608, which passes in a 640-high window.
            assertTrue(view.getHeight() > 0 && at[1] + view.getHeight() <= window.getHeight());
        }
        // the user ticks the box, and 同意 can be tapped
        dialog.findViewById(R.id.ckAgree).performClick();
        assertTrue(dialog.findViewById(R.id.btn_yes).isEnabled());
    }

    @Test
    public void agreeingOnFirstStartOpensTheLeadPage() {
        Activity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_yes).performClick();

        // nextStarted polls until the start, after the dialog closes, launches its next page.
        Intent next = nextStarted(activity);
        assertEquals(LeadMainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(dialog.isShowing());
        // The splash screen finishes itself, so Back from the lead page does not return to it.
        assertTrue(activity.isFinishing());
        // the first start is over: the next start shows no dialog and no lead page
        assertEquals(238, prefs.getAppVersionCode());
    }

    @Test
    public void firstStartCopiesTheBundledMenuResources() {
        Activity activity = start();
        // Agrees to the dialog and waits for the next page, so the checks below run only after the
        // start has gone on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        nextStarted(activity);

        // the menu, the vehicle database and the VCIPATH folder, where their readers look, holding no make
        assertTrue(new File(StoragePaths.menuDir, "Menu.xml").isFile());
        assertTrue(new File(StoragePaths.menuDir, "StrTable.txt").isFile());
        assertTrue(new File(StoragePaths.customerDir, "VCIPATH").isDirectory());
        assertEquals(0, VehicleDbManager.getInstance().loadVehicles().size());
        assertEquals("0", prefs.getVehicleDataMd5());
    }

    @Test
    public void laterStartWithoutLoginOpensTheLogin() {
        prefs.setAppVersionCode(238);
        Activity activity = start();
        // getLatestDialog may be null. instanceof is then false, so this passes both with no
        // dialog and with some other dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog);
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void laterStartWithStoredLoginOpensHome() {
        prefs.setAppVersionCode(238);
        prefs.setGuid("guid-1");
        // A stored login user in JSON plus a guid. The assert below shows that the start restored
        // the user into C90Application.
        prefs.setLoginUser("{\"username\":\"user1\"}");
        Activity activity = start();
        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertNotNull(com.jallalor.mds.C90Application.getInstance().getLoginUser());
    }

    @Test
    public void stationLauncherEntryOpensTheStationHome() {
        prefs.setAppVersionCode(238);
        prefs.setGuid("guid-1");
        prefs.setLoginUser("{\"username\":\"user1\"}");
        // An intent that names OBDStationLauncher as its component, while the activity built from
        // it is still SplashActivity. The start reads the entry to pick OBDMainActivity.
        Intent entry = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(),
                "com.jallalor.mds.activity.OBDStationLauncher");
        // No idle here: nextStarted runs the looper while it waits.
        Activity activity = Robolectric.buildActivity(SplashActivity.class, entry).setup().get();
        assertEquals(OBDMainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void refusedTokenOnTheAdaptersRestrictionsStillOpensHome() {
        prefs.setAppVersionCode(238);
        prefs.setGuid("guid-1");
        prefs.setLoginUser("{\"username\":\"user1\"}");
        // One bound VCI, SN1, marked as default. This makes the start ask for its restrictions,
        // which the dispatcher refuses with 401, and the start still goes on to the home screen.
        prefs.setUserVci("[{\"vcisn\":\"SN1\",\"isdefault\":1}]");
        Activity activity = start();
        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void theDefaultChosenUnderMyDevicesIsTheAdapterOfTheNextStart() {
        prefs.setAppVersionCode(238);
        prefs.setLoginUser("{\"username\":\"user1\"}");
        prefs.setScanDeviceSn("SN1");
        prefs.setUserVci("[{\"vcisn\":\"SN1\",\"isdefault\":1},{\"vcisn\":\"SN2\",\"isdefault\":0}]");
        // Built with a login user but no guid, as the comment at the end of this test says, so the
        // device list opens the login.
        MyDeviceActivity devices = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
        VciDevice second = new VciDevice();
        second.setVcisn("SN2");
        // Showing SN2 in the device detail is what the test takes as choosing it as the default.
        // The start after it must then select SN2.
        devices.showDeviceDetail(second);

        // Cleared, so that SN2 in the assert can only come from the start below.
        AppConfig.currentVciSn = "";
        // the start runs on to its next page, so that its asset loader is done before the next test
        // (the device list has already opened the login: it has no logged-in user)
        MainLooperWait.until(start()::isFinishing);
        assertEquals("SN2", AppConfig.currentVciSn);
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void firstStartOnEnglishPhoneSkipsDialogAndLeadPage() {
        // the first start takes the language from the phone: English here
        prefs.setAppLanguage(1);
        // The test's locale qualifiers make the phone English, matching the language set just
        // above.
        Activity activity = start();
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog);
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
