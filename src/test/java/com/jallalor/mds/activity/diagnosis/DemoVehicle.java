package com.jallalor.mds.activity.diagnosis;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.activity.ChooseFunctionActivity;
import com.jallalor.mds.activity.VehicleRightActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.bluetooth.pojo.BandVci;
import com.jallalor.mds.sdk.datatransfer.DataTransferService;
import com.jallalor.mds.sdk.feedback.FeedbackService;
import com.jallalor.mds.sdk.protocol.ProtocolLibLoader;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.menu.VehicleMenuParser;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.okhttp.request.MainLooperWait;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Test aid: the demo make the replacement backend serves, installed as a downloaded program in
 * plain (debug) form, the simulated vehicle beside the server's data, and a bound adapter that
 * Robolectric's Bluetooth shadows link up as the phone would; then the program's screens as the
 * app opens them, each from the intent the one before it starts.
 */
final class DemoVehicle {
    static final String SN = "980012345678";
    static final String ADDRESS = "00:11:22:33:44:55";
    private static final String DEMO = "stubs/backend/data/makes/DEMO/";
    private static final File MAKE = new File(DEMO + "DiagnosisProgram/CAR/DEMO/China/DEMO_V1");

    private static long lastClick;

    private DemoVehicle() {
    }

    /** The demo program copied into dir, the vehicle file named by the setting, the adapter linked. */
    static File install(File dir) throws Exception {
        try (Stream<Path> files = Files.walk(MAKE.toPath())) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = dir.toPath().resolve(MAKE.toPath().relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // A package with the debug file is read plain, and carries its library as such.
        Files.copy(new File(dir, "Car_Type_Num.txt").toPath(), new File(dir, "Car_Type_Num_Debug.txt").toPath());
        Files.copy(new File(dir, "ENGINE/FUNC/so.txt").toPath(), new File(dir, "ENGINE/FUNC/libprotocol.so").toPath());
        System.setProperty("mds.vehicle", new File("stubs/backend/data/demo-vehicle.txt").getAbsolutePath());
        linkAdapter();
        return dir;
    }

    // What the home screen sets up: the log service it binds, and the adapter bound to the
    // account, which the host finds and links.
    private static void linkAdapter() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore prefs = PreferenceStore.getInstance(app, "shared_file");
        FeedbackService feedback = Robolectric.setupService(FeedbackService.class);
        feedback.createDiagnoseManager(null, "0180251", prefs, "IMS_HJG_C60");
        C90Application.getInstance().setFeedbackService(feedback);
        DataTransferService transfer = Robolectric.setupService(DataTransferService.class);
        C90Application.getInstance().setDataTransferService(transfer);
        ProtocolLibLoader.getInstance().setContext(app).setTransferService(transfer);
        prefs.setFlag(SN, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(SN);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        BandVci vci = new BandVci();
        vci.setVcisn(SN);
        vci.setBluetoothadd(ADDRESS);
        vci.setIsdefault(1);
        BluetoothConnector connector = BluetoothConnector.getInstance().init(app);
        connector.setDeviceAddress(ADDRESS).setPinCode("1234").setSerialNumber(SN)
                .setBandVcis(Collections.singletonList(vci)).setReceiveListener(transfer).setDisconnected(true);
        connector.connect();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        MainLooperWait.until(() -> true);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        MainLooperWait.until(connector::isConnected);
    }

    /** The function list of the engine, reached by choosing the model and the system. */
    static ChooseFunctionActivity openEngine(File program) {
        IntentTitleLeader title = new IntentTitleLeader();
        // The trail the vehicle list starts: the make, then the vehicle and its version.
        HashMap<Integer, String> trail = new HashMap<>();
        trail.put(0, "演示车");
        trail.put(1, "演示车型==V1.00");
        title.setMapLeader(trail);
        title.setTitleString("演示车型");
        Bundle extras = new Bundle();
        extras.putString("DiagnosisProgramPath", program.getPath() + File.separator);
        extras.putString("BaseDiagnosisProgramPath", program.getParent() + File.separator);
        extras.putSerializable("titleLeader", title);
        // The vehicle as the region's list gives it.
        String region = DEMO + "menu/CAR/DEMO/China/";
        extras.putSerializable("vehicle_menu", new VehicleMenuParser(RuntimeEnvironment.getApplication(),
                StrTableUtils.loadStrTable(region, "StrTable.txt", false)).parseMenuList(region, "Menu.xml", false).get(0));
        VehicleRightActivity vehicle = Robolectric.buildActivity(VehicleRightActivity.class,
                new Intent().putExtras(extras)).setup().get();
        MainLooperWait.until(() -> menuLevels(vehicle).size() == 1);
        click(menuLevels(vehicle).get(0), 0);
        MainLooperWait.until(() -> menuLevels(vehicle).size() == 2);
        click(menuLevels(vehicle).get(1), 0);
        return next(vehicle, ChooseFunctionActivity.class);
    }

    private static List<ListView> menuLevels(Activity activity) {
        List<ListView> lists = new ArrayList<>();
        ViewGroup container = activity.findViewById(R.id.linearVehicleRight);
        for (int i = 0; i < container.getChildCount(); i++) {
            lists.add(container.getChildAt(i).findViewById(R.id.listViewThree));
        }
        return lists;
    }

    // The app drops a click that comes within a second of the one before.
    static void click(ListView list, int position) {
        long wait = lastClick + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        lastClick = System.currentTimeMillis();
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    /** The screen the given one starts next, built from the intent it started it with. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Supplier<Intent> started = () -> shadowOf(from).peekNextStartedActivity();
        MainLooperWait.until(() -> started.get() != null && type.getName().equals(started.get().getComponent().getClassName()));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
