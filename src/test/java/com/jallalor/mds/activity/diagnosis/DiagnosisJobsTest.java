package com.jallalor.mds.activity.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.jallalor.mds.AppStart;
import com.jallalor.mds.activity.ChooseFunctionActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.function.menu.FunctionTreeNode;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.ECUInfo;
import com.jallalor.mds.sdk.model.MeasuredInfo;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.uishow.UiShowData;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each diagnosis function of the demo make, from the engine's function list to its screen, run by
 * the engine against the simulated vehicle (stubs/backend/data/demo-vehicle.txt).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp", shadows = AppStart.PhoneSocket.class)
public class DiagnosisJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ChooseFunctionActivity functions;

    @Before
    public void setUp() throws Exception {
        File program = DemoVehicle.install(tmp.newFolder("China", "DEMO_V1"));
        functions = DemoVehicle.openEngine(program);
        ListView list = functions.findViewById(R.id.listView);
        DemoVehicle.until(() -> list.getAdapter().getCount() == 8);
    }

    @After
    public void tearDown() {
        DemoVehicle.close();
    }

    private void choose(String caption) {
        ListView list = functions.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (caption.equals(((FunctionTreeNode) list.getAdapter().getItem(i)).getStrCaption())) {
                DemoVehicle.click(list, i);
                return;
            }
        }
        throw new AssertionError("no function " + caption);
    }

    @Test
    public void topLevelFunctionsShowTheirIcon() {
        ListView list = functions.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((ImageView) row.findViewById(R.id.icon1)).getDrawable().getIntrinsicWidth() > 0);
    }

    // The DTC screen once its rows are in: the header and the vehicle's three codes.
    private ShowDTCActivity readDtcs() {
        choose("读取故障码");
        ShowDTCActivity screen = DemoVehicle.next(functions, ShowDTCActivity.class);
        ListView list = screen.findViewById(R.id.listviewDtc);
        DemoVehicle.until(() -> list.getAdapter().getCount() == 4);
        return screen;
    }

    @Test
    public void readDtcsShowsTheCodesWithTheirTexts() {
        ListView list = readDtcs().findViewById(R.id.listviewDtc);
        Dtc first = (Dtc) list.getAdapter().getItem(1);
        assertEquals("P0101", first.getFaultCode());
        assertEquals("空气流量计电路范围/性能问题", first.getDescription());
        assertEquals("当前故障", first.getStatus());
        // a code no library knows keeps its own
        assertEquals("4123", ((Dtc) list.getAdapter().getItem(3)).getFaultCode());
    }

    // Clears the DTCs and answers the question the clear asks; the rows the screen shows then.
    private int clearAnswering(int answer) {
        ShowDTCActivity screen = readDtcs();
        ListView list = screen.findViewById(R.id.listviewDtc);
        Object read = list.getAdapter();
        DemoVehicle.press(screen.findViewById(R.id.clear_dtc_bt));
        DemoVehicle.until(() -> DemoVehicle.dialogText().contains("确定清除故障码吗？"));
        DemoVehicle.press(DemoVehicle.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                screen.getString(answer)));
        // the rows of the read that follows
        DemoVehicle.until(() -> list.getAdapter() != read);
        return list.getAdapter().getCount();
    }

    @Test
    public void clearingDtcsLeavesNoneToRead() {
        assertEquals(1, clearAnswering(R.string.str_alert_info_yes));
        assertTrue(DemoVehicle.dialogText().contains("无故障码！"));
    }

    @Test
    public void declinedClearKeepsTheDtcs() {
        assertEquals(4, clearAnswering(R.string.str_alert_info_no));
    }

    @Test
    public void localRepairCasesOfADtcAreLookedUpLocally() {
        ShowDTCActivity screen = readDtcs();
        ListView list = screen.findViewById(R.id.listviewDtc);
        DemoVehicle.press(DemoVehicle.withText(list.getAdapter().getView(1, null, list), screen.getString(R.string.str_dtc_Details)));
        DemoVehicle.click((ListView) shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView(), 1);
        // the demo's codes carry no repair texts
        assertEquals(screen.getString(R.string.str_dtc_no_recommendations), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freezeFrameOfTheChosenDtcShowsItsValues() {
        choose("冻结帧");
        FreezeFrameDTCDlg codes = DemoVehicle.next(functions, FreezeFrameDTCDlg.class);
        ListView list = codes.findViewById(R.id.listview);
        DemoVehicle.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        DemoVehicle.click(list, 1);
        DemoVehicle.press(codes.findViewById(R.id.btn_freeze_frame_data_stream));

        FreezeFrameDataStreamDataDlg frame = DemoVehicle.next(codes, FreezeFrameDataStreamDataDlg.class);
        ListView values = frame.findViewById(R.id.listview_data_stream);
        DemoVehicle.until(() -> values.getAdapter().getCount() == 3);
        DataStreamInfo speed = (DataStreamInfo) values.getAdapter().getItem(1);
        assertEquals("发动机转速", speed.getStrCaption());
        assertEquals("2450", speed.getStrValue());
        assertEquals("rpm", speed.getStrUnit());
    }

    @Test
    public void liveDataValuesChangeBetweenReads() {
        choose("读取数据流");
        DataStreamSelectDlg select = DemoVehicle.next(functions, DataStreamSelectDlg.class);
        DemoVehicle.press(select.findViewById(R.id.select_all));
        DemoVehicle.press(select.findViewById(R.id.btn_read_stream));

        ShowDataStreamDataDlg values = DemoVehicle.next(select, ShowDataStreamDataDlg.class);
        ExpandableListView list = values.findViewById(R.id.expandableListViewShow);
        DemoVehicle.until(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        // rows: the group, the column titles, then the streams
        DataStreamInfo speed = (DataStreamInfo) list.getExpandableListAdapter().getChild(0, 2);
        assertEquals("发动机转速", speed.getStrCaption());
        DemoVehicle.until(() -> !TextUtils.isEmpty(speed.getStrValue()));
        String first = speed.getStrValue();
        assertTrue(first, Arrays.asList("780", "795", "810", "770").contains(first));
        DemoVehicle.until(() -> !first.equals(speed.getStrValue()));
    }

    @Test
    public void ecuInformationShowsTheTextsTheEcuGives() {
        choose("读取电脑信息");
        VehicleInfoDlg screen = DemoVehicle.next(functions, VehicleInfoDlg.class);
        ListView list = screen.findViewById(R.id.listview_ecu_information);
        DemoVehicle.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ECUInfo part = (ECUInfo) list.getAdapter().getItem(1);
        assertEquals("零件号", part.getStrCaption());
        assertEquals("0261S12345", part.getStrInformation());
        assertEquals("V2.31.0", ((ECUInfo) list.getAdapter().getItem(2)).getStrInformation());
    }

    // The special function's panel, the fan actuation the demo vehicle offers.
    private MDSListDlgNew openFanPanel() {
        choose("特殊功能");
        FunctionListActivity menu = DemoVehicle.next(functions, FunctionListActivity.class);
        ListView list = menu.findViewById(R.id.listView);
        DemoVehicle.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        DemoVehicle.click(list, 0);
        return DemoVehicle.next(menu, MDSListDlgNew.class);
    }

    @Test
    public void specialFunctionRunsTheActuationAndShowsItsAnswer() {
        MDSListDlgNew panel = openFanPanel();
        View panelView = panel.getWindow().getDecorView();
        assertTrue(DemoVehicle.texts(panelView).contains("点击开启测试风扇"));
        DemoVehicle.press(DemoVehicle.withText(panelView, "开启"));
        DemoVehicle.until(() -> DemoVehicle.texts(panelView).contains("风扇运转中"));
    }

    @Test
    public void controlsJoinedByABarGiveTheirBytesOredTogether() {
        MDSListDlgNew panel = openFanPanel();
        ((TextView) panel.findView("txt_fan")).setText("01,02");
        ((TextView) panel.findView("b_fan")).setText("04");
        UiShowData data = new UiShowData();
        data.setVectorValue(Arrays.asList("txt_fan|b_fan"));
        assertEquals("5,2", panel.buildUiData(data).getItems().get(0));
    }

    @Test
    public void aTextControlWithoutAMaximumLengthTakesWhatIsTyped() {
        EditText speed = (EditText) openFanPanel().findView("t_speed");
        speed.setText("1200");
        assertEquals("1200", speed.getText().toString());
    }

    @Test
    public void aComboBoxOpensOnTheItemMarkedSelected() {
        assertEquals("2", openFanPanel().getControlValue("c_speed"));
    }

    @Test
    public void aCachedListRunsItsFunctionOnceThePanelIsOpen() {
        Map<String, List<String>> cached = DataCache.listCache;
        DataCache.listCache = new HashMap<>();
        DataCache.listCache.put("F_FAN", Arrays.asList("r_fan", "F_FAN_ON"));
        try {
            View panelView = openFanPanel().getWindow().getDecorView();
            DemoVehicle.until(() -> DemoVehicle.texts(panelView).contains("风扇运转中"));
        } finally {
            DataCache.listCache = cached;
        }
    }

    @Test
    public void keysOtherThanBackAreLeftToTheSystem() {
        assertFalse(openFanPanel().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void serviceResetOfAPeriodTheEcuTakesIsConfirmed() {
        choose("保养归零");
        ShowMaintencePeriod periods = DemoVehicle.next(functions, ShowMaintencePeriod.class);
        ListView list = periods.findViewById(R.id.listViewCompat);
        DemoVehicle.click(list, 1);
        DemoVehicle.press(periods.findViewById(R.id.tvLamp));
        DemoVehicle.until(() -> DemoVehicle.dialogText().contains("保养周期已归零"));
    }

    // The measured values screen, reading the group entered.
    private MeasuredActivity readMeasured(String group) {
        choose("测量值");
        MeasuredActivity screen = DemoVehicle.next(functions, MeasuredActivity.class);
        ((EditText) screen.findViewById(R.id.etgnumber)).setText(group);
        DemoVehicle.press(screen.findViewById(R.id.btread));
        return screen;
    }

    @Test
    public void measuredValuesOfTheGroupEnteredAreShownWithTheirUnits() {
        ListView list = readMeasured("1").findViewById(R.id.lvread_measured);
        DemoVehicle.until(() -> list.getAdapter().getCount() == 3);
        MeasuredInfo battery = (MeasuredInfo) list.getAdapter().getItem(1);
        assertEquals("蓄电池电压", battery.getMeasuredName());
        assertEquals("12.6V", battery.getMeasuredValue());
        assertEquals("88℃", ((MeasuredInfo) list.getAdapter().getItem(2)).getMeasuredValue());
    }

    @Test
    public void monitorResultsAreListedWithTheirTexts() {
        choose("车载监测结果");
        ShowOnBoardTestInfoActivity screen = DemoVehicle.next(functions, ShowOnBoardTestInfoActivity.class);
        RecyclerView list = screen.findViewById(R.id.rvOnBoardTest);
        DemoVehicle.until(() -> list.getAdapter().getItemCount() == 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        String shown = DemoVehicle.texts(list);
        assertTrue(shown, shown.contains("催化器监测"));
        assertTrue(shown, shown.contains("87"));
    }

    @Test
    public void monitorResultsAreListedAgainAfterARotation() {
        choose("车载监测结果");
        DemoVehicle.next(functions, ShowOnBoardTestInfoActivity.class).recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Activity screen = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(a -> a instanceof ShowOnBoardTestInfoActivity).findFirst().get();
        RecyclerView list = screen.findViewById(R.id.rvOnBoardTest);
        DemoVehicle.until(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void whatTheVehicleDoesNotHoldEndsInTheEcuTimeoutDialog() {
        MeasuredActivity screen = readMeasured("2");
        DemoVehicle.until(() -> ShadowDialog.getLatestDialog() != null
                && DemoVehicle.dialogText().contains(screen.getString(R.string.str_ecu_time_out_dlg)));
    }

    @Test
    public void leavingTheSystemRunsItsQuitFunction() {
        functions.onBackPressed();
        // the screen waits for the quit function's answer from the vehicle
        assertFalse(functions.isFinishing());
        DemoVehicle.until(functions::isFinishing);
    }
}
