/*
 * Tests VIN scan records. Each test points DBVincRecordsManager at a new directory, so no records
 * carry over between tests. save inserts records directly, and show hosts VincRecordsFragment in a
 * bare activity and returns its view once the main looper is idle. The first test runs a whole VIN
 * check through DemoVehicle, with the demo files installed and sockets shadowed by PhoneSocket. It
 * then checks the result screen and that the run was recorded and listed. The other tests check
 * the list order and the empty note.
 */
package com.jallalor.mds.vinc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.AppStart;
import com.jallalor.mds.activity.diagnosis.DemoVehicle;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.vinc.DBVincRecordsManager;
import com.jallalor.mds.sdk.vinc.VincRecord;
import com.jallalor.mds.vinc.VincRecordAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * VIN scan records: each read is stored in VincRecord.db (DBVincRecordsManager, as VincScanResultActivity
 * saves it) and listed newest first on VincRecordsFragment; with none stored the empty note shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PhoneSocket.class)
public class VincRecordsTest {

    /**
     * A relative path, resolved against the directory the tests run in.
     */
    private static final String OBDII = "stubs/backend/data/makes/OBDII/";

    @Before
    public void setUp() {
        // The nanoTime suffix makes each test's database directory new, and the singleton manager
        // is initialized on it with a trailing separator.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "vinc" + System.nanoTime());
        dir.mkdirs();
        DBVincRecordsManager.getInstance().init(dir.getAbsolutePath() + File.separator);
    }

    /**
     * Stores a record with a fixed plate and an empty JSON result list; the normal flag becomes
     * its result state.
     */
    private static VincRecord save(long time, String vin, boolean normal) throws Exception {
        VincRecord record = new VincRecord();
        record.setCheckTime(time);
        record.setVin(vin);
        record.setCarNum("京A12345");
        record.setResultState(normal);
        record.setResultJson("[]");
        DBVincRecordsManager.getInstance().insertRecordData(record);
        return record;
    }

    private static View show() {
        // A bare FragmentActivity is enough to host the fragment.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VincRecordsFragment fragment = new VincRecordsFragment();
        // commitNow attaches the fragment at once, and the idle lets its posted loading finish
        // before the view is read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    @Test
    public void vinCheckRunIsRecordedAndListed() throws Exception {
        // The VIN library, the OBD-II program and route as downloaded, the VIN check's program, the adapter linked.
        DemoVehicle.installPaths("OBDII", "China/OBDII");
        DemoVehicle.installVinLibrary();
        File icon = new File(StoragePaths.menuDir, "DIAGNOSIS/OBDII/China/OBDII/obdii.png");
        icon.getParentFile().mkdirs();
        Files.copy(new File(OBDII, "menu/DIAGNOSIS/OBDII/China/OBDII/obdii.png").toPath(), icon.toPath());
        DemoVehicle.installProgram(new File(OBDII, "DiagnosisProgram/VINCHECK/VINCHECK/China/OBDII"),
                new File(StoragePaths.diagnosisProgramDir, "VINCHECK/VINCHECK/China/OBDII"));
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DemoVehicle.install(new File(OBDII, "DiagnosisProgram/DIAGNOSIS/OBDII/China/OBDII"),
                new File(StoragePaths.diagnosisProgramDir, "DIAGNOSIS/OBDII/China/OBDII"));
        VincMainFragment main = new VincMainFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, main).commitNow();
        // The start button opens VincScanActivity, which next() returns once it has started from
        // the home activity.
        DemoVehicle.press(main.getView().findViewById(R.id.btStartDetection));
        VincScanActivity scan = DemoVehicle.next(home, VincScanActivity.class);
        // The VIN library gives the demo car a brand without a VIN-check table: the tester picks the brand, OBD-II.
        DemoVehicle.until(() -> ShadowDialog.getLatestDialog() instanceof NoMatchDialog
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rvSelectVehicleBrand)).getAdapter().getItemCount() == 1);
        RecyclerView brands = ShadowDialog.getLatestDialog().findViewById(R.id.rvSelectVehicleBrand);
        // The dialog's list is measured and laid out at 720x1280; without this it would have no
        // child to click.
        brands.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        brands.layout(0, 0, 720, 1280);
        brands.getChildAt(0).performClick();
        // The systems' VINs read over OBD-II agree with the OBD VIN.
        VincScanResultActivity result = DemoVehicle.next(scan, VincScanResultActivity.class);
        String shown = DemoVehicle.texts(result.getWindow().getDecorView());
        // The shown text is the failure message, so a mismatch prints what the screen held.
        assertTrue(shown, shown.contains("发动机 LSVAB2BR5AN012345") && shown.contains("检测结果：正常"));
        View list = show();
        RecyclerView records = list.findViewById(R.id.rvResultList);
        // The result screen saved exactly one record for this run.
        assertEquals(1, records.getAdapter().getItemCount());
        assertEquals("LSVAB2BR5AN012345", ((VincRecordAdapter) records.getAdapter()).getItem(0).getVin());
        // Closes DemoVehicle once the run has been checked.
        DemoVehicle.close();
    }

    @Test
    public void twoRecordsAreListedNewestFirst() throws Exception {
        // The later check time, 2000, belongs to the second VIN, which must therefore be listed
        // first.
        save(1000L, "LSVAB4BR5EN123456", true);
        save(2000L, "LFV2A21K6D4000001", false);
        View view = show();

        RecyclerView list = view.findViewById(R.id.rvResultList);
        VincRecordAdapter adapter = (VincRecordAdapter) list.getAdapter();
        assertNotNull(adapter);
        assertEquals(2, adapter.getItemCount());
        assertEquals("LFV2A21K6D4000001", adapter.getItem(0).getVin());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void noRecordsShowTheEmptyNote() {
        // With nothing stored, the note is shown and the list is hidden.
        View view = show();
        assertEquals(View.VISIBLE, view.findViewById(R.id.tvNoRecordNote).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.rvResultList).getVisibility());
    }
}
