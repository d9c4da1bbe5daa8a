package com.jallalor.mds.sdk.vin.network;

import static com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport.await;
import static com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport.buffer;
import static com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport.zipFiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.vin.DBUtils;
import com.jallalor.mds.sdk.vin.MD5Utils;
import com.jallalor.mds.sdk.vin.VciDBManager;
import com.jallalor.mds.sdk.vin.bean.DiagnosePathInfo;
import com.jallalor.mds.sdk.vin.bean.ExtendPathInfo;
import com.jallalor.mds.sdk.vin.network.interceptor.TokenInterceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import security.crypto.codec.util.CryptoUtils;
import security.crypto.codec.util.SaltUtils;

/**
 * Extend database download as ExtendUpdateManager starts it: the encrypted package is checked,
 * decrypted with the key the task builds, unzipped, and its activePath rows merged into the brand's
 * extend.db; the diagnose-path version is kept in route.db.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtendDownloadTaskTest {
    private MockWebServer server;
    private final List<Progress> updates = new ArrayList<>();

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

    private byte[] encryptedPackage(DiagnosePathInfo info, long vehicleNumber) throws Exception {
        File dir = Files.createTempDirectory("src").toFile();
        File db = new File(dir, "extend.db");
        DbManager src = DBUtils.getManager(db.getAbsolutePath(), "");
        ExtendPathInfo row = new ExtendPathInfo();
        row.setVehicleNumber(vehicleNumber);
        row.setSystemName("ENGINE");
        row.setVciPath("1/2/3");
        src.save(row);
        src.close();
        return CryptoUtils.encrypt(zipFiles(db),
                String.format("YOUR_KEY_PREFIX^%s%s@%s", info.getCountry(), info.getBrand(), info.getVersion()),
                String.format("YOUR_SALT_PREFIX^%s", SaltUtils.decode(info.getVersion(), false)), "YOUR_CIPHER_SECRET", 20202);
    }

    private DiagnosePathInfo pathInfo(String version) {
        DiagnosePathInfo info = new DiagnosePathInfo();
        info.setCountry("EU");
        info.setBrand("Demo");
        info.setVersion(version);
        info.setUrl(server.url("/extend/EU_Demo_" + version + ".bin").toString());
        return info;
    }

    private void start(DiagnosePathInfo info) {
        ExtendDownloadTask task = new ExtendDownloadTask.Builder().setPathInfo(info)
                .setProgressListener(updates::add).build();
        task.start();
    }

    private Progress last(int status) throws Exception {
        await("status " + status, () -> !updates.isEmpty() && updates.get(updates.size() - 1).status == status);
        return updates.get(updates.size() - 1);
    }

    @Test
    public void downloadsDecryptsAndMergesExtendRows() throws Exception {
        DiagnosePathInfo info = pathInfo("V2.1");
        byte[] body = encryptedPackage(info, 4711);
        info.setMd5(MD5Utils.getMd5Hex(body));
        server.enqueue(new MockResponse().setBody(buffer(body)));

        start(info);

        Progress progress = last(Progress.FINISH);
        assertEquals("/extend/EU_Demo_V2.1.bin", server.takeRequest().getPath());
        DbManager extendDb = VciDBManager.getExtendDB("EU", "Demo");
        List<ExtendPathInfo> rows = extendDb.findAll(ExtendPathInfo.class);
        extendDb.close();
        assertEquals(1, rows.size());
        assertEquals(4711, rows.get(0).getVehicleNumber());
        assertEquals("1/2/3", rows.get(0).getVciPath());
        DbManager routeDb = VciDBManager.getRouteDB();
        DiagnosePathInfo saved = routeDb.findById(DiagnosePathInfo.class, "Demo");
        routeDb.close();
        assertNotNull(saved);
        assertEquals("V2.1", saved.getVersion());
        await("decrypted archive is dropped", () -> !new File(progress.filePath).exists());
    }

    @Test
    public void checksumMismatchMergesNothing() throws Exception {
        DiagnosePathInfo info = pathInfo("V2.2");
        byte[] body = encryptedPackage(info, 4712);
        info.setMd5("ffffffffffffffffffffffffffffffff");
        server.enqueue(new MockResponse().setBody(buffer(body)));

        start(info);

        Progress progress = last(Progress.ERROR);
        assertTrue(String.valueOf(progress.exception), progress.exception.getMessage().endsWith("文件校验失败!"));
        assertFalse(new File(VciDBManager.getExtendDBPath("EU", "Demo")).exists());
        DbManager routeDb = VciDBManager.getRouteDB();
        assertNull(routeDb.findById(DiagnosePathInfo.class, "Demo"));
        routeDb.close();
    }
}
