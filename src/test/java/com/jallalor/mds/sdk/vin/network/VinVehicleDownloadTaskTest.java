package com.jallalor.mds.sdk.vin.network;

import static com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport.await;
import static com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport.buffer;
import static com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport.zipFiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.util3.DeviceInfo;
import com.jallalor.mds.sdk.vin.DBUtils;
import com.jallalor.mds.sdk.vin.MD5Utils;
import com.jallalor.mds.sdk.vin.VciDBManager;
import com.jallalor.mds.sdk.vin.bean.MatchVin.ExtendVinInfo;
import com.jallalor.mds.sdk.vin.bean.VinLibInfo;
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
 * VIN vehicle database download: the task checks the package's MD5, decrypts it with the key built
 * from the device code and the installed VIN vehicle version, unzips it and upserts its vehicle rows
 * into extend_vin.db.
 */
@RunWith(RobolectricTestRunner.class)
public class VinVehicleDownloadTaskTest {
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

    private byte[] encryptedPackage(String version, String vin) throws Exception {
        File dir = Files.createTempDirectory("src").toFile();
        File db = new File(dir, "extend_vin.db");
        DbManager src = DBUtils.getManager(db.getAbsolutePath(), "");
        ExtendVinInfo row = new ExtendVinInfo();
        row.setVin(vin);
        row.setCountry("EU");
        row.setBrand("Demo");
        row.setModelNum(77);
        src.save(row);
        src.close();
        return CryptoUtils.encrypt(zipFiles(db),
                String.format("KEY_PLACEHOLDER^%s@%s", DeviceInfo.getDeviceCode(), VciDBManager.getVinVehicleDbVersion()),
                String.format("SALT_PLACEHOLDER^%s", SaltUtils.generateSaltNum(version, false)), "IV_PLACEHOLDER", 20202);
    }

    private VinLibInfo lib(String version, String md5) {
        VinLibInfo info = new VinLibInfo();
        info.setName("vinVehicle");
        info.setVersion(version);
        info.setUrl(server.url("/vin/vehicle_" + version + ".bin").toString());
        info.setMd5(md5);
        return info;
    }

    private Progress run(VinLibInfo info) throws Exception {
        new VinVehicleDownloadTask.Builder().setVinLibInfo(info).setProgressListener(updates::add).build().start();
        await("end of download", () -> !updates.isEmpty()
                && updates.get(updates.size() - 1).status >= Progress.ERROR
                && updates.get(updates.size() - 1).status != Progress.UNZIPPING);
        return updates.get(updates.size() - 1);
    }

    @Test
    public void downloadsDecryptsAndUpsertsVehicleRows() throws Exception {
        byte[] body = encryptedPackage("V3.0", "LSVAA0000TEST0001");
        server.enqueue(new MockResponse().setBody(buffer(body)));

        Progress progress = run(lib("V3.0", MD5Utils.getMd5Hex(body)));

        assertEquals(String.valueOf(progress.exception), Progress.FINISH, progress.status);
        DbManager vinDb = VciDBManager.getVinVehicleDB();
        ExtendVinInfo saved = vinDb.findById(ExtendVinInfo.class, "LSVAA0000TEST0001");
        vinDb.close();
        assertNotNull(saved);
        assertEquals("Demo", saved.getBrand());
        await("unzip folder is cleaned", () -> !new File(progress.unzipPath, "extend_vin.db").exists());
    }

    @Test
    public void checksumMismatchRemovesTaskAndStoresNothing() throws Exception {
        byte[] body = encryptedPackage("V3.1", "LSVAA0000TEST0002");
        server.enqueue(new MockResponse().setBody(buffer(body)));
        VinLibInfo info = lib("V3.1", "0123456789abcdef0123456789abcdef");

        Progress progress = run(info);

        assertEquals(Progress.ERROR, progress.status);
        await("downloaded file is dropped", () -> !new File(progress.filePath).exists());
        DbManager vinDb = VciDBManager.getVinVehicleDB();
        assertNull(vinDb.findById(ExtendVinInfo.class, "LSVAA0000TEST0002"));
        vinDb.close();
    }

    @Test
    public void packageThatCannotBeDecryptedEndsInError() throws Exception {
        byte[] body = encryptedPackage("V3.2", "LSVAA0000TEST0003");
        server.enqueue(new MockResponse().setBody(buffer(body)));

        Progress progress = run(lib("V3.3", MD5Utils.getMd5Hex(body)));

        assertEquals(Progress.ERROR, progress.status);
    }
}
