package com.jallalor.mds.technicianInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.jallalor.mds.PhoneInetAddressUtils;
import com.jallalor.mds.activity.personal.ClipImageActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.okhttp.request.MainLooperWait;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.technicianinformation.bean.TechnicianInfoBean;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import okhttp3.HttpUrl;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The technician's photo: a cropped picture handed back to TechnicianInfoActivity is saved and,
 * through BusinessInfoPresenter, posted as a multipart request that carries the picture; the camera's
 * shot opens the crop screen; the edited profile is saved with the area picked.
 */
@RunWith(RobolectricTestRunner.class)
public class TechnicianPhotoUploadTest {

    private MockWebServer server;
    private String apiBaseUrl;
    private String bidServiceUrl;
    private String grabApiUrl;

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
                // where the profile's photos go
                if (request.getPath().contains("ims.bid.oss.path")) {
                    return new MockResponse().setBody("{\"result\":\"10000\",\"data\":{\"keyId\":\"k\",\"keySecret\":\"s\","
                            + "\"uploadUrl\":\"http://localhost:" + server.getPort() + "\",\"bucket\":\"oss\",\"path\":\"p/\",\"downloadUrl\":\"d\"}}");
                }
                return new MockResponse().setBody("{\"result\":\"10000\"}");
            }
        });
        server.start();
        // each test's phone has its own storage, where the app sets up its folders as it first starts, and
        // FileProvider reads its roots anew
        StoragePaths.rootDir = null;
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        apiBaseUrl = AppConfig.apiBaseUrl;
        bidServiceUrl = AppConfig.bidServiceUrl;
        grabApiUrl = AppConfig.grabApiUrl;
        AppConfig.grabApiUrl = server.url("/grab").toString();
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
        AppConfig.grabApiUrl = grabApiUrl;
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

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as on a phone, a file that is no picture decodes to nothing
    public void cropThatIsNoPictureUploadsNothing() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        TechnicianInfoActivity activity = Robolectric.buildActivity(TechnicianInfoActivity.class).setup().get();
        File picked = new File(activity.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), new byte[0]);
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        for (RecordedRequest r; (r = server.takeRequest(1, TimeUnit.SECONDS)) != null; ) {
            assertFalse(String.valueOf(r.getHeader("Content-Type")).startsWith("multipart"));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs the app: the crop screen decodes the shot natively
    public void cameraShotOpensTheCropScreen() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent tech = new Intent().putExtra("tech_data", GsonUtils.fromJson("{\"age\":\"\",\"styleList\":[]}", TechnicianInfoBean.class));
        EditTechActivity activity = Robolectric.buildActivity(EditTechActivity.class, tech).setup().get();
        activity.findViewById(R.id.layout_tech_layout).performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);

        // the camera writes its shot to the file behind the provider's uri, then the shot is cropped
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent clip = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(output, clip.getData());
        ClipImageActivity crop = Robolectric.buildActivity(ClipImageActivity.class, clip).setup().get();
        ViewGroup shown = crop.findViewById(R.id.clipViewLayout1);
        assertNotNull(((ImageView) shown.getChildAt(0)).getDrawable());
    }

    @Test
    public void avatarTapOffersTheGallery() {
        Robolectric.buildActivity(Activity.class).setup();
        TechnicianInfoActivity activity = Robolectric.buildActivity(TechnicianInfoActivity.class).setup().get();
        activity.findViewById(R.id.tech_imageButton).performClick();
        ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(activity.getString(R.string.tech_caram_item1), choices.getAdapter().getItem(0));
        choices.performItemClick(null, 0, 0);
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    @Config(shadows = PhoneInetAddressUtils.class) // the OSS SDK's endpoint is a host name, as on a phone
    public void profileIsSavedWithTheDistrictPicked() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        Intent tech = new Intent().putExtra("tech_data", GsonUtils.fromJson("{\"nickname\":\"n\",\"sexString\":\"男\","
                + "\"age\":\"1985-06-15\",\"contact\":\"13800000000\",\"email\":\"a@b.cn\",\"autograph\":\"a\",\"grade\":\"1\",\"gradeString\":\"g\","
                + "\"brand\":\"b\",\"maintenanceType\":\"m\",\"repairAge\":\"5\",\"specialty\":\"s\",\"styleList\":[]}",
                TechnicianInfoBean.class));
        EditTechActivity activity = Robolectric.buildActivity(EditTechActivity.class, tech).setup().get();
        // the avatar as the crop screen hands it back, then the area from the picker as it opens
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        activity.findViewById(R.id.tech_linear_6).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.rightView).performClick();
        MainLooperWait.until(activity::isFinishing);

        RecordedRequest save;
        do {
            save = server.takeRequest(1, TimeUnit.SECONDS);
        } while (!save.getPath().startsWith("/grab") || !"POST".equals(save.getMethod()));
        HttpUrl sent = HttpUrl.parse("http://x/?" + save.getBody().readUtf8());
        assertEquals("ims.bid.staff.manage.create.technician", sent.queryParameter("method"));
        assertEquals("北京市", sent.queryParameter("province"));
        assertEquals("北京市", sent.queryParameter("city"));
        assertEquals("东城区", sent.queryParameter("region"));
        assertTrue(sent.queryParameter("headerImage").startsWith("http://d/p/"));
    }
}
