package com.jallalor.mds.isuzuj3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TextView;

import com.jallalor.mds.AppStart;
import com.jallalor.mds.activity.diagnosis.DemoVehicle;
import com.jallalor.mds.hjgc60.R;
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

import stations.StationHttpServer;

/**
 * The Isuzu J3 check: the vehicle registered, scanned over OBD by the engine on the simulated vehicle,
 * its VIN confirmed; the check's record is saved and uploaded to the J3 upload host (mds.j3.upload, here
 * the station HTTP stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PhoneSocket.class)
public class IsuzuJ3CheckTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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

    @Test
    public void checkedVehicleIsRecordedAndTheRecordUploaded() throws Exception {
        // The J3 group's vehicle (the OBD check's program) as downloaded; the registration opens, the adapter links.
        File base = tmp.newFolder("CAR", "ANCHE");
        File program = new File(base, "China/ANCHE");
        Bundle extras = new Bundle();
        extras.putString("DiagnosisProgramPath", program.getPath() + File.separator);
        extras.putString("BaseDiagnosisProgramPath", base.getPath() + File.separator);
        extras.putInt("select_item", 0);
        extras.putParcelable("routeMenu", DemoVehicle.installPaths("ANCHE", "China/ANCHE"));
        IsuzuJ3InputMsgActivity registration = Robolectric.buildActivity(IsuzuJ3InputMsgActivity.class,
                new Intent().putExtras(extras)).setup().get();
        DemoVehicle.install(new File("stubs/backend/data/makes/ANCHE/DiagnosisProgram/CAR/ANCHE/China/ANCHE"), program);
        DemoVehicle.until(() -> !VciUpdateManager2.getInstance().isUpdating());
        int[] fields = {R.id.etPlateFirstName, R.id.etPlateSecondName, R.id.etPlateThirdName, R.id.tvRegisterTime,
                R.id.etOdoMeter, R.id.etVehicleCode, R.id.etCheckStation};
        String[] values = {"京", "A", "12345", "2018年01月01日", "12000", "4JJ1", "测试服务站"};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) registration.findViewById(fields[i])).setText(values[i]);
        }
        DemoVehicle.press(registration.findViewById(R.id.btStartCheck));
        DemoVehicle.next(registration, IsuzuJ3ObdResultActivity.class);

        // After the scan the tester confirms the VIN: a special vehicle's (LET...), whose record is stored to upload.
        DemoVehicle.until(() -> ShadowDialog.getLatestDialog() instanceof VinInputDialog);
        Dialog vin = ShadowDialog.getLatestDialog();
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
}
