/*
 * Runs MenuDownloadPresenter.onDeviceDataLoaded against a MockWebServer. It checks the version
 * query the presenter sends, the code it gives downloadMenuResult, the files it writes under
 * StoragePaths.menuDir, and the versions left in the preferences. setUp resets the app with
 * freshApp, stores versions 3 and 7, and starts the server. load queues one answer, starts the
 * download, and waits until either a result or a loginAgain call arrives. The codes seen here are
 * 0 after an applied increment, 2 for no update, a server error or a resultcode other than "0000",
 * and 1 when the answer points to a whole package.
 */
package com.jallalor.mds.sdk.presenter;

import static com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport.await;
import static com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.httpbean.DownloadMenuBean;
import com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.view.DownloadMenuView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Menu download: MenuDownloadPresenter sends the stored menu versions, appends the increments the
 * server answers to the model's and the shared All StrTable/Menu files, then stores the new versions.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuDownloadPresenterTest {
    private MockWebServer server;
    private PreferenceStore prefs;
    /**
     * Boxed, so null means no answer yet; the multi-answer test sets it back to null before each
     * load.
     */
    private Integer result;
    private boolean loginAgain;

    private final DownloadMenuView view = new DownloadMenuView() {
        // Built when the test instance is created, before setUp, and returned to the presenter as
        // its activity.
        private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        @Override
        public Dialog getHttpRequestProgress() {
            return null;
        }

        @Override
        public void downloadMenuResult(int code, DownloadMenuBean data) {
            result = code;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public PreferenceStore getSharedFileUtils() {
            return prefs;
        }

        @Override
        public void loginAgain() {
            loginAgain = true;
        }
    };

    @Before
    public void setUp() throws Exception {
        Application app = DownloadTestSupport.freshApp();
        prefs = PreferenceStore.getInstance(app, "shared_file");
        // These two values must appear as the masterversion and secondversion query parameters,
        // and must stay unchanged after every answer that fails.
        prefs.setMenuMasterVersion(3);
        prefs.setMenuSecondVersion(7);
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void load(MockResponse answer) throws Exception {
        server.enqueue(answer);
        // Each load uses a new presenter against the "/menu" path of this test's server.
        new MenuDownloadPresenter(view).onDeviceDataLoaded(server.url("/menu").toString(), "C100");
        // Waiting for loginAgain as well means an answer that asks for a new login also ends the
        // wait, instead of timing out.
        await("menu result", () -> result != null || loginAgain);
    }

    private static String increments(JSONObject... menus) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject menu : menus) {
            list.put(menu);
        }
        // A success answer: resultcode "0000", updatestate 0, new versions 4 and 1, and the given
        // menu increments.
        return new JSONObject().put("resultcode", "0000").put("updatestate", 0).put("masterversion", 4)
                .put("secondversion", 1).put("menu", list).toString();
    }

    @Test
    public void incrementIsAppendedAndVersionsStored() throws Exception {
        // Worked case: filepath "EU/Demo/V1.0" writes the string table to EU/Demo/StrTable.txt and
        // also appends it to EU/All/StrTable.txt. The menu's path "V1.0" is stored in
        // EU/All/Menu.xml as "Demo" + separator + "V1.0", the file still ends with "</root>", and
        // versions 4 and 1 are stored.
        load(new MockResponse().setBody(increments(new JSONObject().put("filepath", "EU/Demo/V1.0")
                .put("strtablecontent", "K1\tDemo text")
                .put("menuxmlcontent", "<menu caption=\"K1\" path=\"V1.0\"/>"))));

        RecordedRequest request = server.takeRequest();
        assertEquals("3", request.getRequestUrl().queryParameter("masterversion"));
        assertEquals("7", request.getRequestUrl().queryParameter("secondversion"));
        assertEquals(0, (int) result);
        assertTrue(read(new File(StoragePaths.menuDir + "EU/Demo/StrTable.txt")).contains("K1\tDemo text"));
        assertTrue(read(new File(StoragePaths.menuDir + "EU/All/StrTable.txt")).contains("K1\tDemo text"));
        String allMenu = read(new File(StoragePaths.menuDir + "EU/All/Menu.xml"));
        assertTrue(allMenu, allMenu.contains("path=\"Demo" + File.separator + "V1.0\""));
        assertTrue(allMenu, allMenu.endsWith("</root>"));
        assertEquals(4, prefs.getMenuMasterVersion());
        assertEquals(1, prefs.getMenuSecondVersion());
    }

    @Test
    public void aModelAlreadyInTheAllMenuIsNotAppendedAgain() throws Exception {
        // The All menu already holds caption K1 with path Demo/V1.0. After the increment the file
        // must be unchanged byte for byte, including its CRLF line ends.
        File all = new File(StoragePaths.menuDir + "EU/All/Menu.xml");
        all.getParentFile().mkdirs();
        String menus = "<root>\r\n<menu caption=\"K1\" path=\"Demo/V1.0\"><menu caption=\"K2\"/></menu>\r\n"
                + "<menu caption=\"K3\" path=\"Other/V2.0\"><menu caption=\"K4\"/></menu>\r\n</root>";
        java.nio.file.Files.write(all.toPath(), menus.getBytes("UTF-8"));

        load(new MockResponse().setBody(increments(new JSONObject().put("filepath", "EU/Demo/V1.0")
                .put("menuxmlcontent", "<menu caption=\"K1\" path=\"V1.0\"/>"))));

        assertEquals(0, (int) result);
        assertEquals(menus, read(all));
    }

    @Test
    public void incrementOutsideMenuFolderIsSkipped() throws Exception {
        // A filepath with ".." segments still gives result 0, but nothing may be created outside
        // menuDir.
        load(new MockResponse().setBody(increments(new JSONObject().put("filepath", "../../escape/x/y")
                .put("strtablecontent", "K2\tEvil"))));

        assertEquals(0, (int) result);
        assertFalse(new File(StoragePaths.menuDir + "../../escape").exists());
    }

    @Test
    public void noUpdateOrServerErrorLeavesVersions() throws Exception {
        // updatestate 2, a 500 status and resultcode "0022" each give result 2, and the versions
        // stay at 3 and 7.
        load(new MockResponse().setBody("{\"resultcode\":\"0000\",\"updatestate\":2}"));
        assertEquals(2, (int) result);

        result = null;
        load(new MockResponse().setResponseCode(500));
        assertEquals(2, (int) result);

        result = null;
        load(new MockResponse().setBody("{\"resultcode\":\"0022\",\"updatestate\":0}"));
        assertEquals(2, (int) result);
        assertEquals(3, prefs.getMenuMasterVersion());
        assertEquals(7, prefs.getMenuSecondVersion());
    }

    @Test
    public void wholePackageAnswerAsksForFullDownload() throws Exception {
        // updatestate 1 with a package URL gives result 1 and must not trigger loginAgain.
        load(new MockResponse().setBody("{\"resultcode\":\"0000\",\"updatestate\":1,\"url\":\"http://files.test/menu.zip\"}"));

        assertEquals(1, (int) result);
        assertFalse(loginAgain);
    }
}
