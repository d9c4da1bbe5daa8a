/*
 * Opens the update tab (UpgradeManagerFragment) with every backend call answered by a
 * MockWebServer. Requests whose path contains serviceno=110 get resultcode 0019, and all others
 * get resultcode 0001 with result 53009. setUp points the three AppConfig URLs and the token parse
 * URL at the server, and tearDown restores the AppConfig ones. Each test writes its menu files
 * under StoragePaths.menuDir and saves one vehicle row to Vehicle.db before the fragment opens,
 * then waits until the adapter holds a title row and a vehicle row.
 */
package com.jallalor.mds.fragment;

import static com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.adapter.VehicleGroupAdapter;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.database.VehicleDbManager;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.network.interceptor.TokenInterceptor;
import com.jallalor.mds.sdk.xml.model.VehicleGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The update tab against a backend that has no vehicle list for the app ("0019") and no DS resources: the
 * tab still lists the vehicles of the local menus and Vehicle.db.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateChecksTest {
    /**
     * Started in setUp and shut down in tearDown, so each test gets a fresh server.
     */
    private MockWebServer server;
    /**
     * The AppConfig URLs as they were before the test, kept so tearDown can put them back for
     * later tests.
     */
    private String imsClientUrl, imsClientNewUrl, dsPlatformUrl;

    @Before
    public void setUp() throws Exception {
        Application app = DownloadTestSupport.freshApp();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Answers are chosen by path rather than by order, so the tab may send its
                // requests in any order and any number without upsetting the server.
                return new MockResponse().setBody(request.getPath().contains("serviceno=110")
                        ? "{\"resultcode\":\"0019\"}" : "{\"resultcode\":\"0001\",\"result\":\"53009\"}");
            }
        });
        server.start();
        imsClientUrl = AppConfig.imsClientUrl;
        imsClientNewUrl = AppConfig.imsClientNewUrl;
        dsPlatformUrl = AppConfig.dsPlatformUrl;
        // Only the serviceno query picks the answer, so the path names given here do not change
        // what the server sends back.
        AppConfig.imsClientUrl = server.url("/ims_new/ClientServlet").toString();
        AppConfig.imsClientNewUrl = server.url("/ims_new/ClientServletNew").toString();
        AppConfig.dsPlatformUrl = server.url("/v2").toString();
        TokenInterceptor.DEBUG_APPLY_TOKEN_PARSE_URL = server.url("/api").toString();
        VinUtils.init(app);
        // The store is opened on StoragePaths.downloadDir; the demo row is saved into this same
        // store before the tab opens.
        VehicleDbManager.getInstance().open(StoragePaths.downloadDir);
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.imsClientUrl = imsClientUrl;
        AppConfig.imsClientNewUrl = imsClientNewUrl;
        AppConfig.dsPlatformUrl = dsPlatformUrl;
        server.shutdown();
    }

    private static void write(String path, String text) throws Exception {
        // The path is joined to menuDir by plain concatenation, so callers pass a relative path
        // such as CAR/Menu.xml.
        File file = new File(StoragePaths.menuDir + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The CAR category's demo make with its vehicle stored, and the update tab opened; returns the tab's list. */
    private static VehicleGroupAdapter openWithDemoVehicle() throws Exception {
        // The CAR category's own menu holds one make, DEMO. Its caption key B_DEMO resolves
        // through the StrTable line, whose tab-separated columns are key, Chinese name and English
        // name.
        write("CAR/Menu.xml", "<root><menu ID=\"DEMO\" caption=\"B_DEMO\" path=\"DEMO\"/></root>");
        write("CAR/StrTable.txt", "B_DEMO\t演示品牌\tDemo make\r\n");
        VehicleData vehicle = new VehicleData();
        vehicle.setCn("演示品牌");
        vehicle.setVehicleBrand("演示车型");
        vehicle.setVehiclenum("DEMO001");
        vehicle.setMaxver("V1.0");
        // clientPath begins with /HJG_C60/menu/CAR, the type the top-level Menu.xml gives the CAR
        // category.
        vehicle.setClientPath("/HJG_C60/menu/CAR/DEMO/China/DEMO_V1");
        VehicleDbManager.getInstance().save(Collections.singletonList(vehicle));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, but its list fills in the background,
        // which is why the tests poll with await.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UpgradeManagerFragment()).commitNow();

        return (VehicleGroupAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
    }

    @Test
    public void refusedVehicleListStillShowsLocalVehicles() throws Exception {
        write("Menu.xml", "<root><menu caption=\"G_CAR\" path=\"CAR\" type=\"/HJG_C60/menu/CAR\"/></root>");
        write("StrTable.txt", "G_CAR\t乘用车\tCars\r\n");
        VehicleGroupAdapter adapter = openWithDemoVehicle();
        // Two items are expected: the CAR category's title, then the demo make's vehicle row. That
        // row is captioned with the Chinese name from StrTable and has a getCountNewLoad of 1.
        await("local vehicle rows", () -> adapter.getItemCount() == 2);
        assertEquals(VehicleGroup.ITEM_TYPE_TITLE, adapter.getItem(0).getGourpItemType());
        assertEquals(VehicleGroup.ITEM_TYPE_VEHICLE, adapter.getItem(1).getGourpItemType());
        assertEquals("演示品牌", adapter.getItem(1).getCaption());
        assertEquals(1, adapter.getItem(1).getCountNewLoad());
    }

    @Test
    public void categoryWithoutMenuFileStillListsTheOthers() throws Exception {
        // TRUCK is declared here but gets no TRUCK/Menu.xml. The test still expects exactly CAR's
        // two rows, so the missing category adds no rows and stops none.
        write("Menu.xml", "<root><menu caption=\"G_CAR\" path=\"CAR\" type=\"/HJG_C60/menu/CAR\"/>"
                + "<menu caption=\"G_TRUCK\" path=\"TRUCK\" type=\"/HJG_C60/menu/TRUCK\"/></root>");
        write("StrTable.txt", "G_CAR\t乘用车\tCars\r\nG_TRUCK\t商用车\tTrucks\r\n");
        VehicleGroupAdapter adapter = openWithDemoVehicle();
        await("local vehicle rows", () -> adapter.getItemCount() == 2);
        assertEquals("演示品牌", adapter.getItem(1).getCaption());
    }
}
