/*
 * Drives the update screen against a MockWebServer. screenFor writes the version, URL, detail and
 * size that the update check would store, then builds the activity. Each test registers a
 * free-space figure with ShadowStatFs and taps the download area. With enough space, the test
 * waits for a finished progress row and the downloaded version, then checks the served file and
 * the install intent. With too little space, it checks for an alert, no request and no progress.
 */
package com.jallalor.mds.activity;

import static com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport.await;
import static com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport;
import com.jallalor.mds.sdk.okhttp.download.OkHttpDownloadManager;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The update screen: a tap on the download area fetches the APK the update check stored, keeps the
 * progress row under its URL, marks the version downloaded and goes on to install it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateActivityTest {
    private MockWebServer server;
    private PreferenceStore prefs;

    @Before
    public void setUp() throws Exception {
        Application app = DownloadTestSupport.freshApp();
        prefs = PreferenceStore.getInstance(app, "shared_file");
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Written before setup, so the screen finds these values when it starts.
     */
    private AppUpdateActivity screenFor(String url, int size) {
        prefs.setNewVersion("V2.4.0");
        prefs.setUpdatePathUrl(url);
        prefs.setUpdateDetail("fixes");
        prefs.setApkFileSize(size);
        return Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
    }

    @Test
    public void tapDownloadsApkAndAsksToInstall() throws Exception {
        // 1000 blocks with 500 free and available on the data directory, plenty for a 7-byte APK.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        String url = server.url("/app/c60-2.4.0.apk").toString();
        server.enqueue(new MockResponse().setBody("APKDATA"));
        // A size of 7 matches the length of "APKDATA", the body the server sends.
        AppUpdateActivity activity = screenFor(url, 7);

        activity.findViewById(R.id.flUpdateContent).performClick();

        // Polls until the progress row keyed by the URL is FINISH and the preferences record
        // V2.4.0 as downloaded.
        await("download finished", () -> {
            Progress p = OkHttpDownloadDB.getInstance().get(url);
            return p != null && p.status == Progress.FINISH && "V2.4.0".equals(prefs.getDownloadedVersion());
        });
        assertEquals("/app/c60-2.4.0.apk", server.takeRequest().getPath());
        // The file is named after the URL's last path segment and sits in the download directory.
        assertEquals("APKDATA", read(new File(StoragePaths.downloadDir, "c60-2.4.0.apk")));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("install step started", next);
        // The install step either opens the unknown-sources setting or views the APK directly;
        // either action passes.
        assertTrue(next.toString(), Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(next.getAction())
                || Intent.ACTION_VIEW.equals(next.getAction()));
    }

    @Test
    public void tooLittleFreeSpaceRefusesDownload() throws Exception {
        // One free block against an APK of 50 * 1024 * 1024 = 52,428,800 bytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1, 1);
        String url = server.url("/app/c60-2.5.0.apk").toString();
        AppUpdateActivity activity = screenFor(url, 50 * 1024 * 1024);

        activity.findViewById(R.id.flUpdateContent).performClick();
        // Runs the main looper so the storage alert gets shown.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull("storage alert shown", ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No request reached the server, and the task for the URL never left NONE.
        assertEquals(0, server.getRequestCount());
        assertEquals(Progress.NONE, OkHttpDownloadManager.getInstance().getDownloadTask(url).progress.status);
    }
}
