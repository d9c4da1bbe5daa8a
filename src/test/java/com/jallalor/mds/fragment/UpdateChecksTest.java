package com.jallalor.mds.fragment;

import static com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.jallalor.mds.activity.diagnosis.DemoVehicle;
import com.jallalor.mds.adapter.VehicleGroupAdapter;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.database.VehicleDbManager;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport;
import com.jallalor.mds.sdk.scan.service.ResourceUpdateService;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.network.interceptor.TokenInterceptor;
import com.jallalor.mds.sdk.xml.model.VehicleGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The update tab and the background resource check against a backend that has no vehicle list for the
 * app ("0019") and no DS resources: the tab still lists the vehicles of the local menus and Vehicle.db (the
 * VIN check's program under its group of the shipped menus), and the scheduled check of the resource
 * service asks the DS platform for the VIN library.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateChecksTest {
    private MockWebServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private String imsClientUrl, imsClientNewUrl, carBrand;

    @Before
    public void setUp() throws Exception {
        Application app = DownloadTestSupport.freshApp();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request.getPath() + " " + request.getBody().readUtf8());
                return new MockResponse().setBody(request.getPath().contains("serviceno=110")
                        ? "{\"resultcode\":\"0019\"}" : "{\"resultcode\":\"0001\",\"result\":\"53009\"}");
            }
        });
        server.start();
        imsClientUrl = AppConfig.imsClientUrl;
        imsClientNewUrl = AppConfig.imsClientNewUrl;
        carBrand = AppConfig.carBrand;
        AppConfig.imsClientUrl = server.url("/ims_new/ClientServlet").toString();
        AppConfig.imsClientNewUrl = server.url("/ims_new/ClientServletNew").toString();
        AppConfig.carBrand = server.url("/v2").toString();
        TokenInterceptor.DEBUG_APPLY_TOKEN_PARSE_URL = server.url("/api").toString();
        VinUtils.init(app);
        VehicleDbManager.getInstance().open(StoragePaths.downloadDir);
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.imsClientUrl = imsClientUrl;
        AppConfig.imsClientNewUrl = imsClientNewUrl;
        AppConfig.carBrand = carBrand;
        server.shutdown();
    }

    private static void write(String path, String text) throws Exception {
        File file = new File(StoragePaths.menuDir + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void refusedVehicleListStillShowsLocalVehicles() throws Exception {
        write("Menu.xml", "<root><menu caption=\"G_CAR\" path=\"CAR\" type=\"/HJG_C60/menu/CAR\"/></root>");
        write("StrTable.txt", "G_CAR\t乘用车\tCars\r\n");
        write("CAR/Menu.xml", "<root><menu ID=\"DEMO\" caption=\"B_DEMO\" path=\"DEMO\"/></root>");
        write("CAR/StrTable.txt", "B_DEMO\t演示品牌\tDemo make\r\n");
        VehicleData vehicle = new VehicleData();
        vehicle.setCn("演示品牌");
        vehicle.setVehicleBrand("演示车型");
        vehicle.setVehiclenum("DEMO001");
        vehicle.setMaxver("V1.0");
        vehicle.setClientPath("/HJG_C60/menu/CAR/DEMO/China/DEMO_V1");
        VehicleDbManager.getInstance().save(Collections.singletonList(vehicle));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UpgradeManagerFragment()).commitNow();

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        VehicleGroupAdapter adapter = (VehicleGroupAdapter) list.getAdapter();
        await("local vehicle rows", () -> adapter.getItemCount() == 2);
        assertEquals(VehicleGroup.ITEM_TYPE_TITLE, adapter.getItem(0).getGourpItemType());
        assertEquals(VehicleGroup.ITEM_TYPE_VEHICLE, adapter.getItem(1).getGourpItemType());
        assertEquals("演示品牌", adapter.getItem(1).getCaption());
        assertEquals(1, adapter.getItem(1).getCountNewLoad());
    }

    @Test
    public void vinCheckProgramIsListedUnderItsGroup() throws Exception {
        // the menus as the backend serves them: its groups, and each make's part
        DemoVehicle.copy(new File("stubs/backend/data/menus"), new File(StoragePaths.menuDir));
        for (String make : new String[] {"ANCHE", "DEMO", "OBDII"}) {
            DemoVehicle.copy(new File("stubs/backend/data/makes/" + make + "/menu"), new File(StoragePaths.menuDir));
        }
        // the VIN check's row of the vehicle list, in its program's folder
        String rows = new String(Files.readAllBytes(new File("stubs/backend/data/makes/OBDII/make.json").toPath()), StandardCharsets.UTF_8);
        for (VehicleData vehicle : new Gson().fromJson(JsonParser.parseString(rows).getAsJsonObject().get("vehicles"), VehicleData[].class)) {
            if (vehicle.getVehiclenum().equals("HJGC60VINCHECK001")) {
                vehicle.setClientPath("VINCHECK/VINCHECK/China/OBDII");
                VehicleDbManager.getInstance().save(Collections.singletonList(vehicle));
            }
        }

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UpgradeManagerFragment()).commitNow();

        VehicleGroupAdapter adapter = (VehicleGroupAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
        await("the VIN check's rows", () -> adapter.getItemCount() == 2);
        assertEquals("VIN检测", adapter.getItem(0).getCaption());
        assertEquals(1, adapter.getItem(1).getCountNewLoad());
    }

    @Test
    public void scheduledCheckAsksForTheVinLibrary() throws Exception {
        PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication(), "shared_file");
        ResourceUpdateService service = Robolectric.buildService(ResourceUpdateService.class).create().get();
        service.setSharedFileUtils(prefs);
        // Confirmed after the service got the store, so only the alarm can start a check.
        prefs.setScanInitConfirm();

        Intent alarm = new Intent("com.jallalor.check.resource.update");
        alarm.putExtra("id", 300);
        RuntimeEnvironment.getApplication().sendBroadcast(alarm);

        await("VIN library query", () -> {
            for (String request : new ArrayList<>(requests)) {
                if (request.contains("method=ds.resource.vin.query")) {
                    return true;
                }
            }
            return false;
        });
    }
}
