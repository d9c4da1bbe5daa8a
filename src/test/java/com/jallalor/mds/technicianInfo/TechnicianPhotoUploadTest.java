package com.jallalor.mds.technicianInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The technician's photo: a cropped picture handed back to TechnicianInfoActivity is saved and,
 * through BusinessInfoPresenter, posted as a multipart request that carries the picture.
 */
@RunWith(RobolectricTestRunner.class)
public class TechnicianPhotoUploadTest {

    private MockWebServer server;
    private String apiBaseUrl;
    private String bidServiceUrl;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // the screen loads the profile as it opens
                if (request.getPath().startsWith("/v1")) {
                    return new MockResponse().setBody("{\"result\":\"10000\",\"technicianInfo\":{\"userName\":\"tech1\",\"age\":\"\",\"evaluateLevel\":\"0\"}}");
                }
                return new MockResponse().setBody("{\"result\":\"10000\"}");
            }
        });
        server.start();
        apiBaseUrl = AppConfig.apiBaseUrl;
        bidServiceUrl = AppConfig.bidServiceUrl;
        AppConfig.apiBaseUrl = server.url("/v1").toString();
        AppConfig.bidServiceUrl = server.url("/bid/Service").toString();
        PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication(), "shared_file");
        prefs.setGuid("guid-1");
        prefs.setUserName("tech1");
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.apiBaseUrl = apiBaseUrl;
        AppConfig.bidServiceUrl = bidServiceUrl;
        server.shutdown();
    }

    @Test
    public void croppedPhotoIsPostedAsMultipart() throws Exception {
        // the app sets up its folders when its first screen starts; this screen comes later
        Robolectric.buildActivity(Activity.class).setup();
        TechnicianInfoActivity activity = Robolectric.buildActivity(TechnicianInfoActivity.class).setup().get();
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        RecordedRequest upload = null;
        for (RecordedRequest r; (r = server.takeRequest(10, TimeUnit.SECONDS)) != null; ) {
            if (r.getPath().startsWith("/bid/Service")) {
                upload = r;
                break;
            }
        }
        assertNotNull("no upload reached the server", upload);
        assertTrue(upload.getHeader("Content-Type").startsWith("multipart/form-data"));
        // the part carries the saved photo's bytes, with the user's guid beside it
        ByteString photo = ByteString.of(Files.readAllBytes(new File(StoragePaths.userIconDir, "tech1.jpg").toPath()));
        assertTrue(photo.size() > 0);
        assertTrue(upload.getBody().indexOf(photo) >= 0);
        String body = upload.getBody().readUtf8();
        assertTrue(body.contains("filename=\"tech1.jpg\""));
        assertTrue(body.contains("name=\"guid\"\r\nContent-Length: 6\r\n\r\nguid-1"));
    }

    @Test
    public void cancelledCropUploadsNothing() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        TechnicianInfoActivity activity = Robolectric.buildActivity(TechnicianInfoActivity.class).setup().get();
        activity.onActivityResult(2, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        for (RecordedRequest r; (r = server.takeRequest(1, TimeUnit.SECONDS)) != null; ) {
            assertFalse(String.valueOf(r.getHeader("Content-Type")).startsWith("multipart"));
        }
    }
}
