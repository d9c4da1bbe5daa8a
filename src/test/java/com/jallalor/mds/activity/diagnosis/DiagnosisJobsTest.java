package com.jallalor.mds.activity.diagnosis;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.jallalor.mds.activity.ChooseFunctionActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.okhttp.request.MainLooperWait;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Each diagnosis function of the demo make, from the engine's function list to its screen, run by
 * the engine against the simulated vehicle (stubs/backend/data/demo-vehicle.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ChooseFunctionActivity functions;

    @Before
    public void setUp() throws Exception {
        File program = DemoVehicle.install(tmp.newFolder("DEMO_V1"));
        functions = DemoVehicle.openEngine(program);
        ListView list = functions.findViewById(R.id.listView);
        MainLooperWait.until(() -> list.getAdapter().getCount() == 8);
    }

    private void choose(String caption) {
        ListView list = functions.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (caption.equals(((com.jallalor.mds.sdk.function.menu.FunctionTreeNode) list.getAdapter().getItem(i)).getStrCaption())) {
                DemoVehicle.click(list, i);
                return;
            }
        }
        throw new AssertionError("no function " + caption);
    }

    @Test
    public void readDtcsShowsTheCodesWithTheirTexts() {
        choose("读取故障码");
        ShowDTCActivity screen = DemoVehicle.next(functions, ShowDTCActivity.class);
        ListView list = screen.findViewById(R.id.listviewDtc);
        MainLooperWait.until(() -> list.getAdapter().getCount() == 4);
        Dtc first = (Dtc) list.getAdapter().getItem(1);
        assertEquals("P0101", first.getFaultCode());
        assertEquals("空气流量计电路范围/性能问题", first.getDescription());
        assertEquals("当前故障", first.getStatus());
    }
}
