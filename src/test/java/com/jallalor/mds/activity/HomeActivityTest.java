/*
 * Builds HomeActivity for a logged-in user and checks one path per test. setUp stores a guid, a
 * user and an empty address in the shared preferences. It also routes Home's binds of its three
 * services to the binders those services return themselves, so the screen starts as it would on a
 * phone. The tests cover the location stored as a place, the tab a shopping extra selects, the
 * banner a pushed order shows, the feedback row, the tips dialog, and which service connections
 * are unbound after a language change.
 */
package com.jallalor.mds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jallalor.mds.dialog.SelectLanguageDialog;
import com.jallalor.mds.feedback.FeedbackActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.datatransfer.DataTransferService;
import com.jallalor.mds.sdk.feedback.FeedbackService;
import com.jallalor.mds.sdk.location.LocationHelper;
import com.jallalor.mds.sdk.okhttp.request.MainLooperWait;
import com.jallalor.mds.sdk.scan.service.CheckUploadService;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen of a logged-in user: the place it stores from the phone's location, the mall a
 * shopping intent opens, the order banner a push shows, and the feedback row of the "me" tab.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private Application app;
    private PreferenceStore prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceStore.getInstance(app, "shared_file");
        prefs.setGuid("guid-1");
        prefs.setLoginUser("{\"username\":\"user1\"}");
        // An empty address lets the location test wait for it to become non-empty.
        prefs.setAddress("");
        serve(DataTransferService.class);
        serve(FeedbackService.class);
        serve(CheckUploadService.class);
    }

    /** The host's part: a service Home binds answers with the binder it returns itself. */
    private void serve(Class<? extends Service> service) {
        // The service is built with Robolectric and its own onBind result is registered for this
        // intent, so Home's bindService connects to a working binder.
        Intent intent = new Intent(app, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service),
                Robolectric.buildService(service, intent).create().get().onBind(intent));
    }

    @Test
    public void thePlaceOfThePhoneIsStored() {
        // a new process runs no location request: an earlier test's screen may have left its own
        LocationHelper.getInstance(app).stopLocation();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(113.9);
        // Makes this fix the GPS provider's latest, for Home's location request to pick up once
        // the screen starts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        Robolectric.buildActivity(HomeActivity.class).setup();

        // Waits until Home has stored anything, then checks the exact stored string.
        MainLooperWait.until(() -> !prefs.getAddress().isEmpty());
        assertEquals("latitude:22.5;longitude:113.9;address:0", prefs.getAddress());
    }

    @Test
    public void aShoppingIntentOpensTheMall() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("SHOPPING_LOGIN", 302)).setup().get();

        // The extra 302 selects tab index 3.
        assertEquals(3, ((TabHost) home.findViewById(R.id.tabHost)).getCurrentTab());
    }

    @Test
    public void aPushedOrderShowsTheBanner() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The push arrives as a local broadcast; idling the main looper delivers it before the
        // visibility check.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.jallalor.mds.jpush.MESSAGE_RECEIVED_ACTION_REMOTE_QDNEWS"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_qd_order).getVisibility());
    }

    @Test
    public void theFeedbackRowOpensTheFeedbackScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((RadioButton) home.findViewById(R.id.rbProfile)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();

        home.findViewById(R.id.llSuggestionsAndFeedback).performClick();

        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTipsStayOpen() {
        // With the tips flag set, Home shows a dialog fragment tagged qd_tips_dialog.
        prefs.setQdTips(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment tips = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("qd_tips_dialog");
        // Both the fragment and a showing dialog are needed: a dismissed dialog would fail here.
        assertTrue(tips != null && tips.getDialog().isShowing());
    }

    @Test
    public void theTipsDialogSurvivesARotation() {
        prefs.setQdTips(true);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();

        // recreate tears the activity down and builds it again, and the fragment manager must
        // bring the tagged fragment back.
        home.recreate();

        assertNotNull(home.get().getSupportFragmentManager().findFragmentByTag("qd_tips_dialog"));
    }

    @Test
    public void aHomeOpenedAfterALanguageChangeUnbindsOnlyWhatItBound() {
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The language screen's choice; the settings screen then closes the old home and opens a new one.
        ListView list = Robolectric.buildActivity(SelectLanguageDialog.class).setup().get().findViewById(R.id.language_list);
        // Clicking the first language row stands for the user's choice.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The old home is destroyed before the new one is built, as the settings screen does.
        first.pause().stop().destroy();
        ActivityController<HomeActivity> second = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Copied before the second home is destroyed, so later changes to the shadow's list do not
        // alter what is compared.
        List<ServiceConnection> bound = new ArrayList<>(shadowOf(app).getBoundServiceConnections());

        second.pause().stop().destroy();

        // On a phone, unbinding a connection that was never bound throws.
        assertTrue(bound.containsAll(shadowOf(app).getUnboundServiceConnections()));
    }
}
