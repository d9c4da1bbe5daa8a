package com.jallalor.mds.dialog2;

import static com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport.await;

import android.app.Activity;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.callback.DownloadCallback;
import com.jallalor.mds.sdk.httpbean.DownloadVinDbData;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport;
import com.jallalor.mds.sdk.okhttp.download.OkHttpDownloadManager;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.vin.bean.RouteVersionInfo;
import com.jallalor.mds.sdk.vin.network.interceptor.TokenInterceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** The VIN library download dialog: confirm starts the download, cancel stops it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        DownloadTestSupport.freshApp();
        server = new MockWebServer();
        server.start();
        TokenInterceptor.DEBUG_APPLY_TOKEN_PARSE_URL = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void cancelDuringTheDownloadStopsIt() throws Exception {
        // a body that takes about three seconds to arrive
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[30000])).throttleBody(1000, 100, TimeUnit.MILLISECONDS));
        RouteVersionInfo info = new RouteVersionInfo();
        info.setName("EU_Demo");
        info.setCountry("EU");
        info.setBrand("Demo");
        info.setVersion("V1.3");
        info.setUrl(server.url("/vci/EU_Demo_V1.3.bin").toString());
        DownloadVinDbData data = new DownloadVinDbData();
        data.setRouteInfo(info);
        DownloadDialog dialog = new DownloadDialog(Robolectric.buildActivity(Activity.class).setup().get(), "Demo", "update?", data);
        dialog.setCallback(new DownloadCallback() {
        });
        dialog.show();

        dialog.findViewById(R.id.btnDownloadConfirm).performClick();
        DownloadTask task = OkHttpDownloadManager.getInstance().getDownloadTask(info.getUrl());
        await("loading", () -> task.progress.status == Progress.LOADING && task.progress.currentSize > 0);
        dialog.findViewById(R.id.btnDownloadCancel).performClick();

        await("paused", () -> task.progress.status == Progress.PAUSE);
    }
}
