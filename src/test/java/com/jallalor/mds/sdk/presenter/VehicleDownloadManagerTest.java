/*
 * Each test queues MockWebServer answers, drives VehicleDownloadManager through checkDownload or
 * startOrResumeDownload, and then waits in stored() until the OkHttpDownloadDB row and the last
 * status sent to the listener agree. Only after that wait does it take the recorded requests and
 * inspect files on disk. Rows stored with replace beforehand stand for an earlier session, either
 * paused or finished, so the manager starts from that state. The server is new for each test and
 * is shut down after it.
 */
package com.jallalor.mds.sdk.presenter;

import static com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport.await;
import static com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport.buffer;
import static com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport.read;
import static com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport;
import com.jallalor.mds.sdk.okhttp.download.OkHttpDownloadManager;
import com.jallalor.mds.sdk.okhttp.model.Progress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Vehicle resource download as the resource screens drive it: VehicleDownloadManager asks the
 * server where a vehicle's package lies, downloads it with DownloadTask (resuming with Range),
 * unzips it into the vehicle's folder and keeps the progress row in OkHttpDownloadDB.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleDownloadManagerTest {
    private MockWebServer server;
    private Application app;
    /**
     * Filled in reporting order by the listener built in setUp; stored() compares only its last
     * element.
     */
    private final List<Integer> statuses = new ArrayList<>();
    private VehicleDownloadManager manager;

    @Before
    public void setUp() throws Exception {
        app = DownloadTestSupport.freshApp();
        server = new MockWebServer();
        server.start();
        // The listener keeps only progress.status from each update it receives.
        manager = new VehicleDownloadManager(app, progress -> statuses.add(progress.status));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Sets only the number and maxver. Tests that call startOrResumeDownload directly also set the
     * version path, cipher code and client path themselves, which checkDownload instead takes from
     * the server's JSON answer.
     */
    private VehicleData vehicle(String num, String maxver) {
        VehicleData data = new VehicleData();
        data.setVehiclenum(num);
        data.setMaxver(maxver);
        return data;
    }

    /**
     * Both conditions must hold: the stored row has the status and the listener's last status
     * equals it. The assertions then run only after the database and the callback have both
     * reached that state. The row is read again for the return value.
     */
    private Progress stored(String tag, int status) throws Exception {
        await("status " + status + " of " + tag, () -> {
            Progress p = OkHttpDownloadDB.getInstance().get(tag);
            return p != null && p.status == status && !statuses.isEmpty()
                    && statuses.get(statuses.size() - 1) == status;
        });
        return OkHttpDownloadDB.getInstance().get(tag);
    }

    @Test
    public void checkDownloadAsksServerThenDownloadsAndUnzipsPackage() throws Exception {
        // The package URL is on the same server, so the second queued response answers the
        // download.
        HttpUrl pkg = server.url("/res/V1.2/demo.zip");
        // In the JSON the client path is EU\Demo and the cipher code is C1. The first shows up as
        // the folder EU/Demo below, the second as authentication.txt.
        server.enqueue(new MockResponse().setBody("{\"resultcode\":\"0000\",\"ciphercode\":\"C1\",\"versionpath\":\""
                + pkg + "\",\"versionnum\":\"V1.2\",\"clientpath\":\"EU\\\\Demo\",\"vehiclenum\":\"D001\"}"));
        // The zip helper takes name and content pairs. Here there are two entries, one of them in
        // the subfolder lib.
        server.enqueue(new MockResponse().setBody(buffer(zip("Menu.xml", "<root/>", "lib/a.txt", "A"))));

        manager.checkDownload(vehicle("D001", "V1.2"), server.url("/vehicle").toString(), "C100");

        Progress progress = stored("D001", Progress.FINISH);
        // Requests come back in arrival order: first the info query with customerno and
        // vehiclenum, then the package GET.
        RecordedRequest info = server.takeRequest();
        assertEquals("C100", info.getRequestUrl().queryParameter("customerno"));
        assertEquals("D001", info.getRequestUrl().queryParameter("vehiclenum"));
        assertEquals("/res/V1.2/demo.zip", server.takeRequest().getPath());
        // The unzip folder is diagnosisProgramDir plus the client path with its backslash turned
        // into a slash: EU\Demo becomes EU/Demo.
        File folder = new File(StoragePaths.diagnosisProgramDir + "EU/Demo");
        assertEquals("<root/>", read(new File(folder, "Menu.xml")));
        assertEquals("A", read(new File(folder, "lib/a.txt")));
        assertEquals("C1", read(new File(folder, "authentication.txt")));
        assertEquals("V1.2", progress.fileVersion);
        // The archive's filePath no longer exists once unzipping has finished.
        assertFalse("archive is dropped after unzip", new File(progress.filePath).exists());
        assertEquals(Progress.FINISH, (int) statuses.get(statuses.size() - 1));
    }

    @Test
    public void pausedDownloadResumesWithRangeFromBytesOnDisk() throws Exception {
        byte[] whole = zip("Menu.xml", "<root>resumed</root>");
        // If the zip were 130 bytes, half would be 65. The file then holds bytes 0 to 64, and the
        // server sends bytes 65 to 129 with a 206.
        int half = whole.length / 2;
        Progress paused = new Progress();
        paused.tag = "D002";
        paused.url = server.url("/res/V2.0/d2.zip").toString();
        paused.folder = StoragePaths.downloadDir;
        paused.fileName = "d2.zip";
        paused.filePath = new File(StoragePaths.downloadDir, "d2.zip").getAbsolutePath();
        paused.unzipPath = StoragePaths.diagnosisProgramDir + "EU/D2";
        paused.fileVersion = "V2.0";
        paused.status = Progress.PAUSE;
        new File(paused.filePath).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(paused.filePath)) {
            out.write(whole, 0, half);
        }
        // The row is stored as PAUSE with its URL already set, and only the 206 answer is queued.
        // The first recorded request must therefore be the resumed download itself.
        OkHttpDownloadDB.getInstance().replace(paused);
        server.enqueue(new MockResponse().setResponseCode(206)
                .setBody(buffer(Arrays.copyOfRange(whole, half, whole.length))));

        manager.startOrResumeDownload(vehicle("D002", "V2.0"), server.url("/vehicle").toString(), "C100", false);

        stored("D002", Progress.FINISH);
        // The offset equals the byte count on disk, for example bytes=65- for 65 bytes.
        assertEquals("bytes=" + half + "-", server.takeRequest().getHeader("Range"));
        // The text only comes out if both halves were joined into one valid archive.
        assertEquals("<root>resumed</root>", read(new File(StoragePaths.diagnosisProgramDir + "EU/D2/Menu.xml")));
    }

    @Test
    public void serverErrorOnPackageStoresErrorStatus() throws Exception {
        VehicleData data = vehicle("D003", "V1.0");
        // With the version path, cipher code and client path set here, no info query is made, so
        // the 404 answers the package request.
        data.setVersionPath(server.url("/res/V1.0/d3.zip").toString());
        data.setCipherCode("C3");
        data.setClientPath("EU\\D3");
        server.enqueue(new MockResponse().setResponseCode(404));

        manager.startOrResumeDownload(data, server.url("/vehicle").toString(), "C100", false);

        stored("D003", Progress.ERROR);
        assertEquals("http code 404", OkHttpDownloadManager.getInstance().getDownloadTask("D003").progress.exception.getMessage());
        // A failed download leaves no unzip folder behind.
        assertFalse(new File(StoragePaths.diagnosisProgramDir + "EU/D3").exists());
    }

    @Test
    public void refusedAnswerStartsNoDownload() throws Exception {
        // A result code other than the 0000 of the first test; nothing else is queued.
        server.enqueue(new MockResponse().setBody("{\"resultcode\":\"0031\"}"));

        manager.checkDownload(vehicle("D004", "V1.0"), server.url("/vehicle").toString(), "C100");

        server.takeRequest();
        // After the info request is taken, the sleep and idle give background and main-thread
        // handling time to run. Only then does the test check that no row, no task and no second
        // request appeared.
        await("answer handled", () -> server.getRequestCount() == 1);
        Thread.sleep(200);
        shadowIdle();
        assertNull(OkHttpDownloadDB.getInstance().get("D004"));
        assertNull(OkHttpDownloadManager.getInstance().getDownloadTask("D004"));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void newerVersionOnServerReplacesFinishedPackage() throws Exception {
        // A FINISH row at V1.0, while the vehicle's maxver is V1.1. The version mismatch leads to
        // a new download instead of reuse.
        Progress old = new Progress();
        old.tag = "D005";
        old.url = server.url("/res/V1.0/d5.zip").toString();
        old.filePath = new File(StoragePaths.downloadDir, "d5.zip").getAbsolutePath();
        old.unzipPath = StoragePaths.diagnosisProgramDir + "EU/D5";
        old.fileVersion = "V1.0";
        old.status = Progress.FINISH;
        OkHttpDownloadDB.getInstance().replace(old);
        VehicleData data = vehicle("D005", "V1.1");
        data.setVersionPath(server.url("/res/V1.1/d5.zip").toString());
        data.setCipherCode("C5");
        data.setClientPath("EU\\D5");
        server.enqueue(new MockResponse().setBody(buffer(zip("Menu.xml", "<root>v1.1</root>"))));

        manager.startOrResumeDownload(data, server.url("/vehicle").toString(), "C100", false);

        Progress progress = stored("D005", Progress.FINISH);
        assertEquals("V1.1", progress.fileVersion);
        // The only recorded request is the V1.1 package; the old V1.0 URL is not fetched.
        assertEquals("/res/V1.1/d5.zip", server.takeRequest().getPath());
        assertEquals("<root>v1.1</root>", read(new File(StoragePaths.diagnosisProgramDir + "EU/D5/Menu.xml")));
    }

    @Test
    public void archiveEntryLeavingTargetFolderIsRefused() throws Exception {
        VehicleData data = vehicle("D006", "V1.0");
        data.setVersionPath(server.url("/res/V1.0/d6.zip").toString());
        data.setCipherCode("C6");
        data.setClientPath("EU\\D6");
        server.enqueue(new MockResponse().setBody(buffer(zip("../../evil.txt", "x"))));

        manager.startOrResumeDownload(data, server.url("/vehicle").toString(), "C100", false);

        stored("D006", Progress.ERROR);
        assertFalse(new File(StoragePaths.diagnosisProgramDir + "evil.txt").exists());
        // The refused entry ends the task as ERROR with this message instead of FINISH.
        assertEquals("unzip file failed!", OkHttpDownloadManager.getInstance().getDownloadTask("D006").progress.exception.getMessage());
    }

    /**
     * Runs every task pending on the main looper.
     */
    private static void shadowIdle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
