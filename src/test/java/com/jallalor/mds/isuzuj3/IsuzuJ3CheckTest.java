package com.jallalor.mds.isuzuj3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import com.jallalor.mds.AppStart;
import com.jallalor.mds.activity.diagnosis.DemoVehicle;
import com.jallalor.mds.fragment.VehicleGroupFragment;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.database.VehicleDbManager;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.isuzuj3.DBIsuzuJ3CheckRecordsManager;
import com.jallalor.mds.sdk.isuzuj3.DBIsuzuJ3OdbDataManager;
import com.jallalor.mds.sdk.update.VciUpdateManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import stations.StationHttpServer;

/**
 * The Isuzu J3 check: the vehicle chosen on the J3 page, registered, scanned over OBD by the engine on the
 * simulated vehicle, the VIN it read confirmed; the check's record is saved and uploaded to the J3 upload
 * host (mds.j3.upload, here the station HTTP stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PhoneSocket.class)
public class IsuzuJ3CheckTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String ANCHE = "stubs/backend/data/makes/ANCHE/";

    private StationHttpServer station;

    @Before
    public void setUp() throws Exception {
        station = StationHttpServer.start("--port", "0", "--dir", tmp.newFolder("station").getPath());
        System.setProperty("mds.j3.upload", "http://127.0.0.1:" + station.port());
    }

    @After
    public void tearDown() {
        DemoVehicle.close();
        station.stop();
        System.clearProperty("mds.j3.upload");
    }

    /**
     * The menus and the J3 group's vehicle (the OBD check's program) as downloaded, its row of the vehicle list as
     * the backend serves it; returns the program's folder.
     */
    private static File installJ3Vehicle() throws Exception {
        DemoVehicle.installPaths("ANCHE", "China/ANCHE");
        DemoVehicle.copy(new File("stubs/backend/data/menus"), new File(StoragePaths.menuDir));
        DemoVehicle.copy(new File(ANCHE, "menu"), new File(StoragePaths.menuDir));
        JsonArray rows = JsonParser.parseString(new String(Files.readAllBytes(new File(ANCHE, "make.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("vehicles");
        VehicleDbManager.getInstance().open(StoragePaths.downloadDir);
        VehicleDbManager.getInstance().save(Arrays.asList(new Gson().fromJson(rows, VehicleData[].class)));
        File program = new File(StoragePaths.diagnosisProgramDir, "CAR/ANCHE/China/ANCHE");
        // the files an install adds go first, as each check of this class installs the program
        new File(program, "Car_Type_Num_Debug.txt").delete();
        new File(program, "OBD/FUNC/libprotocol.so").delete();
        DemoVehicle.installProgram(new File(ANCHE, "DiagnosisProgram/CAR/ANCHE/China/ANCHE"), program);
        return program;
    }

    /**
     * The diagnosis tab's groups; the J3 page lists its vehicle's checks, and the gasoline one opens the
     * registration, which is filled in and started as the adapter links.
     */
    private static void startGasolineCheck() throws Exception {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VehicleGroupFragment()).commitNow();
        View page = home.findViewById(android.R.id.content);
        DemoVehicle.until(() -> DemoVehicle.texts(page).contains("汽油车型"));
        View tile = DemoVehicle.withText(page, "汽油车型");
        while (!tile.hasOnClickListeners()) {
            tile = (View) tile.getParent();
        }
        DemoVehicle.press(tile);
        IsuzuJ3InputMsgActivity registration = DemoVehicle.next(home, IsuzuJ3InputMsgActivity.class);
        // the adapter links as the registration waits
        DemoVehicle.linkVehicle();
        DemoVehicle.until(() -> !VciUpdateManager2.getInstance().isUpdating());
        int[] fields = {R.id.etPlateFirstName, R.id.etPlateSecondName, R.id.etPlateThirdName, R.id.tvRegisterTime,
                R.id.etOdoMeter, R.id.etVehicleCode, R.id.etCheckStation};
        String[] values = {"京", "A", "12345", "2018年01月01日", "12000", "4JJ1", "测试服务站"};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) registration.findViewById(fields[i])).setText(values[i]);
        }
        DemoVehicle.press(registration.findViewById(R.id.btStartCheck));
        DemoVehicle.next(registration, IsuzuJ3ObdResultActivity.class);
    }

    @Test
    public void vehicleOfTheJ3PageIsCheckedRecordedAndTheRecordUploaded() throws Exception {
        installJ3Vehicle();
        startGasolineCheck();

        // After the scan the dialog offers the VIN the vehicle gave; the tester confirms a special vehicle's
        // (LET...), whose record is stored to upload.
        DemoVehicle.until(() -> ShadowDialog.getLatestDialog() instanceof VinInputDialog);
        Dialog vin = ShadowDialog.getLatestDialog();
        assertEquals("LSVAB2BR5AN012345", ((TextView) vin.findViewById(R.id.tvReadVin)).getText().toString());
        ((TextView) vin.findViewById(R.id.etInputVin)).setText("LETAB2BR0AN012345");
        vin.findViewById(R.id.btConfirm).performClick();
        DemoVehicle.until(() -> DemoVehicle.dialogText().contains("检测报告上传成功！"));
        File[] uploaded = new File(tmp.getRoot(), "station/j3").listFiles();
        assertEquals(1, uploaded.length);
        assertTrue(uploaded[0].getName(), uploaded[0].getName().startsWith("4JJ1_LETAB2BR0AN012345_"));
        // The record holds the vehicle's DTCs the scan read.
        SQLiteDatabase record = SQLiteDatabase.openDatabase(uploaded[0].getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor dtcs = record.rawQuery("SELECT faultCode FROM " + DBIsuzuJ3OdbDataManager.TABLE_DTC, null)) {
            assertEquals(3, dtcs.getCount());
        }
        record.close();
        assertEquals(0, DBIsuzuJ3CheckRecordsManager.getInstance().getRecordData().size());
    }

    @Test
    public void recordWaitingInARecordsTableOfAnOlderShapeIsUploadedWithTheNewOne() throws Exception {
        installJ3Vehicle();
        // an earlier check's record waits for upload in a records table without the check station column
        File records = new File(StoragePaths.customerDir, "Records");
        records.mkdirs();
        File earlier = new File(records, "4JJ1_LETAB2BR0AN000001_20240101100000.db");
        Files.write(earlier.toPath(), new byte[]{1});
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(records, DBIsuzuJ3CheckRecordsManager.ISUZU_J3_DB_NAME), null);
        db.execSQL("DROP TABLE IF EXISTS CHECK_RECORD");
        db.execSQL("CREATE TABLE CHECK_RECORD (id INTEGER PRIMARY KEY AUTOINCREMENT, vehicleVin TEXT, checkTime TEXT,"
                + " vehicleCode TEXT, plateNum TEXT, registerTime TEXT, fileName TEXT, isUpload INTEGER)");
        db.execSQL("INSERT INTO CHECK_RECORD (vehicleVin, vehicleCode, fileName, isUpload) VALUES ('LETAB2BR0AN000001', '4JJ1', ?, 0)",
                new Object[]{earlier.getPath()});
        db.close();
        startGasolineCheck();

        DemoVehicle.until(() -> ShadowDialog.getLatestDialog() instanceof VinInputDialog);
        Dialog vin = ShadowDialog.getLatestDialog();
        ((TextView) vin.findViewById(R.id.etInputVin)).setText("LETAB2BR0AN012345");
        vin.findViewById(R.id.btConfirm).performClick();
        DemoVehicle.until(() -> DemoVehicle.dialogText().contains("检测报告上传成功！"));
        assertEquals(2, new File(tmp.getRoot(), "station/j3").listFiles().length);
    }

    @Test
    public void aScanEntryKeyedAutoIsScannedToo() throws Exception {
        // the full auto scan entry of the gasoline check
        File menu = new File(installJ3Vehicle(), "Menu.xml");
        Files.write(menu.toPath(), new String(Files.readAllBytes(menu.toPath()), StandardCharsets.UTF_8)
                .replace("vw_key=\"scan\"", "vw_key=\"auto\"").getBytes(StandardCharsets.UTF_8));
        startGasolineCheck();

        DemoVehicle.until(() -> ShadowDialog.getLatestDialog() instanceof VinInputDialog);
        assertEquals("LSVAB2BR5AN012345",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvReadVin)).getText().toString());
    }
}
