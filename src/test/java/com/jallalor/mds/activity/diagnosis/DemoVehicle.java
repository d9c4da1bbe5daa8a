/*
 * Sets up the demo diagnosis make for the diagnosis tests, then drives its screens. install copies
 * a program folder into a test directory and adds the debug files that make the app read it plain.
 * It also points the mds.vehicle system property at a fresh copy of the vehicle file and links a
 * bonded shadow adapter through BluetoothConnector. installPaths and installVinLibrary build
 * SQLite databases from the backend's SQL text. openProgram and openEngine build
 * VehicleRightActivity and the screens after it from the intents each one starts, keeping their
 * controllers. until, press and click pace the main looper and the app's click filter. close is to
 * run after each test, to destroy those screens, unlink the adapter and drop the log records.
 */
package com.jallalor.mds.activity.diagnosis;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.activity.ChooseFunctionActivity;
import com.jallalor.mds.activity.VehicleRightActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.b.vciload.AnalysePresenter;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.bluetooth.pojo.BandVci;
import com.jallalor.mds.sdk.datatransfer.DataTransferService;
import com.jallalor.mds.sdk.feedback.FeedbackService;
import com.jallalor.mds.sdk.feedback.db.DiagnoseLogDbUtils;
import com.jallalor.mds.sdk.feedback.model.DiagnoseLogVehicleInfo;
import com.jallalor.mds.sdk.protocol.ProtocolLibLoader;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.menu.VehicleMenuParser;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.vin.VciDBManager;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Test aid: the demo make the replacement backend serves (or another make of its data),
 * installed as a downloaded program in plain (debug) form, a copy of the simulated vehicle beside the
 * server's data, and a bound adapter that Robolectric's Bluetooth shadows link up as the phone
 * would (a test that installs takes the start's phone socket, AppStart.PhoneSocket, as its shadow);
 * then the program's screens as the app opens them, each from the intent the one before it starts.
 */
public final class DemoVehicle {
    /**
     * The one serial used for the shadow device's name, the preference flag, the bound VCI and the
     * connector, so all of them name the same adapter.
     */
    static final String SN = "980012345678";
    static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Relative paths, resolved against the directory the tests run in.
     */
    private static final String MAKES = "stubs/backend/data/makes/";
    private static final String DEMO = MAKES + "DEMO/";
    /**
     * The demo program folder itself, under the make's DiagnosisProgram tree.
     */
    static final File MAKE = new File(DEMO + "DiagnosisProgram/CAR/DEMO/China/DEMO_V1");

    /**
     * Newest first, because open inserts at index 0. close therefore destroys the last screen
     * opened first.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Time in milliseconds of the last click, kept across tests. It starts at 0, so the first
     * click never waits.
     */
    private static long lastClick;

    private DemoVehicle() {
    }

    /** The demo program copied into dir, the vehicle file named by the setting, the adapter linked. */
    static File install(File dir) throws Exception {
        return install(MAKE, dir);
    }

    /** As install(dir), the program of the backend's data at program (a make's DiagnosisProgram/...). */
    public static File install(File program, File dir) throws Exception {
        // The program goes in before the link, and the same dir is returned to the caller.
        installProgram(program, dir);
        linkVehicle();
        return dir;
    }

    /** The vehicle file named by the setting, the adapter linked. */
    public static void linkVehicle() throws Exception {
        // the user reads Chinese
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication(), "shared_file").setAppLanguage(0);
        // a car of its own: the native stand-in keeps a vehicle file's state (cleared codes) for the process
        File vehicle = File.createTempFile("vehicle", ".txt");
        // The file is removed when the JVM exits, not at the end of the test.
        vehicle.deleteOnExit();
        // REPLACE_EXISTING is needed because createTempFile has already created the empty file.
        Files.copy(new File("stubs/backend/data/demo-vehicle.txt").toPath(), vehicle.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The property is process-wide, and each call points it at a new copy, so no test sees
        // another's cleared codes.
        System.setProperty("mds.vehicle", vehicle.getAbsolutePath());
        linkAdapter();
    }

    /** The program copied into dir, plain. */
    public static void installProgram(File program, File dir) throws Exception {
        copy(program, dir);
        // A package with the debug file is read plain, and carries its library as such.
        Files.copy(new File(dir, "Car_Type_Num.txt").toPath(), new File(dir, "Car_Type_Num_Debug.txt").toPath());
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            // Path.endsWith compares whole name elements, so it matches only files named exactly
            // so.txt, not any name ending in those letters. Each match is copied as libprotocol.so
            // in its own folder.
            for (Path file : (Iterable<Path>) files.filter(f -> f.endsWith("so.txt"))::iterator) {
                Files.copy(file, file.resolveSibling("libprotocol.so"));
            }
        }
    }

    // What the home screen sets up: the log service it binds, and the adapter bound to the
    // account, which the host finds and links.
    private static void linkAdapter() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore prefs = PreferenceStore.getInstance(app, "shared_file");
        // Robolectric creates the service and runs its onCreate. It is then handed to the
        // application as the running log service.
        FeedbackService feedback = Robolectric.setupService(FeedbackService.class);
        feedback.createDiagnoseManager(null, "0180251", prefs, "IMS_HJG_C60");
        C90Application.getInstance().setFeedbackService(feedback);
        DataTransferService transfer = Robolectric.setupService(DataTransferService.class);
        C90Application.getInstance().setDataTransferService(transfer);
        ProtocolLibLoader.getInstance().setContext(app).setTransferService(transfer);
        prefs.setFlag(SN, true);
        // A count of one bound VCI, which the vehicle screen's trial rule checks before going on.
        prefs.setVciCount(1);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(SN);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // The adapter is enabled, and the device is named by its serial, bonded and listed among
        // the bonded devices, as on a phone that had paired it.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BandVci vci = new BandVci();
        vci.setVcisn(SN);
        vci.setBluetoothadd(ADDRESS);
        vci.setIsdefault(1);
        BluetoothConnector connector = BluetoothConnector.getInstance().init(app);
        connector.setDeviceAddress(ADDRESS).setPinCode("1234").setSerialNumber(SN)
                .setBandVcis(Collections.singletonList(vci)).setReceiveListener(transfer).setDisconnected(true);
        connector.connect();
        // After connect, this broadcast plays the phone finding the device, and the idle delivers
        // it.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        // the app cancels the discovery on finding it, and the phone tells the discovery is over
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // the phone's socket brings the link up as it connects, and names the adapter as its remote device
        until(connector::isConnected);
    }

    /**
     * The route and active-path databases of the demo make, made from the database text the
     * backend serves them from, where the app keeps them once downloaded; the route the vehicle
     * list would hand on with the vehicle.
     */
    static RouteMenuTable installPaths() throws Exception {
        return installPaths("DEMO", "China/DEMO_V1");
    }

    /** As installPaths(), the route of the make's data folder, installed for its country/brand. */
    public static RouteMenuTable installPaths(String make, String countryBrand) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Initialises the storage paths only when nothing has set them yet. Later calls reuse the
        // root already chosen.
        if (TextUtils.isEmpty(StoragePaths.rootDir)) {
            StoragePaths.initialize(app, PreferenceStore.getInstance(app, "shared_file"), "HJG_C60", "IMS_HJG_C60",
                    true, "IMS_HJG_C60");
        }
        // The VCIPATH folder under the customer directory, the same one the splash test checks
        // for.
        File paths = new File(StoragePaths.customerDir, "VCIPATH");
        // Both databases are built from the same script. For example, country/brand China/DEMO_V1
        // gives VCIPATH/route.db and VCIPATH/China/DEMO_V1/activepath.db.
        for (File file : new File[] {new File(paths, "route.db"), new File(paths, countryBrand + "/activepath.db")}) {
            database(new File(MAKES + make + "/route/1.0/activepath.sql"), file);
        }
        // The first route; get(0) throws if the database yields none.
        return VinUtils.getRouteMenus().get(0);
    }

    /** The VIN library the backend serves, where the app keeps it once downloaded. */
    public static void installVinLibrary() throws Exception {
        database(new File("stubs/backend/data/vinlib/1.0/brandfromvin.sql"), new File(VciDBManager.getVinLibDBPath()));
    }

    private static void database(File script, File file) throws Exception {
        // Deleting the old file first means the statements always run on an empty database.
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Statements are split where a semicolon ends a line; blank pieces, such as the one after
        // the last semicolon, are skipped.
        for (String statement : new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8).split(";\n")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
        db.close();
    }

    /**
     * Copies a tree. The walk lists each folder before what is inside it, so target folders exist
     * before their files are copied. For example, from/a/b.txt goes to to/a/b.txt.
     */
    public static void copy(File from, File to) throws Exception {
        try (Stream<Path> files = Files.walk(from.toPath())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.toPath().resolve(from.toPath().relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** The function list of the engine, reached by choosing the model and the system. */
    static ChooseFunctionActivity openEngine(File program) {
        VehicleRightActivity vehicle = openProgram(program, null);
        // Row 0 of the first level is the model. Choosing it adds the system level, which the wait
        // looks for before row 0 of that level is clicked.
        click(menuLevels(vehicle).get(0), 0);
        until(() -> menuLevels(vehicle).size() == 2);
        click(menuLevels(vehicle).get(1), 0);
        return next(vehicle, ChooseFunctionActivity.class);
    }

    /** The model list of the program, as the vehicle list opens it. */
    static VehicleRightActivity openProgram(File program, RouteMenuTable route) {
        IntentTitleLeader title = new IntentTitleLeader();
        // The trail the vehicle list starts: the make, then the vehicle and its version.
        HashMap<Integer, String> trail = new HashMap<>();
        trail.put(0, "演示车");
        trail.put(1, "演示车型==V1.00");
        title.setMapLeader(trail);
        title.setTitleString("演示车型");
        Bundle extras = new Bundle();
        // The program path, with a trailing separator.
        extras.putString("DiagnosisProgramPath", program.getPath() + File.separator);
        // the make's folder, above the region and the vehicle
        extras.putString("BaseDiagnosisProgramPath", program.getParentFile().getParent() + File.separator);
        extras.putSerializable("titleLeader", title);
        // The vehicle as the region's list gives it.
        String region = DEMO + "menu/CAR/DEMO/China/";
        // Parses the region's Menu.xml with its string table and takes the first vehicle, as the
        // vehicle list would hand it on.
        extras.putSerializable("vehicle_menu", new VehicleMenuParser(RuntimeEnvironment.getApplication(),
                StrTableUtils.loadStrTable(region, "StrTable.txt", false)).parseMenuList(region, "Menu.xml", false).get(0));
        // May be null, as openEngine passes it.
        extras.putParcelable("routeMenu", route);
        VehicleRightActivity vehicle = open(VehicleRightActivity.class, new Intent().putExtras(extras));
        // Waits until the screen has shown its first menu level.
        until(() -> menuLevels(vehicle).size() == 1);
        return vehicle;
    }

    /**
     * One list for each child of the level container, in order: index 0 is the first level.
     */
    static List<ListView> menuLevels(Activity activity) {
        List<ListView> lists = new ArrayList<>();
        ViewGroup container = activity.findViewById(R.id.linearVehicleRight);
        for (int i = 0; i < container.getChildCount(); i++) {
            lists.add(container.getChildAt(i).findViewById(R.id.listViewThree));
        }
        return lists;
    }

    /**
     * Runs the main looper, its clock going along (the screens post with delays), until done
     * holds: 10 s at most.
     */
    public static void until(BooleanSupplier done) {
        // A real-time deadline. The looper's clock moves separately, in the steps below.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("not within 10 s");
            }
            // Moves the looper's clock 20 ms, which runs posts whose delay has come due. The 10 ms
            // of real sleep gives background threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the dialog shown last. */
    public static String dialogText() {
        // Trims the space that texts appends after the last text.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).trim();
    }

    /** The view showing text, found in the given one. */
    public static View withText(View view, String text) {
        // contentEquals compares the characters of any CharSequence, including text with spans.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            // Each visible TextView's text is followed by one space, in depth-first order.
            texts.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    // The app drops a click that comes within a second of the one before.
    private static void awaitClick() {
        // Waits until 1100 ms have passed since the last click, 100 ms beyond the app's filter.
        // For example, a click 300 ms after the last one sleeps 800 ms.
        long wait = lastClick + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Set after the wait, so it records the time of this click.
        lastClick = System.currentTimeMillis();
    }

    public static void press(View button) {
        awaitClick();
        button.performClick();
    }

    static void click(ListView list, int position) {
        awaitClick();
        // A fresh row view for the position, passed to the item click as the clicked view.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    /** The screen the given one starts next, built from the intent it started it with. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // The peek leaves the intent in place, so the wait can look at it repeatedly.
        // getNextStartedActivity then takes it off the queue.
        Supplier<Intent> started = () -> shadowOf(from).peekNextStartedActivity();
        until(() -> started.get() != null && type.getName().equals(started.get().getComponent().getClassName()));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return open(type, intent);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the screen through resume. The controller is kept so close can end the
        // screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(0, controller);
        return controller.get();
    }

    /**
     * Closes the screens opened, the last first, stops what the engine still runs, unlinks the adapter,
     * and drops the records of the session logs, which no later test is to upload.
     */
    public static void close() {
        for (ActivityController<?> controller : opened) {
            // Ends each screen through pause, stop and destroy, newest first.
            controller.pause().stop().destroy();
        }
        opened.clear();
        AnalysePresenter.getInstance().stop();
        // The same disconnect broadcast the host would send, for the adapter linkAdapter
        // connected.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)));
        shadowOf(Looper.getMainLooper()).idle();
        // Removes the first record until none is left.
        for (DiagnoseLogVehicleInfo log; (log = DiagnoseLogDbUtils.getInstance().queryFirst()) != null; ) {
            DiagnoseLogDbUtils.getInstance().delete(log);
        }
    }
}
