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

import java.io.File;

/**
 * The scans of the demo make: its systems found from the route and active-path databases, each
 * activated and read by the engine against the simulated vehicle, then the system list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp", shadows = AppStart.PhoneSocket.class)
public class ScanJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private VehicleRightActivity vehicle;
    private String carBrand;

    @Before
    public void setUp() throws Exception {
        File program = DemoVehicle.install(tmp.newFolder("China", "DEMO_V1"));
        // no backend: the VIN library check fails at once and the scan goes on
        carBrand = AppConfig.carBrand;
        AppConfig.carBrand = "http://127.0.0.1:1/";
        vehicle = DemoVehicle.openProgram(program, DemoVehicle.installPaths());
    }

    @After
    public void tearDown() {
        AppConfig.carBrand = carBrand;
        DemoVehicle.close();
    }

    // The list of scanned systems the given item of the model list leads to.
    private ChooseCarTypeActivity scan(int item) {
        DemoVehicle.click(DemoVehicle.menuLevels(vehicle).get(0), item);
        DemoVehicle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        DemoVehicle.press(DemoVehicle.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                vehicle.getString(R.string.str_go_on)));
        ScanProgressActivity progress = DemoVehicle.next(vehicle, ScanProgressActivity.class);
        ChooseCarTypeActivity systems = DemoVehicle.next(progress, ChooseCarTypeActivity.class);
        DemoVehicle.until(() -> DemoVehicle.texts(systems.getWindow().getDecorView()).contains("发动机"));
        return systems;
    }

    @Test
    public void autoScanListsTheSystemsItReadWithTheirDtcs() {
        String shown = DemoVehicle.texts(scan(2).getWindow().getDecorView());
        assertTrue(shown, shown.contains("发动机 有故障"));
        assertTrue(shown, shown.contains("P0101 空气流量计电路范围/性能问题"));
        assertTrue(shown, shown.contains("4123"));
    }

    @Test
    public void aSystemTheGatewayScanFoundOpensItsFunctions() {
        ChooseCarTypeActivity systems = scan(1);
        DemoVehicle.press(DemoVehicle.withText(systems.getWindow().getDecorView(),
                systems.getString(R.string.problem_feedback_type_active_system)));
        ChooseFunctionActivity functions = DemoVehicle.next(systems, ChooseFunctionActivity.class);
        ListView list = functions.findViewById(R.id.listView);
        DemoVehicle.until(() -> list.getAdapter().getCount() == 8);
    }
}
