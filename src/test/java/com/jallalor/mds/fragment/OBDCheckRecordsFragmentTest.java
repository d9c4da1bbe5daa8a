/*
 * Exercises the whole record path of an OBD check under Robolectric. finishCheck fills the
 * process-wide AnCheSingleton with a plate, VIN, fuel, lamp and connection state, and lets
 * FormatObdScanResultDataPresenter format the result. The tests then read that result back in
 * three places: from NmobdUploader's store, from the views of OBDCheckRecordsActivity, and from
 * the list in OBDCheckRecordsFragment. The singleton, the uploader and the presenter's diagnosis
 * data all outlive a test, so setUp resets them before each one; without that reset, records from
 * an earlier test would change the counts and order asserted here.
 */
package com.jallalor.mds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.adapter.CheckRecordsAdapter;
import com.jallalor.mds.hjgc.R;
import com.jallalor.mds.obdproject.OBDCheckRecordsActivity;
import com.jallalor.mds.sdk.nmobd.NmobdReport;
import com.jallalor.mds.sdk.nmobd.NmobdUploader;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton;
import com.jallalor.mds.sdk.obdproject.anche.bean.JBTCheckResultBean;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.presenter.FormatObdScanResultDataPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * OBD check records: a finished check is saved (FormatObdScanResultDataPresenter -> NmobdUploader ->
 * checkRecords.db), listed and searched on OBDCheckRecordsFragment, and opened on OBDCheckRecordsActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class OBDCheckRecordsFragmentTest {

    @Before
    public void setUp() {
        // The nanoTime suffix gives every test its own folder, so the store the uploader is
        // pointed at next starts empty even though the application files dir is shared.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "obd" + System.nanoTime());
        dir.mkdirs();
        NmobdUploader.getInstance().init(dir.getAbsolutePath());
        FormatObdScanResultDataPresenter.clearDiagnosisData();
    }

    /** One check as the scan-result screen finishes it: plate, VIN, lamp and communication state. */
    private static NmobdReport finishCheck(String plate, String vin, boolean faultLampOn) {
        // Clearing first keeps the previous call's diagnosis data out of this report, since
        // several tests finish two checks in a row.
        FormatObdScanResultDataPresenter.clearDiagnosisData();
        AnCheSingleton singleton = AnCheSingleton.getInstance();
        singleton.setPlateNum(plate);
        singleton.setVinStr(vin);
        // The fuel is fixed; only the plate, VIN and lamp state vary between checks.
        singleton.setFuel("汽油");
        // The tests tie this flag to the verdict: true gives a jcjg of 合格, and false gives 不合格 in
        // both jcjg and obdxtgzzsq, with retest content in redetterm.
        singleton.setFaultLampOn(faultLampOn);
        // The check is marked as connected, and the stored report of such a check carries 通讯成功 as
        // txjg.
        singleton.setAfterConnection(true);
        // formatResultDate both returns the report and stores it. The first test ignores the
        // returned value yet still finds two records, so the saving happens inside this call.
        return new FormatObdScanResultDataPresenter().formatResultDate();
    }

    @Test
    public void finishedCheckIsSavedAndFoundByPlateOrVin() {
        finishCheck("京A12345", "LSVAB4BR5EN123456", true);
        finishCheck("沪B67890", "LFV2A21K6D4000001", true);

        // getRecords returns the oldest record first: the first check's plate sits at index 0,
        // which is the reverse of the fragment's list.
        List<NmobdReport> records = NmobdUploader.getInstance().getRecords();
        assertEquals(2, records.size());
        assertEquals("京A12345", records.get(0).getLicensePlateNumber());
        // The check result is kept as a JSON string on the record, so it is parsed back into
        // JBTCheckResultBean before its fields can be read.
        JBTCheckResultBean report = GsonUtils.fromJson(records.get(0).getCheckResultsJson(), JBTCheckResultBean.class);
        assertEquals("合格", report.getJcjg());
        assertEquals("通讯成功", report.getTxjg());

        // The search matches substrings of either field. "B678" hits the middle of the second
        // plate, "BR5EN" hits the middle of the first VIN, and "ZZZ", found in neither, gives an
        // empty list rather than null.
        List<NmobdReport> byPlate = NmobdUploader.getInstance().searchRecords("B678");
        assertEquals(1, byPlate.size());
        assertEquals("沪B67890", byPlate.get(0).getLicensePlateNumber());
        List<NmobdReport> byVin = NmobdUploader.getInstance().searchRecords("BR5EN");
        assertEquals(1, byVin.size());
        assertEquals("京A12345", byVin.get(0).getLicensePlateNumber());
        assertEquals(0, NmobdUploader.getInstance().searchRecords("ZZZ").size());
    }

    @Test
    public void failedLampCheckIsSavedAsFailWithRetestContent() {
        NmobdReport record = finishCheck("京A12345", "LSVAB4BR5EN123456", false);
        JBTCheckResultBean report = GsonUtils.fromJson(record.getCheckResultsJson(), JBTCheckResultBean.class);
        assertEquals("不合格", report.getJcjg());
        assertEquals("不合格", report.getObdxtgzzsq());
        assertEquals("OBD故障指示器不合格", report.getRedetterm());
    }

    @Test
    public void recordScreenShowsTheStoredReport() {
        NmobdReport record = finishCheck("京A12345", "LSVAB4BR5EN123456", true);
        OBDCheckRecordsActivity activity = open(record);

        assertEquals("京A12345", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // The VIN label shows the stored VIN followed by (一致).
        assertEquals("LSVAB4BR5EN123456(一致)", ((TextView) activity.findViewById(R.id.tvWVIN)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbCheckQualified)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbCommunicationSucceeded)).isChecked());
    }

    @Test
    public void recordScreenShowsAFailedCheckWithItsRetestItems() {
        NmobdReport record = finishCheck("京A12345", "LSVAB4BR5EN123456", false);
        OBDCheckRecordsActivity activity = open(record);

        // For a failed check the screen ticks the fail, retest and OBD-fail boxes, and shows the
        // redetterm text of the stored report as the check content.
        assertTrue(((CheckBox) activity.findViewById(R.id.cbCheckNoQualified)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbHaveRetest)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbOBDNoQualified)).isChecked());
        assertEquals("OBD故障指示器不合格", ((TextView) activity.findViewById(R.id.tvCheckContent)).getText().toString());
    }

    @Test
    public void listShowsNewestFirstAndSearchFiltersAndClearingRestoresTheOrder() {
        finishCheck("京A11111", "LSVAB4BR5EN123456", true);
        NmobdReport newest = finishCheck("沪B22222", "LFV2A21K6D4000001", true);
        // The activity only hosts the fragment here; open always builds it with a record extra, so
        // the newest record is passed in.
        OBDCheckRecordsActivity activity = open(newest);
        OBDCheckRecordsFragment fragment = new OBDCheckRecordsFragment();
        // commitNow attaches the fragment at once so getView is non-null, and idling the looper
        // then runs any work it posted, such as filling the list.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // The list and search ids come from com.jallalor.mds.hjgc60.R, not from the R imported at
        // the top.
        RecyclerView list = fragment.getView().findViewById(com.jallalor.mds.hjgc60.R.id.rvCheckRecords);
        CheckRecordsAdapter adapter = (CheckRecordsAdapter) list.getAdapter();
        // The adapter lists the newest record first: the second check is at 0 and the first at 1.
        assertEquals("沪B22222", adapter.getItem(0).getLicensePlateNumber());
        assertEquals("京A11111", adapter.getItem(1).getLicensePlateNumber());

        EditText search = fragment.getView().findViewById(com.jallalor.mds.hjgc60.R.id.etSearch);
        // The filter applies as soon as the text changes, since the count is asserted without
        // idling the looper.
        search.setText("A111");
        assertEquals(1, adapter.getItemCount());
        assertEquals("京A11111", adapter.getItem(0).getLicensePlateNumber());

        // A search without a match keeps the list on screen.
        search.setText("ZZZ");
        assertEquals(1, adapter.getItemCount());

        // Clearing the box brings back both records, in newest-first order again.
        search.setText("");
        assertEquals(2, adapter.getItemCount());
        assertEquals("沪B22222", adapter.getItem(0).getLicensePlateNumber());
    }

    private static OBDCheckRecordsActivity open(NmobdReport record) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OBDCheckRecordsActivity.class);
        // The activity reads its record from the check_records extra. setup takes it through
        // create, start and resume, and idling the main looper lets posted view updates land
        // before the caller asserts.
        intent.putExtra("check_records", record);
        OBDCheckRecordsActivity activity = Robolectric.buildActivity(OBDCheckRecordsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
