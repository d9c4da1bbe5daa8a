/*
 * Scans the demo program's models and checks the systems they find. setUp installs the program,
 * points the static DS platform URL at a MockWebServer that answers 404 to everything, and opens
 * the program with the installed path databases. scan clicks a model, confirms the go-on dialog,
 * follows the progress screen on to the system list and waits until the engine system appears. The
 * tests then read its texts, press the one-key clear or open a system, and report pulls the
 * platform's recorded requests to find the one the scan sent.
 */
package com.jallalor.mds.activity.diagnosis;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.jallalor.mds.AppStart;
import com.jallalor.mds.activity.ChooseCarTypeActivity;
import com.jallalor.mds.activity.ChooseFunctionActivity;
import com.jallalor.mds.activity.ScanProgressActivity;
import com.jallalor.mds.activity.VehicleRightActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The scans of the demo make: its systems found from the route and active-path databases, each
 * activated and read by the engine against the simulated vehicle, then the system list, its one-key
 * clear and the report to the DS platform.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp", shadows = AppStart.PhoneSocket.class)
public class ScanJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private VehicleRightActivity vehicle;
    private String dsPlatformUrl;
    /**
     * The server records every request even though it refuses them all, and report reads those
     * records back.
     */
    private final MockWebServer platform = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        File program = DemoVehicle.install(tmp.newFolder("China", "DEMO_V1"));
        // a DS platform that refuses all: the VIN library check and the report fail, and the scan goes on
        platform.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        dsPlatformUrl = AppConfig.dsPlatformUrl;
        // Swapped before the program opens, so the scan sends to this server; tearDown restores
        // the saved value.
        AppConfig.dsPlatformUrl = platform.url("/v2").toString();
        vehicle = DemoVehicle.openProgram(program, DemoVehicle.installPaths());
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.dsPlatformUrl = dsPlatformUrl;
        DemoVehicle.close();
        platform.shutdown();
    }

    // The report the scan sent the DS platform.
    private String report() throws Exception {
        // Takes recorded requests in arrival order, waiting up to ten seconds for each; the bodies
        // are URL-decoded forms, and the first one naming activateInfoList is returned. Once a
        // wait runs out with no match, the test fails.
        for (RecordedRequest request; (request = platform.takeRequest(10, TimeUnit.SECONDS)) != null; ) {
            String form = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
            if (form.contains("\"activateInfoList\"")) {
                return form;
            }
        }
        throw new AssertionError("no report");
    }

    // The list of scanned systems the given item of the model list leads to.
    private ChooseCarTypeActivity scan(int item) {
        // The index of the model list item chosen decides which scan runs, 1 and 2 being the ones
        // these tests use.
        DemoVehicle.click(DemoVehicle.menuLevels(vehicle).get(0), item);
        DemoVehicle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        DemoVehicle.press(DemoVehicle.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                vehicle.getString(R.string.str_go_on)));
        // The progress screen starts first and then starts the system list, so each next call
        // follows one start.
        ScanProgressActivity progress = DemoVehicle.next(vehicle, ScanProgressActivity.class);
        ChooseCarTypeActivity systems = DemoVehicle.next(progress, ChooseCarTypeActivity.class);
        DemoVehicle.until(() -> DemoVehicle.texts(systems.getWindow().getDecorView()).contains("发动机"));
        return systems;
    }

    @Test
    public void autoScanListsTheSystemsItReadWithTheirDtcs() throws Exception {
        // The shown text joins each system's name to its state and each code to its description;
        // the code 4123 appears on its own.
        String shown = DemoVehicle.texts(scan(2).getWindow().getDecorView());
        assertTrue(shown, shown.contains("发动机 有故障"));
        assertTrue(shown, shown.contains("P0101 空气流量计电路范围/性能问题"));
        assertTrue(shown, shown.contains("4123"));
        // the report names the vehicle by the VIN its engine gives, and its model
        String report = report();
        // The VIN is the one the engine reads from the simulated vehicle, since the vehicle list
        // holds none.
        assertTrue(report, report.contains("\"vinCode\":\"LSVAB2BR5AN012345\""));
        assertTrue(report, report.contains("\"vehicleNum\":\"1001\""));
    }

    @Test
    public void codesTheOneKeyClearClearedStayClearedOnTheRescan() {
        ChooseCarTypeActivity systems = scan(2);
        DemoVehicle.press(systems.findViewById(R.id.one_key_clear_dtc_bt));
        // The clear is confirmed in its dialog, and the success toast marks that it is done before
        // the rescan starts.
        DemoVehicle.press(DemoVehicle.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                systems.getString(R.string.str_alert_info_confirm)));
        DemoVehicle.until(() -> systems.getString(R.string.string_clear_dtc_sucess).equals(ShadowToast.getTextOfLatestToast()));
        // the vehicle keeps its codes cleared as the scan registers its library again
        String shown = DemoVehicle.texts(scan(2).getWindow().getDecorView());
        // After the rescan the engine system shows as normal, so the cleared codes did not come
        // back.
        assertTrue(shown, shown.contains("发动机 正常"));
    }

    @Test
    public void aSystemTheGatewayScanFoundOpensItsFunctions() {
        ChooseCarTypeActivity systems = scan(1);
        // The button is found by its string resource's text; pressing it opens the function list,
        // which is awaited at eight entries as in DiagnosisJobsTest.
        DemoVehicle.press(DemoVehicle.withText(systems.getWindow().getDecorView(),
                systems.getString(R.string.problem_feedback_type_active_system)));
        ChooseFunctionActivity functions = DemoVehicle.next(systems, ChooseFunctionActivity.class);
        ListView list = functions.findViewById(R.id.listView);
        DemoVehicle.until(() -> list.getAdapter().getCount() == 8);
    }
}
