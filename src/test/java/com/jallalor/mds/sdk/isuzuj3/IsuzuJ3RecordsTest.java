/*
 * Tests store check records in a new folder per test, with the database manager singleton
 * initialised to it. Each record is a one-byte file plus a row whose upload flag sets whether it
 * waits for upload. Uploads go to a MockWebServer whose address is given through a system
 * property. The presenter reports back through the view's uploadResult, which the tests wait for
 * by idling the main looper.
 */
package com.jallalor.mds.sdk.isuzuj3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Isuzu J3 check records: kept in ISUZU_J3_CHECK_RECORD.db (DBIsuzuJ3CheckRecordsManager), the ones
 * waiting for upload sent by IsuzuJ3UploadRecordPresenter, and marked uploaded from the server's answer.
 * The upload host is the system property mds.j3.upload, here a local MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class IsuzuJ3RecordsTest {

    private MockWebServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The upload host setting, at the local server.
        System.setProperty("mds.j3.upload", "http://127.0.0.1:" + server.getPort());
        // nanoTime gives each test its own folder, so record files of earlier tests stay out of
        // it.
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "j3" + System.nanoTime());
        dir.mkdirs();
        DBIsuzuJ3CheckRecordsManager.getInstance().init(dir.getAbsolutePath());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty("mds.j3.upload");
    }

    /**
     * The file name is vehicle code, VIN and a timestamp, and the file gets one byte so it exists
     * on disk. insertData must report success, or the test stops here.
     */
    private IsuzuJ3RecordInfo record(String vin, boolean uploaded) throws Exception {
        File file = new File(dir, "4JJ1_" + vin + "_20240101100000.db");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        IsuzuJ3RecordInfo info = new IsuzuJ3RecordInfo();
        info.setVehicleVin(vin);
        info.setVehicleCode("4JJ1");
        info.setFileName(file.getAbsolutePath());
        info.setUpload(uploaded);
        assertTrue(DBIsuzuJ3CheckRecordsManager.getInstance().insertData(info));
        return info;
    }

    /**
     * Only uploadResult is recorded; the other members return null or do nothing.
     */
    private static class View implements IIsuzuJ3UploadRecordView {
        String result;
        IsuzuJ3UploadRespond data;

        @Override public Activity getActivity() { return null; }
        @Override public Dialog getHttpRequestProgress() { return null; }
        @Override public PreferenceStore getSharedFileUtils() { return null; }
        @Override public void loginAgain() { }
        @Override public void uploadResult(String result, IsuzuJ3UploadRespond data) {
            this.result = result;
            this.data = data;
        }
    }

    /**
     * Tries up to 500 times at 10 ms, about five seconds, idling the main looper each time so the
     * result callback can run. On timeout it returns quietly, and the following assertion fails.
     */
    private static void await(View view) throws Exception {
        for (int i = 0; i < 500 && view.result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void onlyRecordsNotYetUploadedWaitForUpload() throws Exception {
        record("JALE5W16357900001", true);
        record("JALE5W16357900002", false);

        // Only the record with its flag unset is returned as waiting.
        List<IsuzuJ3RecordInfo> waiting = DBIsuzuJ3CheckRecordsManager.getInstance().getRecordData();
        assertEquals(1, waiting.size());
        assertTrue(waiting.get(0).getFileName().contains("900002"));
    }

    @Test
    public void uploadMarksTheTakenFilesAndDeletesThem() throws Exception {
        IsuzuJ3RecordInfo taken = record("JALE5W16357900001", false);
        IsuzuJ3RecordInfo refused = record("JALE5W16357900002", false);
        String takenName = new File(taken.getFileName()).getName();
        String refusedName = new File(refused.getFileName()).getName();
        // The answer names each file without its folder. The file with result 1 counts as taken,
        // the one with result 0 as refused.
        server.enqueue(new MockResponse().setBody("{\"result\":\"10000\",\"data\":["
                + "{\"fileName\":\"" + takenName + "\",\"result\":1},"
                + "{\"fileName\":\"" + refusedName + "\",\"result\":0}]}"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IsuzuJ3UploadRecordPresenter presenter = new IsuzuJ3UploadRecordPresenter(activity);
        View view = new View();
        presenter.uploadRecordData(DBIsuzuJ3CheckRecordsManager.getInstance().getRecordData(), view);
        await(view);

        assertEquals("10000", view.result);
        // All waiting records go to this path in one request.
        assertEquals("/app/upload/dbFile", server.takeRequest().getPath());
        // A taken file is deleted from disk and leaves the waiting list; a refused file stays in
        // both.
        assertFalse(new File(taken.getFileName()).exists());
        assertTrue(new File(refused.getFileName()).exists());
        List<IsuzuJ3RecordInfo> waiting = DBIsuzuJ3CheckRecordsManager.getInstance().getRecordData();
        assertEquals(1, waiting.size());
        assertEquals(refused.getFileName(), waiting.get(0).getFileName());
    }

    @Test
    public void uploadThatCannotReachTheServerReportsTheNetworkCode() throws Exception {
        IsuzuJ3RecordInfo info = record("JALE5W16357900001", false);
        // With the server stopped the connection fails before any answer.
        server.shutdown();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IsuzuJ3UploadRecordPresenter presenter = new IsuzuJ3UploadRecordPresenter(activity);
        View view = new View();
        presenter.uploadRecordData(Arrays.asList(info), view);
        await(view);

        // The view gets this code when the server cannot be reached, and the record is still
        // waiting.
        assertEquals("53001", view.result);
        assertEquals(1, DBIsuzuJ3CheckRecordsManager.getInstance().getRecordData().size());
    }
}
