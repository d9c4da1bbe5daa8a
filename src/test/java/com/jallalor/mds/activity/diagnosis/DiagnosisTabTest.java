/*
 * Walks the home screen's diagnosis tab through to the demo program. setUp copies the menu files
 * into the app's menu folder, saves one vehicle row, binds the home's services, and points the
 * static client URL at a MockWebServer. That server answers the program lookup and serves the zip
 * that program() builds. The test taps the make's tile, starts the download from the model list's
 * dialog, and waits until the zip has been served and the download task reports FINISH. It then
 * checks that the vehicle screen opened exactly once and lists the model and its system. tearDown
 * restores the static URL and shuts the server down.
 */
package com.jallalor.mds.activity.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.jallalor.mds.activity.DiagnosisActivity;
import com.jallalor.mds.activity.HomeActivity;
import com.jallalor.mds.activity.VehicleRightActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.database.VehicleDbManager;
import com.jallalor.mds.sdk.datatransfer.DataTransferService;
import com.jallalor.mds.sdk.feedback.FeedbackService;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport;
import com.jallalor.mds.sdk.okhttp.download.OkHttpDownloadManager;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.scan.service.CheckUploadService;
import com.jallalor.mds.sdk.util.AesUtil;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * From the home's diagnosis tab to the demo make's program: the menus as the menu download leaves
 * them, the vehicle's row of the vehicle list, then the program downloaded from the vendor's
 * download service (a MockWebServer) as a package the app reads encrypted, and its model and system.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp")
public class DiagnosisTabTest {

    private MockWebServer server;
    /**
     * Holds the static URL as it was before setUp, so that tearDown can put it back.
     */
    private String imsClientNewUrl;
    /**
     * Set by the dispatcher, which runs on the server's own threads, when the zip is requested;
     * the test waits on it from the main thread, so it is atomic.
     */
    private final AtomicBoolean served = new AtomicBoolean();

    @Before
    public void setUp() throws Exception {
        Application app = DownloadTestSupport.freshApp();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceStore.getInstance(app, "shared_file").setAppLanguage(0);
        // The shared menus go in first, then the DEMO make's own menu, both into the one menu
        // folder.
        DemoVehicle.copy(new File("stubs/backend/data/menus"), new File(StoragePaths.menuDir));
        DemoVehicle.copy(new File("stubs/backend/data/makes/DEMO/menu"), new File(StoragePaths.menuDir));
        // The tab shows the text given to setCn and the model list the one given to
        // setVehicleBrand, the two texts the test waits for; the vehicle number is also the key
        // the download task is fetched by later.
        VehicleData vehicle = new VehicleData();
        vehicle.setVehiclenum("HJGC60DEMO00100001");
        vehicle.setCn("演示车");
        vehicle.setVehicleBrand("演示车型");
        vehicle.setMaxver("V1.00");
        vehicle.setClientPath("CAR/DEMO/China/DEMO_V1");
        // The database is opened on the download folder before the row is saved into it.
        VehicleDbManager.getInstance().open(StoragePaths.downloadDir);
        VehicleDbManager.getInstance().save(Collections.singletonList(vehicle));
        // The zip is built once, before the server answers, so every request for it gets the same
        // bytes.
        byte[] program = program();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any path under /program/ gets the zip, whatever its file name, and the flag
                // tells the test the transfer has begun.
                if (request.getPath().startsWith("/program/")) {
                    served.set(true);
                    return new MockResponse().setBody(new Buffer().write(program));
                }
                // where the program of the vehicle lies (serviceno 124); nothing else is served
                return !request.getPath().contains("serviceno=124") ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody("{\"resultcode\":\"0000\",\"ciphercode\":\"\",\"versionnum\":\"V1.00\",\"versionpath\":\""
                        + server.url("/program/V1.00/HJGC60DEMO00100001.zip") + "\",\"clientpath\":\"CAR/DEMO/China/DEMO_V1\","
                        + "\"vehiclenum\":\"HJGC60DEMO00100001\"}");
            }
        });
        // the services the home binds answer with their own binders, as on a phone
        for (Class<? extends Service> service : Arrays.asList(DataTransferService.class, FeedbackService.class, CheckUploadService.class)) {
            // Each service is built and created with Robolectric, and its onBind result is
            // registered for the intent, so that a bindService call from the home receives that
            // binder.
            Intent intent = new Intent(app, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service),
                    Robolectric.buildService(service, intent).create().get().onBind(intent));
        }
        imsClientNewUrl = AppConfig.imsClientNewUrl;
        // Swapped only after the original is saved; tearDown must restore it, or later tests would
        // send to a server that has been shut down.
        AppConfig.imsClientNewUrl = server.url("/ims_new/ClientServletNew").toString();
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.imsClientNewUrl = imsClientNewUrl;
        DemoVehicle.close();
        server.shutdown();
    }

    // The demo program zipped as the vendor serves it: its files encrypted, but for its version file and
    // adapter configuration, which the app reads plain.
    private static byte[] program() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Files.walk covers every file under the make folder, and the try closes both the walk and
        // the zip stream.
        try (ZipOutputStream out = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(DemoVehicle.MAKE.toPath())) {
            // Casting the stream's iterator method to Iterable lets a for loop walk only the
            // regular files.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Names are made relative to the make folder, so the zip entries start at the
                // program's root.
                String name = DemoVehicle.MAKE.toPath().relativize(file).toString();
                byte[] data = Files.readAllBytes(file);
                out.putNextEntry(new ZipEntry(name));
                // Files whose names end in Car_Type_Num.txt or VCICfg.xml are stored as they are;
                // every other file is read as UTF-8 text and stored as encryptAes's output under
                // the app's key.
                out.write(name.matches(".*(Car_Type_Num.txt|VCICfg.xml)") ? data
                        : AesUtil.encryptAes(new String(data, StandardCharsets.UTF_8), AppConfig.aesKey));
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void theMakeOfTheDiagnosisTabDownloadsItsProgramWhichListsTheModelAndSystem() throws Exception {
        // setup runs create, start and resume, so the tab loads its tiles.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DemoVehicle.until(() -> DemoVehicle.texts(home.getWindow().getDecorView()).contains("演示车"));
        // the make's tile of the tab's page
        View tile = DemoVehicle.withText(home.getWindow().getDecorView(), "演示车");
        // The caption's own view has no listener, so the loop climbs through the parents until one
        // has a click listener, and that view is the tile to press.
        while (!tile.hasOnClickListeners()) {
            tile = (View) tile.getParent();
        }
        DemoVehicle.press(tile);

        DiagnosisActivity make = DemoVehicle.next(home, DiagnosisActivity.class);
        DemoVehicle.until(() -> DemoVehicle.texts(make.getWindow().getDecorView()).contains("演示车型"));
        // Row 0 of the model list is clicked, which raises the download dialog awaited next.
        DemoVehicle.click(make.findViewById(R.id.listView), 0);
        DemoVehicle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        DemoVehicle.press(ShadowDialog.getLatestDialog().findViewById(R.id.btnDownloadConfirm));
        // the main thread is busy while the package comes and is unzipped: the download's states wait for it,
        // and the finish is heard once
        DemoVehicle.until(served::get);
        DownloadTask task = OkHttpDownloadManager.getInstance().getDownloadTask("HJGC60DEMO00100001");
        // Polls for up to ten seconds with real sleeps while the download runs off the main
        // thread; if FINISH never comes, the loop simply ends and the next step fails.
        for (long end = System.currentTimeMillis() + 10000; task.progress.status != Progress.FINISH && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }

        VehicleRightActivity vehicle = DemoVehicle.next(make, VehicleRightActivity.class);
        // the finished download opens the vehicle once
        long settled = System.currentTimeMillis() + 1000;
        DemoVehicle.until(() -> System.currentTimeMillis() > settled);
        assertNull(shadowOf(make).getNextStartedActivity());
        // The first menu level lists the model, and clicking it adds a second level whose first
        // item is the engine system.
        assertEquals("演示车型 2020款", ((VehicleMenu) DemoVehicle.menuLevels(vehicle).get(0).getAdapter().getItem(0)).getCaption(false));
        DemoVehicle.click(DemoVehicle.menuLevels(vehicle).get(0), 0);
        DemoVehicle.until(() -> DemoVehicle.menuLevels(vehicle).size() == 2);
        assertEquals("发动机", ((VehicleMenu) DemoVehicle.menuLevels(vehicle).get(1).getAdapter().getItem(0)).getCaption(false));
    }
}
