package com.jallalor.mds.vinc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.vinc.DBVincRecordsManager;
import com.jallalor.mds.sdk.vinc.VincRecord;
import com.jallalor.mds.vinc.VincRecordAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * VIN scan records: each read is stored in VincRecord.db (DBVincRecordsManager, as VincScanResultActivity
 * saves it) and listed newest first on VincRecordsFragment; with none stored the empty note shows.
 */
@RunWith(RobolectricTestRunner.class)
public class VincRecordsTest {

    @Before
    public void setUp() {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "vinc" + System.nanoTime());
        dir.mkdirs();
        DBVincRecordsManager.getInstance().init(dir.getAbsolutePath() + File.separator);
    }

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
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VincRecordsFragment fragment = new VincRecordsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    @Test
    public void twoRecordsAreListedNewestFirst() throws Exception {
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
        View view = show();
        assertEquals(View.VISIBLE, view.findViewById(R.id.tvNoRecordNote).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.rvResultList).getVisibility());
    }
}
