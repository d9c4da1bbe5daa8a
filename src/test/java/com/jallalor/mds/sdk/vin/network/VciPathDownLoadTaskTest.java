/*
 * VciPathDownloadPresenter.addOrResume receives a DownloadVinDbData that wraps a RouteVersionInfo,
 * and its task reports progress into the updates list. On success the brand's activepath.db is
 * installed, route.db gains the version and the package's menu row, and the unzip folder is
 * removed after FINISH. A wrong MD5 or an undecryptable body ends in ERROR with no brand database,
 * and the bad MD5 case also leaves no stored version.
 */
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
import com.jallalor.mds.sdk.httpbean.DownloadVinDbData;
import com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.presenter.VciPathDownloadPresenter;
import com.jallalor.mds.sdk.vin.DBUtils;
import com.jallalor.mds.sdk.vin.MD5Utils;
import com.jallalor.mds.sdk.vin.VciDBManager;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.vin.bean.RouteVersionInfo;
import com.jallalor.mds.sdk.vin.network.interceptor.TokenInterceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import security.crypto.codec.util.CryptoUtils;
import security.crypto.codec.util.SaltUtils;

/**
 * VCI path database download: VciPathDownloadPresenter starts a VciPathDownLoadTask that downloads
 * the encrypted package through VinService's client, checks its MD5, decrypts it with the key the
 * task builds from country, brand and version, unzips it and installs activepath.db for the brand.
 */
@RunWith(RobolectricTestRunner.class)
public class VciPathDownLoadTaskTest {
    private MockWebServer server;
    private final List<Progress> updates = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        DownloadTestSupport.freshApp();
        server = new MockWebServer();
        server.start();
        // Requests to the token service's own host carry no token, so the mock server serves the
        // files as they are.
        TokenInterceptor.DEBUG_APPLY_TOKEN_PARSE_URL = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The activepath.db a brand's package holds, zipped and encrypted as the server sends it. */
    private byte[] encryptedPackage(String country, String brand, String version) throws Exception {
        // The package holds a menu row plus empty groupIndex and activePath tables. The menu row
        // is the only content whose merge the test checks.
        File dir = Files.createTempDirectory("src").toFile();
        File db = new File(dir, "activepath.db");
        DbManager src = DBUtils.getManager(db.getAbsolutePath(), "");
        RouteMenuTable menu = new RouteMenuTable();
        menu.setVds("LSVAA");
        menu.setEnCountry(country);
        menu.setEnBrand(brand);
        src.save(menu);
        src.execSQL("CREATE TABLE groupIndex (vds TEXT)");
        src.execSQL("CREATE TABLE activePath (group_num INTEGER)");
        src.close();
        // The key joins country, brand and version. The salt uses SaltUtils.buildSalt, unlike the
        // extend and VIN vehicle tasks, so each test's package can be decrypted only by its own
        // task.
        return CryptoUtils.encrypt(zipFiles(db),
                String.format("RES_PASSWORD_PLACEHOLDER^%s%s@%s", country, brand, version),
                String.format("RES_SALT_PLACEHOLDER^%s", SaltUtils.buildSalt(version, false)), "IV_PLACEHOLDER16", 20202);
    }

    private DownloadVinDbData route(String md5, String version) {
        RouteVersionInfo info = new RouteVersionInfo();
        // "EU_Demo" is the id under which route.db stores the version, and it also names the
        // folder under VCI_UNZIP.
        info.setName("EU_Demo");
        info.setCountry("EU");
        info.setBrand("Demo");
        info.setVersion(version);
        info.setUrl(server.url("/vci/EU_Demo_" + version + ".bin").toString());
        info.setMd5(md5);
        DownloadVinDbData data = new DownloadVinDbData();
        data.setRouteInfo(info);
        data.setLifecycle(1);
        return data;
    }

    private Progress last(int status) throws Exception {
        await("status " + status, () -> !updates.isEmpty() && updates.get(updates.size() - 1).status == status);
        return updates.get(updates.size() - 1);
    }

    @Test
    public void downloadsDecryptsAndInstallsBrandDatabase() throws Exception {
        byte[] body = encryptedPackage("EU", "Demo", "V1.3");
        server.enqueue(new MockResponse().setBody(buffer(body)));

        // addOrResume creates the task for this route and starts it; results reach the test only
        // through the listener.
        new VciPathDownloadPresenter(RuntimeEnvironment.getApplication(), updates::add)
                .addOrResume(route(MD5Utils.getMd5Hex(body), "V1.3"));

        last(Progress.FINISH);
        assertTrue(new File(VciDBManager.getVciDBPath("EU", "Demo")).isFile());
        DbManager routeDb = VciDBManager.getRouteDB();
        RouteVersionInfo saved = routeDb.findById(RouteVersionInfo.class, "EU_Demo");
        assertNotNull("version stored in route.db", saved);
        assertEquals("V1.3", saved.getVersion());
        // The menu row with vds "LSVAA" is merged from the package into route.db.
        assertNotNull("menu row merged", routeDb.findById(RouteMenuTable.class, "LSVAA"));
        routeDb.close();
        // the task cleans up after it has told the finish
        File unzipped = new File(VciDBManager.getRootDir() + "../VCI_UNZIP/EU_Demo/activepath.db");
        // Cleanup runs only after FINISH has been reported, so the file may still exist when
        // last() returns and the test polls instead.
        await("unzip folder is cleaned", () -> !unzipped.exists());
    }

    @Test
    public void checksumMismatchInstallsNothing() throws Exception {
        byte[] body = encryptedPackage("EU", "Demo", "V1.4");
        server.enqueue(new MockResponse().setBody(buffer(body)));

        new VciPathDownloadPresenter(RuntimeEnvironment.getApplication(), updates::add)
                .addOrResume(route("00000000000000000000000000000000", "V1.4"));

        // The announced MD5 does not match the served bytes, so the task ends in ERROR before
        // anything is installed.
        Progress progress = last(Progress.ERROR);
        assertTrue(String.valueOf(progress.exception), progress.exception.getMessage().endsWith("文件校验失败!"));
        assertFalse(new File(VciDBManager.getVciDBPath("EU", "Demo")).exists());
        // the task drops the file after it has told the error
        await("downloaded file is dropped", () -> !new File(progress.filePath).exists());
    }

    @Test
    public void packageThatDoesNotDecryptIsReportedAsError() throws Exception {
        // These bytes were never encrypted, but their MD5 is announced correctly. The checksum
        // passes, so the error must come from the decryption step.
        byte[] body = "not an encrypted package".getBytes();
        server.enqueue(new MockResponse().setBody(buffer(body)));

        new VciPathDownloadPresenter(RuntimeEnvironment.getApplication(), updates::add)
                .addOrResume(route(MD5Utils.getMd5Hex(body), "V1.5"));

        last(Progress.ERROR);
        assertFalse(new File(VciDBManager.getVciDBPath("EU", "Demo")).exists());
        DbManager routeDb = VciDBManager.getRouteDB();
        // A failed decryption stores no version row in route.db either.
        assertNull(routeDb.findById(RouteVersionInfo.class, "EU_Demo"));
        routeDb.close();
    }
}
