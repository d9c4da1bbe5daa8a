/*
 * Creates a DiagnoseLogManager through FeedbackService and runs it as a diagnosis session would.
 * startSession fills the session fields and opens a log name, saveDiagLog appends stamped lines to
 * that log's file, and each session adds a record to the log table. The upload tests then change
 * the manager's network and connection state and check which records are left. LogSaveUtils and
 * DiagnoseLogDbUtils are singletons, so every test starts and ends with an empty table and no open
 * log name.
 */
package com.jallalor.mds.sdk.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.feedback.db.DiagnoseLogDbUtils;
import com.jallalor.mds.sdk.feedback.model.DiagnoseLogVehicleInfo;
import com.jallalor.mds.sdk.feedback.utils.LogSaveUtils;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The diagnosis session log as ChooseCarTypeActivity.saveDiagnosisLog writes it (FeedbackService ->
 * DiagnoseLogManager -> LogSaveUtils, record in the log table), and the rules the automatic log
 * upload takes records by.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnoseLogManagerTest {

    private PreferenceStore prefs;
    private DiagnoseLogManager manager;

    @Before
    public void setUp() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        prefs = PreferenceStore.getInstance(app, "shared_file");
        // No user is logged in during any test; the last test expects a record to stay while that
        // is so.
        prefs.setLoginUser("");
        // StoragePaths is static and lasts across tests in the same process, so it is initialized
        // only once.
        if (StoragePaths.diagnosisLogDir == null) {
            StoragePaths.initialize(app, prefs, "HJG_C60", "IMS_HJG_C60", true, "IMS_HJG_C60");
        }
        // The log directory may not exist yet; mkdirs does nothing when it already does.
        new File(StoragePaths.diagnosisLogDir).mkdirs();
        // Without this, records left by an earlier failed test would come back from queryFirst.
        clearTable();
        // The manager is taken from the service after createDiagnoseManager, and the null first
        // argument is passed through unchanged.
        FeedbackService service = Robolectric.buildService(FeedbackService.class).create().get();
        service.createDiagnoseManager(null, "client", prefs, "IMS_HJG_C60");
        manager = service.getDiagnoseLogManager();
    }

    @After
    public void tearDown() {
        // Closes any open session so the next test begins with no log name.
        LogSaveUtils.getInstance().resetFileName();
        clearTable();
    }

    private static void clearTable() {
        DiagnoseLogVehicleInfo info;
        // Deletes the first record until none is left, which relies on queryFirst returning null
        // once the table is empty.
        while ((info = DiagnoseLogDbUtils.getInstance().queryFirst()) != null) {
            DiagnoseLogDbUtils.getInstance().delete(info);
        }
    }

    private String startSession(String system) {
        LogSaveUtils.getInstance().setSystemName("Audi_" + system);
        manager.setIDiagLogOperaPath("/vehicle/audi/" + system);
        manager.setIVCISn("VCI-1");
        manager.setIBrand("Audi");
        manager.setVehicle("Audi");
        // Opens the session: afterwards getNameFileLog returns the new name, and the table holds a
        // record carrying the VCI number set above.
        manager.setDiagLogInfoFinish();
        // Each call opens a new session, so a second call changes the name that later saveDiagLog
        // calls write under.
        return LogSaveUtils.getInstance().getNameFileLog();
    }

    @Test
    public void sessionLogIsWrittenAndRecorded() throws Exception {
        String name = startSession("Engine");
        // Each line is written with a stamp before its text, so each file line ends with the text
        // that was saved.
        LogSaveUtils.getInstance().saveDiagLog("user1");
        LogSaveUtils.getInstance().saveDiagLog("/vehicle/audi/Engine");

        DiagnoseLogVehicleInfo record = DiagnoseLogDbUtils.getInstance().queryFirst();
        assertNotNull(record);
        assertEquals(name, record.getNameLog());
        assertEquals("VCI-1", record.getVciSn());
        // The record's date directory and log name are all that is needed to locate the file.
        File file = LogSaveUtils.getLogFile(record.getNameDateDir(), record.getNameLog());
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        String[] lines = text.split("\n");
        // the session header (app info set by C90Application) comes first, then the stamped lines
        assertEquals("IMS_HJG_C60_V2.3.8", lines[0]);
        // The last two lines must be the two saved texts, in the order they were written.
        assertTrue(text, lines[lines.length - 2].endsWith(" user1"));
        assertTrue(text, lines[lines.length - 1].endsWith(" /vehicle/audi/Engine"));
        // The name starts with the system name set in startSession, followed by an underscore.
        assertTrue(name, name.startsWith("Audi_Engine_"));
    }

    @Test
    public void linesOutsideASessionAreDropped() {
        LogSaveUtils.getInstance().resetFileName();
        LogSaveUtils.getInstance().saveDiagLog("stray");
        // With no open session, saveDiagLog creates neither a record nor a log name.
        assertNull(DiagnoseLogDbUtils.getInstance().queryFirst());
        assertNull(LogSaveUtils.getInstance().getNameFileLog());
    }

    @Test
    public void autoUploadWaitsWhileTheAdapterIsConnected() {
        startSession("Engine");
        // no log line written: the record's file is missing, which the upload would drop
        manager.setConnectStatus(BaseDiagnoseLog.BLUETOOTH_CONNECT_SUCCESS);
        manager.onNetChange(BaseDiagnoseLog.NETWORK_WIFI);
        // While the adapter reports a connection, the record stays even though its file is
        // missing.
        assertNotNull(DiagnoseLogDbUtils.getInstance().queryFirst());
    }

    @Test
    public void autoUploadDropsRecordsWithoutLogAndKeepsOneWaitingForLogin() throws Exception {
        startSession("Engine");
        // The Engine session gets no line, so only the ABS session ends up with a file.
        String kept = startSession("ABS");
        LogSaveUtils.getInstance().saveDiagLog("line");

        // The network change comes first and the connection drop second; the checks below run
        // after both.
        manager.onNetChange(BaseDiagnoseLog.NETWORK_WIFI);
        manager.setConnectStatus(BaseDiagnoseLog.BLUETOOTH_CONNECT_FAILED);

        DiagnoseLogVehicleInfo first = DiagnoseLogDbUtils.getInstance().queryFirst();
        assertNotNull(first);
        // The record without a file is removed, which leaves the ABS record as the only one.
        assertEquals(kept, first.getNameLog());
        assertEquals(1, DiagnoseLogDbUtils.getInstance().getCountRecord());
        assertTrue(LogSaveUtils.getLogFile(first.getNameDateDir(), first.getNameLog()).exists());
        // No automatic upload is left running after the pass.
        assertFalse(manager.getUpType() == BaseDiagnoseLog.UPLOAD_LOG_AUTO);
    }
}
