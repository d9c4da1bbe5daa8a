package com.jallalor.mds.obdproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jallalor.mds.AppStart;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.activity.diagnosis.DemoVehicle;
import com.jallalor.mds.fragment.ObdSetFragment;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.datatransfer.DataTransferService;
import com.jallalor.mds.sdk.feedback.FeedbackService;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.obdproject.OBDParametersList;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSocket;
import com.jallalor.mds.sdk.okhttp.request.MainLooperWait;
import com.jallalor.mds.sdk.update.VciUpdateManager2;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stations.StationFrameServer;

/**
 * The inspection station's jobs against the station frame server stand-in: the address saved on the
 * settings tab connects the station; a vehicle is registered from the waiting list the station sends; a
 * check's report (frame 0x09) and the photos of the visual check (frame 0x14) are stored by the station,
 * and the reported vehicle leaves its waiting list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PhoneSocket.class)
public class OBDStationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StationFrameServer station;
    private PreferenceStore prefs;

    @Before
    public void setUp() throws Exception {
        station = StationFrameServer.start("--port", "0", "--dir", tmp.getRoot().getPath());
        Application app = RuntimeEnvironment.getApplication();
        prefs = PreferenceStore.getInstance(app, "shared_file");
        serve(app, DataTransferService.class);
        serve(app, FeedbackService.class);
    }

    @After
    public void tearDown() throws Exception {
        closeLink();
        station.stop();
    }

    /**
     * Closes the station link and waits for its reader to end: the reader sets the disconnected state when it
     * ends, so a link opened before that would be marked disconnected.
     */
    private static void closeLink() throws InterruptedException {
        AnCheSocket.getInstance().closeSocket();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("AnCheSocket$ReadThread")) {
                thread.join(10000);
            }
        }
    }

    /** The host's part: a service the home binds answers with the binder it returns itself. */
    private static void serve(Application app, Class<? extends Service> service) {
        Intent intent = new Intent(app, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service),
                Robolectric.buildService(service, intent).create().get().onBind(intent));
    }

    /** The station home connects to the saved address, as on a start after the settings were saved. */
    private OBDMainActivity connectHome() {
        prefs.setAncheSocketAddr("127.0.0.1");
        prefs.setAncheSocketPort(station.port());
        OBDMainActivity home = Robolectric.buildActivity(OBDMainActivity.class).setup().get();
        MainLooperWait.until(() -> AnCheSocket.getInstance().getConnectState() == AnCheSocket.ANCHE_SOCKET_CONNECTED);
        return home;
    }

    /** A tester's request to the station stand-in's admin port (a GET without a body); its answer. */
    private String admin(String path, String body) {
        Request.Builder request = new Request.Builder().url("http://127.0.0.1:" + station.adminPort() + path);
        try {
            return new OkHttpClient().newCall((body == null ? request : request.post(RequestBody.create(MediaType.parse("application/json"), body)))
                    .build()).execute().body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The downloaded menus the registration reads: brand, model, and the model's "China" entry. */
    private static void downloadedMenus() throws Exception {
        StoragePaths.initialize(RuntimeEnvironment.getApplication(), PreferenceStore.getInstance(null, null),
                "HJG_C60", "IMS_HJG_C60", true, "IMS_HJG_C60");
        String[][] levels = {{"", "ANCHE"}, {"ANCHE/", "OBD"}, {"ANCHE/OBD/", "China"}};
        for (String[] level : levels) {
            File dir = new File(StoragePaths.menuDir + level[0]);
            dir.mkdirs();
            Files.write(new File(dir, "Menu.xml").toPath(), ("<menus><menu caption=\"M_" + level[1] + "\" path=\"" + level[1]
                    + "\"/></menus>").getBytes(StandardCharsets.UTF_8));
            Files.write(new File(dir, "StrTable.txt").toPath(), ("M_" + level[1] + "\t" + level[1] + "\t" + level[1] + "\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Lays the view out, as its window would, and gives the first row of its list. */
    private static View firstRow(View content, int listId) {
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1280);
        return ((RecyclerView) content.findViewById(listId)).getChildAt(0);
    }

    @Test
    public void vehiclePickedFromTheWaitingListIsRegistered() throws Exception {
        admin("/admin/vehicles", "[{\"plateNum\":\"沪B67890\",\"cylsh\":\"C002\"},"
                + "{\"plateNum\":\"京A12345\",\"cylsh\":\"C001\",\"fuelType\":\"A\",\"protocol\":\"08\"}]");
        downloadedMenus();
        OBDMainActivity home = connectHome();
        closeLink();
        // "开始检测" connects the station again and asks for the tester's name.
        home.findViewById(R.id.btStartCheck).performClick();
        View tester = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) tester.findViewById(R.id.etTestPerson)).setText("张三");
        tester.findViewById(R.id.btConfirm).performClick();
        Intent registration = shadowOf(home).getNextStartedActivity();
        assertEquals(OBDWriteInforActivity.class.getName(), registration.getComponent().getClassName());
        OBDWriteInforActivity activity = Robolectric.buildActivity(OBDWriteInforActivity.class, registration).setup().get();
        Thread.sleep(1000); // clicks closer than a second apart are dropped
        activity.findViewById(R.id.btWaitCheck).performClick();
        // The list request is one of the frames the app leaves blank: the tester sends the list.
        assertEquals("1", admin("/push", ""));
        MainLooperWait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rvWaitCheck) != null);
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The search box filters the list the station sent.
        ((EditText) list.findViewById(R.id.etLicensePlateNumber)).setText("A123");
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.rvWaitCheck)).getAdapter().getItemCount());
        firstRow(list, R.id.rvWaitCheck).findViewById(R.id.btSelect).performClick();

        assertEquals("京", ((TextView) activity.findViewById(R.id.etBrandName)).getText().toString());
        assertEquals("12345", ((TextView) activity.findViewById(R.id.etBrandNumber)).getText().toString());
        assertEquals("汽油", ((TextView) activity.findViewById(R.id.tvFuelType)).getText().toString());
        assertEquals("OBDⅡ ISO 15765-4 CAN总线", AnCheSingleton.getInstance().getProtocol());
        Thread.sleep(1000);
        activity.findViewById(R.id.btNextStep).performClick();
        View tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tip.findViewById(R.id.btYes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("京A12345", AnCheSingleton.getInstance().getPlateNum());
        assertEquals("C001", OBDParametersList.getVehicleData().getCylsh());
    }

    /** The registration page with a waiting vehicle registered, the station connected. */
    private OBDWriteInforActivity registered(String plate, String cylsh) throws Exception {
        admin("/admin/vehicles", "[{\"plateNum\":\"" + plate + "\",\"cylsh\":\"" + cylsh + "\"}]");
        downloadedMenus();
        connectHome();
        OBDWriteInforActivity activity = Robolectric.buildActivity(OBDWriteInforActivity.class).setup().get();
        AnCheSingleton.getInstance().setPlateNum(plate);
        OBDParametersList.getVehicleData().setPlateNum(plate);
        OBDParametersList.getVehicleData().setCylsh(cylsh);
        return activity;
    }

    private static <T extends OBDBaseFragment> T show(OBDWriteInforActivity activity, T fragment, Bundle arguments) {
        fragment.setArguments(arguments);
        activity.pushFragment(fragment, false);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void checkWithTheFaultLampOffReportsToTheStationAndTheVehicleLeavesTheList() throws Exception {
        OBDWriteInforActivity activity = registered("京A12345", "C001");
        Bundle selected = new Bundle();
        selected.putInt("select_item", 0);
        show(activity, new OBDIndicatorFragment(), selected);
        activity.findViewById(R.id.btFaultLampOff).performClick();

        MainLooperWait.until(() -> !"[]".equals(admin("/admin/results", null)));
        JsonObject report = JsonParser.parseString(admin("/admin/results", null)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("京A12345", report.get("hphm").getAsString());
        assertEquals("C001", report.get("cylsh").getAsString());
        assertEquals("[]", admin("/admin/vehicles", null));
    }

    @Test
    public void checkAtTheFoundPortScansTheVehicleAndReportsToTheStation() throws Exception {
        OBDWriteInforActivity activity = registered("京A12345", "C001");
        // The station's program and route as downloaded, the simulated vehicle, the account's adapter linked.
        File base = tmp.newFolder("CAR", "ANCHE");
        File program = DemoVehicle.install(new File("stubs/backend/data/makes/ANCHE/DiagnosisProgram/CAR/ANCHE/China/ANCHE"),
                new File(base, "China/ANCHE"));
        prefs.setVciCount(1);
        Bundle selected = new Bundle();
        selected.putString("DiagnosisProgramPath", program.getPath() + File.separator);
        selected.putString("BaseDiagnosisProgramPath", base.getPath() + File.separator);
        selected.putInt("select_item", 0);
        selected.putParcelable("routeMenu", DemoVehicle.installPaths("ANCHE", "China/ANCHE"));
        show(activity, new OBDConnectFragment(), selected);
        // the firmware check the link starts is done
        DemoVehicle.until(() -> !VciUpdateManager2.getInstance().isUpdating());
        activity.findViewById(R.id.btOBDFind).performClick();

        // The engine activated the system: the result lists its groups and offers the next step, whose question
        // (fault lamp lit?) leads to the report.
        DemoVehicle.until(() -> activity.findViewById(R.id.elvResultList) != null && ((ExpandableListView) activity
                .findViewById(R.id.elvResultList)).getExpandableListAdapter().getGroupCount() == 5);
        DemoVehicle.press(activity.findViewById(R.id.btNextView));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btNo).performClick();
        MainLooperWait.until(() -> !"[]".equals(admin("/admin/results", null)));
        JsonObject report = JsonParser.parseString(admin("/admin/results", null)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("京A12345", report.get("hphm").getAsString());
        DemoVehicle.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs the app: pictures decoded natively
    public void photoTakenWithTheCameraReachesTheStation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        OBDWriteInforActivity activity = registered("京A12345", "C001");
        Bundle visual = new Bundle();
        visual.putString("visual_test_data", "[]");
        visual.putString("mileage", "12000");
        OBDUploadPhotoFragment photos = show(activity, new OBDUploadPhotoFragment(), visual);

        // The app hands the camera a file uri (its empty VmPolicy allows it), which Android, for an app built for
        // SDK 29, has the start's media store turn into a content uri; the camera writes its shot there.
        AppStart.PhoneMediaStore media = AppStart.mediaStore();
        firstRow(photos.getView(), R.id.rvImage).performClick();
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 1, 1);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(media.file(output))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        MainLooperWait.until(() -> firstRow(photos.getView(), R.id.rvImage).findViewById(R.id.relatDel)
                .getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btUpload).performClick();

        MainLooperWait.until(() -> "上传成功！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        JsonObject upload = JsonParser.parseString(admin("/admin/photos", null)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("12000", upload.get("mileage").getAsString());
        String name = upload.getAsJsonArray("photos").get(0).getAsString();
        assertTrue(new File(tmp.getRoot(), "photos/京A12345/" + name).length() > 0);
    }

    @Test
    public void stationAddressSavedOnTheSettingsTabConnectsTheStation() {
        C90Application.getInstance().setLoginUser(new LoginUser());
        OBDMainActivity home = Robolectric.buildActivity(OBDMainActivity.class).setup().get();
        home.findViewById(R.id.rbSet).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ObdSetFragment settings = (ObdSetFragment) home.getSupportFragmentManager().findFragmentByTag("3");
        ((EditText) settings.getView().findViewById(R.id.etServerAddress)).setText("127");
        ((EditText) settings.getView().findViewById(R.id.etAddressTwo)).setText("0");
        ((EditText) settings.getView().findViewById(R.id.etAddressThree)).setText("0");
        ((EditText) settings.getView().findViewById(R.id.etAddressFourth)).setText("1");
        ((EditText) settings.getView().findViewById(R.id.etServerPort)).setText(String.valueOf(station.port()));
        home.findViewById(R.id.rightView).performClick();

        MainLooperWait.until(() -> AnCheSocket.getInstance().getConnectState() == AnCheSocket.ANCHE_SOCKET_CONNECTED);
        assertEquals("127.0.0.1", prefs.getAncheSocketAddr());
        assertEquals(station.port(), prefs.getAncheSocketPort());
    }

    @Test
    public void stationClosingTheLinkIsReportedForAFlavourWithoutLengthField() throws Exception {
        AnCheSocket socket = AnCheSocket.getInstance();
        socket.init("IMS_ANCHE");
        try (ServerSocket server = new ServerSocket(0)) {
            socket.startConnect("127.0.0.1", server.getLocalPort());
            Socket peer = server.accept();
            MainLooperWait.until(() -> socket.getConnectState() == AnCheSocket.ANCHE_SOCKET_CONNECTED);
            peer.close();
            MainLooperWait.until(() -> socket.getConnectState() == AnCheSocket.ANCHE_SOCKET_DISCONNECTED);
        } finally {
            socket.init("IMS_HJG_C60");
        }
    }

    @Test
    public void messageSentDuringAFileUploadReachesTheStationAfterTheFile() throws Exception {
        byte[] content = new byte[8 << 20];
        Arrays.fill(content, (byte) 'A');
        File file = tmp.newFile("report.bin");
        Files.write(file.toPath(), content);
        AnCheSocket socket = AnCheSocket.getInstance();
        try (ServerSocket server = new ServerSocket()) {
            // a small window: the station reads only the head before the message, so the upload is still going
            server.setReceiveBufferSize(4096);
            server.bind(new InetSocketAddress("127.0.0.1", 0));
            socket.startConnect("127.0.0.1", server.getLocalPort());
            DataInputStream in = new DataInputStream(server.accept().getInputStream());
            MainLooperWait.until(() -> socket.getConnectState() == AnCheSocket.ANCHE_SOCKET_CONNECTED);
            socket.sendFileToServer(file);
            byte[] head = new byte[1 + 4 + 1 + file.getName().length() + 4];
            in.readFully(head);
            socket.sendTimeMessage("20240101100000");

            // the file, its check byte, then the time frame: 0x16, length, the time, its check byte
            byte[] rest = new byte[content.length + 1 + 18];
            in.readFully(rest);
            assertEquals("20240101100000", new String(rest, rest.length - 15, 14, StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void reportLargerThanTheFrameBufferReachesTheStation() {
        connectHome();
        char[] remark = new char[12000];
        Arrays.fill(remark, 'A');
        AnCheSocket.getInstance().sendJbtResultData("{\"hphm\":\"京A12345\",\"remark\":\"" + new String(remark) + "\"}");

        MainLooperWait.until(() -> !"[]".equals(admin("/admin/results", null)));
        JsonObject report = JsonParser.parseString(admin("/admin/results", null)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(remark.length, report.get("remark").getAsString().length());
    }

    @Test
    public void closedStationHomeLeavesNoServiceBound() {
        C90Application.getInstance().setLoginUser(new LoginUser());
        ActivityController<OBDMainActivity> home = Robolectric.buildActivity(OBDMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        home.pause().stop().destroy();

        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
