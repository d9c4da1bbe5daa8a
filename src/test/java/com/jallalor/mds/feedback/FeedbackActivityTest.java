package com.jallalor.mds.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.feedback.BaseDiagnoseLog;
import com.jallalor.mds.sdk.feedback.ConfigProblemFeedback;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.feedback.FeedbackService;
import com.jallalor.mds.sdk.feedback.db.DiagnoseLogDbUtils;
import com.jallalor.mds.sdk.feedback.utils.LogSaveUtils;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Problem feedback and the diagnosis-log upload as the app joins them: the FTP details (serviceno 501), the files to
 * an FTP server under the folders the app names, then the report (502 log, 503 problem) and, for the feedback
 * screen, its result. The feedback service hears the adapter's link from the connector's "connect_status".
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Rule
    public TemporaryFolder ftpHome = new TemporaryFolder();

    private MockWebServer server;
    private FtpServer ftp;
    private String problemUrl;
    private String answer503 = "0000";
    private final List<String> reports = new ArrayList<>();
    private DiagnoseLogManager manager;

    @Before
    public void setUp() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("fb");
        user.setPassword("pw");
        user.setHomeDirectory(ftpHome.getRoot().getPath());
        user.setAuthorities(List.<Authority>of(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        ftp = factory.createServer();
        ftp.start();

        String details = "{\"resultcode\":\"0000\",\"data\":{\"ftp_user\":\"fb\",\"ftp_pwd\":\"pw\",\"ftp_url\":\"ftp://127.0.0.1:"
                + port + "\",\"ftp_root\":\"/var/ftp\"}}";
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String form = request.getBody().readUtf8();
                if (form.contains("serviceno=501")) {
                    return new MockResponse().setBody(details);
                }
                reports.add(form);
                return new MockResponse().setBody("{\"resultcode\":\"" + (form.contains("serviceno=503") ? answer503 : "0000") + "\"}");
            }
        });
        server.start();
        problemUrl = ConfigProblemFeedback.url_problem;
        ConfigProblemFeedback.url_problem = server.url("/index.html").toString();

        PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication(), "shared_file");
        prefs.setLoginUser("{\"username\":\"tester\",\"password\":\"secret\"}");
        // the app sets up its folders when its first screen starts
        Robolectric.buildActivity(Activity.class).setup();
        FeedbackService service = Robolectric.buildService(FeedbackService.class).create().get();
        service.createDiagnoseManager(null, "0180251", prefs, "IMS_HJG_C60");
        C90Application.getInstance().setFeedbackService(service);
        manager = service.getDiagnoseLogManager();
    }

    @After
    public void tearDown() throws Exception {
        ConfigProblemFeedback.url_problem = problemUrl;
        LogSaveUtils.getInstance().resetFileName();
        server.shutdown();
        ftp.stop();
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out: " + what);
    }

    private static void link(int status) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "bluetooth");
        bundle.putInt("bluetooth_status", status);
        cn.leo.messenger.MagicMessenger.post("connect_status", bundle);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the feedback screen with a problem type chosen and a screenshot picked through its "add" cell
    private FeedbackActivity screenWithScreenshot() throws Exception {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        File shot = new File(screen.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView images = screen.findViewById(R.id.feedback_image_list);
        images.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        images.layout(0, 0, 480, 200);
        images.getChildAt(0).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        assertEquals(2, images.getAdapter().getItemCount());

        screen.findViewById(R.id.feedback_type_text).performClick();
        android.widget.ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.problem_feedback_lv_popwindow);
        types.performItemClick(null, 1, 1);
        ((TextView) screen.findViewById(R.id.feedback_describe_edit)).setText("no answer reading codes");
        return screen;
    }

    @Test
    public void problemFeedbackSendsTheScreenshotThenTheReportAndTellsTheResult() throws Exception {
        FeedbackActivity screen = screenWithScreenshot();
        screen.findViewById(R.id.feedback_submit_button).performClick();
        await("the screen closes on the result", screen::isFinishing);

        assertEquals(screen.getString(R.string.an_che_str_server_upload_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, reports.size());
        String report = java.net.URLDecoder.decode(reports.get(0), "UTF-8");
        assertTrue(report, report.contains("serviceno=503") && report.contains("problemtype=1")
                && report.contains("problemdescribe=no answer reading codes"));
        String folder = report.replaceAll(".*filepath=([^&]*).*", "$1");
        // the folders below the FTP root are made on the way: date, problem type (in its own language), time
        assertTrue(folder, folder.startsWith("/var/ftp/") && folder.contains("/" + manager.getProblemType(1) + "/"));
        assertTrue(new File(ftpHome.getRoot(), folder + "/shot.png").isFile());
    }

    @Test
    public void describeWithPlusAndPercentArrivesAsTyped() throws Exception {
        FeedbackActivity screen = screenWithScreenshot();
        ((TextView) screen.findViewById(R.id.feedback_describe_edit)).setText("fuel trim +25% lean");
        screen.findViewById(R.id.feedback_submit_button).performClick();
        await("the screen closes on the result", screen::isFinishing);

        String form = reports.get(0);
        String describe = form.replaceAll(".*problemdescribe=([^&]*).*", "$1");
        assertEquals("fuel trim +25% lean", java.net.URLDecoder.decode(describe, "UTF-8"));
    }

    @Test
    public void refusedReportTellsTheFailure() throws Exception {
        answer503 = "0505";
        FeedbackActivity screen = screenWithScreenshot();
        screen.findViewById(R.id.feedback_submit_button).performClick();
        await("the screen closes on the result", screen::isFinishing);
        assertEquals(screen.getString(R.string.an_che_str_server_upload_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sessionLogGoesUpOnceTheAdapterDisconnects() throws Exception {
        link(1);
        LogSaveUtils.getInstance().setSystemName("VW_Engine");
        manager.setIVCISn("VCI-1");
        manager.setIVehicleId("V1");
        manager.setICountry("DE");
        manager.setIBrand("VW");
        manager.setVehicle("VW");
        manager.setIDiagLogOperaPath("/vw/engine");
        manager.setDiagLogInfoFinish();
        String name = LogSaveUtils.getInstance().getNameFileLog();
        LogSaveUtils.getInstance().saveDiagLog("send ==>> 02 10 01");
        manager.onNetChange(BaseDiagnoseLog.NETWORK_WIFI);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reports.isEmpty());

        link(2);
        await("the log is reported", () -> !reports.isEmpty());
        String report = java.net.URLDecoder.decode(reports.get(0), "UTF-8");
        assertTrue(report, report.contains("serviceno=502") && report.contains("logname=" + name));
        String folder = report.replaceAll(".*filepath=([^&]*).*", "$1");
        assertTrue(new File(ftpHome.getRoot(), folder + "/" + name).isFile());
        await("the record goes", () -> DiagnoseLogDbUtils.getInstance().queryFirst() == null);
        assertFalse(LogSaveUtils.getLogFile(folder.substring(folder.lastIndexOf('/') + 1), name).exists());
    }
}
