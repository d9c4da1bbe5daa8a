/*
 * Opens VehicleRightActivity on an empty program folder with a one-vehicle menu. It then clicks
 * that vehicle under different stored restrictions and adapter states, and reads the dialog or
 * toast the screen answers with. setUp clears the shared preferences and resets the
 * BluetoothConnector singleton. connectAdapter links a bonded shadow device, and hostReports sends
 * the link broadcasts. tearDown unlinks a connected adapter, so the singleton starts the next test
 * unlinked. pickVehicle waits out the screen's click filter before each click, so several picks
 * can run in one test.
 */
package com.jallalor.mds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.data.VehicleAuthorManager;
import com.jallalor.mds.sdk.data.vehicle.VehicleAuthorData;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The checks before a vehicle is activated on the vehicle screen: the VCI restrictions the app
 * stored (ActivePresenter) and the trial rule of the first commit (no bound VCI and no trial use
 * left sends the user to add a device).
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleRightActivityTest {

    /**
     * The one address used both for the device connected and for the broadcasts, so every
     * broadcast names the linked device.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    private PreferenceStore store;
    private BluetoothConnector connector;
    private VehicleRightActivity activity;
    private ListView menu;
    private File program;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        store = PreferenceStore.getInstance(app, "shared_file");
        // Removes the VCI count and restriction list an earlier test stored, since the store is
        // shared across tests.
        store.clearAll();
        connector = BluetoothConnector.getInstance();
        // The singleton keeps its serial number and disconnected flag from earlier tests; these
        // chained calls set them again before each test.
        connector.setSerialNumber("").setDisconnected(true).setDisconnected(false);

        // nanoTime makes the folder new for each test, so a Car_Type_Num.txt written by another
        // test is never seen here.
        program = new File(app.getFilesDir(), "program" + System.nanoTime());
        program.mkdirs();
        Bundle extras = new Bundle();
        // Both the program path and the base path point at the same folder. The only file any test
        // adds to it is the car type list.
        extras.putString("DiagnosisProgramPath", program.getPath());
        extras.putString("BaseDiagnosisProgramPath", program.getPath());
        IntentTitleLeader leader = new IntentTitleLeader();
        // An empty title trail: the screen needs a leader in its extras, but no test reads the
        // trail.
        leader.setMapLeader(new HashMap<>());
        extras.putSerializable("titleLeader", leader);
        activity = Robolectric.buildActivity(VehicleRightActivity.class,
                new Intent(app, VehicleRightActivity.class).putExtras(extras)).setup().get();
        // Runs what the screen posted while starting, before the menu is handed over.
        shadowOf(Looper.getMainLooper()).idle();
        // the menu loader hands over one vehicle that needs the adapter
        VehicleMenu vehicle = new VehicleMenu();
        vehicle.setVw_key("");
        vehicle.setPath("DEMO");
        vehicle.setChinese("演示车");
        // Hands the vehicle directly to the screen's result callback, bypassing any XML parsing.
        activity.onLoadMenuXmlDataResult(Collections.singletonList(vehicle));
        // Finds the screen's list by the one vehicle object in it, since the tests need the list
        // itself to click on.
        menu = listOf(activity.getWindow().getDecorView(), vehicle);
    }

    /**
     * Depth-first search of the view tree. It returns the first ListView whose adapter holds
     * exactly one item that is this very object (compared by identity, not equals). It returns
     * null when no list matches.
     */
    private static ListView listOf(View view, Object item) {
        if (view instanceof ListView && ((ListView) view).getAdapter().getCount() == 1
                && ((ListView) view).getAdapter().getItem(0) == item) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listOf(((ViewGroup) view).getChildAt(i), item);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks the vehicle, past the screen's filter of quick repeated clicks. */
    private void pickVehicle() throws InterruptedException {
        Thread.sleep(510);
        // A click on row 0 with no row view and id 0.
        menu.performItemClick(null, 0, 0);
        // Runs what the click posted, so the dialog or toast exists when the assert reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connectAdapter() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // Marked as bonded on the shadow before the connector is asked to connect.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // Serial SN1 is the one the restriction entries below name, so they apply to this adapter.
        connector.connectDevice(device, "1234", "SN1");
    }

    /** The host's broadcast of the adapter's link going up or down. */
    private static void hostReports(String action) {
        // The broadcast carries the device at ADDRESS, the one connectAdapter linked, and the idle
        // delivers it to the receivers.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Only a connected adapter is unlinked: the host reports the disconnect, and
        // cancelReconnect is then called, so the link does not carry into the next test.
        if (connector.isConnected()) {
            hostReports(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            connector.cancelReconnect();
        }
    }

    /**
     * One restriction entry for SN1, as JSON. For example, restriction(1, 0) gives impose type 1
     * with no uses left, the used-up case. The hint is HTML, and the toast shows its text without
     * the tags.
     */
    private static String restriction(int imposeType, int surplusTime) {
        return "[{\"vcisn\":\"SN1\",\"imposeType\":" + imposeType + ",\"surplusTime\":" + surplusTime
                + ",\"hint\":\"<p>buy the full version</p>\"}]";
    }

    /**
     * Null when no dialog was shown; otherwise the text of the dialog's message view.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.lab_message)).getText().toString();
    }

    @Test
    public void withoutABoundVciActivationGoesOnOnlyWhileTrialUsesRemain() throws Exception {
        connectAdapter();
        pickVehicle();
        // Connected, with no VCI count and no restriction stored, the screen answers with the
        // system-bind dialog.
        assertEquals(activity.getString(R.string.str_alert_info_device_sysbind_dlg), dialogMessage());

        // a trial VCI with uses left goes on to connect, and no bound VCI is stored to connect to
        store.setVciImpose(restriction(1, 2));
        pickVehicle();
        assertEquals(activity.getString(R.string.str_alert_info_device_bind_dlg), dialogMessage());
    }

    @Test
    public void restrictionsRefuseWithoutAnAdapterAndForAUsedUpOrUnverifiableLimit() throws Exception {
        // Nothing is connected yet, so the first pick meets the not-connected toast before any
        // restriction is read.
        pickVehicle();
        assertEquals(activity.getString(R.string.str_obd_alert_vci_not_connect), ShadowToast.getTextOfLatestToast());

        connectAdapter();
        // One bound VCI, so the refusals below come from the restriction and not from the trial
        // rule.
        store.setVciCount(1);
        store.setVciImpose(restriction(1, 0));
        pickVehicle();
        assertEquals("buy the full version", ShadowToast.getTextOfLatestToast());

        // impose type 5 cannot be verified offline
        store.setVciImpose(restriction(5, 3));
        // A null active network makes the phone offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pickVehicle();
        assertEquals(activity.getString(R.string.trial_version_msg_check_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vciOfImposeType5TakesOnlyTheCarTypesItIsAuthorisedFor() throws Exception {
        // One line that pairs the vehicle's path, DEMO, with the car type CAR0001, which the
        // authorisation record below names.
        Files.write(new File(program, "Car_Type_Num.txt").toPath(), "DEMO,CAR0001\n".getBytes());
        // A new authorisation store for each run, so it starts empty and the first pick finds no
        // record for SN1.
        File authorDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "author" + System.nanoTime());
        VehicleAuthorManager.getInstance().open(authorDir.getPath());
        // The connector is initialised with the application before connecting, and the connected
        // broadcast then reports the link as up.
        connector.init(RuntimeEnvironment.getApplication());
        connectAdapter();
        hostReports(BluetoothDevice.ACTION_ACL_CONNECTED);
        store.setVciCount(1);
        store.setVciImpose(restriction(5, 3));
        pickVehicle();
        assertEquals(activity.getString(R.string.str_vehicle_not_author_for_vci), ShadowToast.getTextOfLatestToast());

        // authorised, the adapter goes on to its first-use registration
        VehicleAuthorData author = new VehicleAuthorData();
        author.setVciSn("SN1");
        author.setVehicleAuthorNumber("CAR0001");
        // The record pairs SN1 with CAR0001, the car type the program's list gives the DEMO
        // vehicle.
        VehicleAuthorManager.getInstance().saveAll(Collections.singletonList(author));
        MockWebServer server = new MockWebServer();
        // One queued answer, enough for the single registration request the pick makes.
        server.enqueue(new MockResponse().setBody("{\"result\":\"0\"}"));
        server.start();
        String apiV2BaseUrl = AppConfig.apiV2BaseUrl;
        // Registration goes to the v2 API, so only this URL is redirected. The finally block puts
        // it back even when an assert fails.
        AppConfig.apiV2BaseUrl = server.url("/v2").toString();
        try {
            pickVehicle();
            // Waits up to 10 s. A null result, meaning no request arrived, fails the test on the
            // next line.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            // The request body is read as UTF-8 text and must name the registration method.
            assertTrue(request.getBody().readUtf8().contains("method=get.vci.register.info"));
        } finally {
            AppConfig.apiV2BaseUrl = apiV2BaseUrl;
            server.shutdown();
        }
    }
}
