/*
 * Feeds hand-built ActivateInfo scans through OBDResultPresenter and checks the five
 * AnCheGroupResult groups it hands to IOBDResultView. It also checks the state the parse leaves in
 * process-wide objects: AnCheSingleton, the ReadyStateParameters from OBDParametersList, and the
 * JSON report from AnCheReportData. The result comes through the main looper, so parse idles it
 * until showLoadFinish has set groups. setUp clears FormatObdScanResultDataPresenter's diagnosis
 * data before every parse. The two monitor tests set the OBD type on AnCheSingleton before parsing
 * and read isCheckResult afterwards.
 */
package com.jallalor.mds.sdk.obdproject.obdpresenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.ECUInfo;
import com.jallalor.mds.sdk.obdproject.OBDParametersList;
import com.jallalor.mds.sdk.obdproject.ReadyStateParameters;
import com.jallalor.mds.sdk.obdproject.anche.AnCheGroupResult;
import com.jallalor.mds.sdk.obdproject.anche.AnCheReportData;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton;
import com.jallalor.mds.sdk.obdproject.anche.bean.JBTCheckResultBean;
import com.jallalor.mds.sdk.obdproject.view.IOBDResultView;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.bean.ActivateInfo;
import com.jallalor.mds.sdk.scan.bean.AnCheEcuInfo;
import com.jallalor.mds.sdk.scan.bean.DtcInfo;
import com.jallalor.mds.sdk.scan.bean.ScanFreezeFrameDataStreamInfo;
import com.jallalor.mds.sdk.scan.presenter.FormatObdScanResultDataPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The OBD result report: one scanned ActivateInfo parsed by OBDResultPresenter (as ObdResultFragment calls it)
 * into the five result groups, and the check report that AnCheReportData builds from what the scan left.
 */
@RunWith(RobolectricTestRunner.class)
public class OBDResultPresenterTest {

    /**
     * Records what showLoadFinish received and whether showNODtaSteam was called; the
     * DataStreamInfo list argument is not kept.
     */
    private static class View implements IOBDResultView {
        List<AnCheGroupResult> groups;
        /**
         * Boxed, so it stays null until showLoadFinish runs; assertTrue or assertFalse on it would
         * then throw while unboxing.
         */
        Boolean hasDataStream;
        boolean noDataStream;

        @Override
        public void showLoadFinish(List<AnCheGroupResult> groups, ArrayList<DataStreamInfo> list, boolean hasDataStream) {
            this.groups = groups;
            this.hasDataStream = hasDataStream;
        }

        @Override
        public void showNODtaSteam() {
            noDataStream = true;
        }

        @Override
        public void toLogin() {
        }
    }

    @Before
    public void setUp() {
        // Runs before every test, so each parse starts from cleared diagnosis data in
        // FormatObdScanResultDataPresenter.
        FormatObdScanResultDataPresenter.clearDiagnosisData();
    }

    private static ECUInfo ecu(String id, String caption, String value) {
        ECUInfo info = new ECUInfo();
        info.setStrId(id);
        info.setStrCaption(caption);
        info.setStrInformation(value);
        return info;
    }

    /**
     * Builds one stream or readiness row. showNum selects a PID-like row, for example "010F" for
     * the MIL state and "0110" for the distance in the main test.
     */
    private static DataStreamInfo item(String id, String showNum, String caption, String value) {
        DataStreamInfo info = new DataStreamInfo();
        info.setStrID(id);
        info.setShowNum(showNum);
        info.setStrCaption(caption);
        info.setStrValue(value);
        return info;
    }

    private static Dtc dtc(String code, String description) {
        Dtc dtc = new Dtc();
        dtc.setFaultCode(code);
        dtc.setDescription(description);
        return dtc;
    }

    /**
     * Wraps each list in its own container with sid "F9" (ECU), "F3" (DTC) or "FA" (readiness). An
     * empty list gives an empty outer list rather than a container with an empty inner list. The
     * data stream list is set directly, without a wrapper.
     */
    private static ActivateInfo scan(List<ECUInfo> ecus, List<Dtc> dtcs, List<DataStreamInfo> stream,
                                     List<DataStreamInfo> readyState) {
        ActivateInfo info = new ActivateInfo();
        AnCheEcuInfo ecuInfo = new AnCheEcuInfo();
        ecuInfo.setSid("F9");
        ecuInfo.setEcuInfoList(ecus);
        info.setAnCheEcuInfoList(ecus.isEmpty() ? new ArrayList<>() : Arrays.asList(ecuInfo));
        DtcInfo dtcInfo = new DtcInfo();
        dtcInfo.setSid("F3");
        dtcInfo.setDtcList(dtcs);
        info.setDtcInfoList(dtcs.isEmpty() ? new ArrayList<>() : Arrays.asList(dtcInfo));
        info.setAnCheDataStreamInfoList(stream);
        ScanFreezeFrameDataStreamInfo ready = new ScanFreezeFrameDataStreamInfo();
        ready.setSid("FA");
        ready.setDataStreamList(readyState);
        info.setFreezeFrameDataStreamList(readyState.isEmpty() ? new ArrayList<>() : Arrays.asList(ready));
        return info;
    }

    /**
     * Parses for model "IMS_HJG_C60" and polls up to 500 times at 10 ms. On timeout it returns the
     * view with groups still null, and the caller's size assertion then throws.
     */
    private static View parse(ActivateInfo info) throws InterruptedException {
        View view = new View();
        new OBDResultPresenter().startParseOBDResultPresenter(info, "IMS_HJG_C60", view);
        for (int i = 0; i < 500 && view.groups == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view;
    }

    @Test
    public void scanBecomesResultGroupsAndCheckReport() throws Exception {
        // Worked case: three ECU rows give three vehicle-info items. The CALID " CAL01 " becomes
        // "CAL01;" in the report. The two DTCs are joined as "P0101;P0300;". The MIL row "打开"
        // turns the fault lamp on (report field "有"), and the "0110" row gives a mileage of "120".
        ActivateInfo info = scan(
                Arrays.asList(ecu("0200", "VIN", "LSVAB4BR5EN123456"), ecu("0400", "CALID", " CAL01 "), ecu("0600", "CVN", "CVN01")),
                Arrays.asList(dtc("P0101", "Mass air flow"), dtc("P0300", null)),
                Arrays.asList(item("1", "010F", "MIL", "打开"), item("2", "0110", "Distance with MIL", "120")),
                new ArrayList<>());
        View view = parse(info);

        // Groups are fixed at five in a fixed order: index 0 is vehicle information, 1 fault
        // codes, 4 data stream. Group 2 has nothing to show here, so its first row carries the "无"
        // placeholder.
        assertEquals(5, view.groups.size());
        assertEquals("车辆信息", view.groups.get(0).getGroupName());
        assertEquals(3, view.groups.get(0).getResultItems().size());
        AnCheGroupResult dtcGroup = view.groups.get(1);
        assertEquals("故障码信息", dtcGroup.getGroupName());
        assertEquals("P0101", dtcGroup.getResultItems().get(0).getItemName());
        // P0300 was given a null description, so its row gets the reserved-code text instead of
        // being empty.
        assertEquals("ISO或SAE预留（各车型定义不一致）", dtcGroup.getResultItems().get(1).getItemValue());
        assertEquals("无", view.groups.get(2).getResultItems().get(0).getItemValue());
        assertEquals("数据流信息", view.groups.get(4).getGroupName());
        assertEquals(2, view.groups.get(4).getResultItems().size());
        assertTrue(view.hasDataStream);
        assertFalse(view.noDataStream);

        AnCheSingleton singleton = AnCheSingleton.getInstance();
        assertEquals("LSVAB4BR5EN123456", singleton.getVinStr());
        assertEquals("P0101;P0300;", singleton.getDtcCode());
        assertTrue(singleton.isOBDSystemFaultLampOn());

        // The report is built from the singletons the parse filled, using the given result
        // strings, then read back with Gson so single fields can be checked.
        JBTCheckResultBean report = GsonUtils.fromJson(
                AnCheReportData.getInstance().getReportData("通讯成功", "合格", "", "", "合格", "", ""),
                JBTCheckResultBean.class);
        assertEquals("LSVAB4BR5EN123456", report.getVin());
        assertEquals("CAL01;", report.getFdjcalid());
        assertEquals("P0101;P0300;", report.getGzdm());
        assertEquals("有", report.getObdxtgzzsqbj());
        assertEquals("120", report.getLjxslc());
    }

    @Test
    public void emptyScanGivesPlaceholderRowsAndWarnsOfNoDataStream() throws Exception {
        // With every list empty, each of the five groups holds one row valued "无". showLoadFinish
        // is called with hasDataStream false and showNODtaSteam is also called, and the DTC string
        // is left empty.
        View view = parse(scan(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));

        assertEquals(5, view.groups.size());
        for (AnCheGroupResult group : view.groups) {
            assertEquals(1, group.getResultItems().size());
            assertEquals("无", group.getResultItems().get(0).getItemValue());
        }
        assertFalse(view.hasDataStream);
        assertTrue(view.noDataStream);
        assertEquals("", AnCheSingleton.getInstance().getDtcCode());
    }

    @Test
    public void threeIncompleteMonitorsOfAPetrolCarFailTheCheck() throws Exception {
        // The OBD type is set before parsing, because the readiness check it drives runs during
        // the parse.
        AnCheSingleton.getInstance().setObdType("汽油车型");
        // Three of the four monitors are "未完成". The parse lists their captions in order, each
        // ending with ";", sets isIuprCountThanTwo, and fails the check.
        List<DataStreamInfo> ready = Arrays.asList(
                item("5010", "", "催化器", "未完成"),
                item("5015", "", "氧传感器", "未完成"),
                item("5016", "", "氧传感器加热器", "未完成"),
                item("5011", "", "蒸发系统", "完成"));
        // One RPM stream row, so the data stream is not empty and only the readiness rows decide
        // the check.
        parse(scan(new ArrayList<>(), new ArrayList<>(), Arrays.asList(item("1", "", "RPM", "800")), ready));

        ReadyStateParameters readyState = OBDParametersList.getReadyStateParameters();
        assertTrue(readyState.isIuprCountThanTwo());
        assertEquals("有", readyState.getImReadyState());
        assertEquals("催化器;氧传感器;氧传感器加热器;", readyState.getJxwwcxm());
        assertFalse(AnCheSingleton.getInstance().isCheckResult());
    }

    @Test
    public void twoIncompleteMonitorsStillPass() throws Exception {
        AnCheSingleton.getInstance().setObdType("汽油车型");
        // With two incomplete monitors the flag stays false and the check passes, so the limit is
        // more than two: 3 fails, 2 passes.
        List<DataStreamInfo> ready = Arrays.asList(
                item("5010", "", "催化器", "未完成"),
                item("5015", "", "氧传感器", "未完成"));
        parse(scan(new ArrayList<>(), new ArrayList<>(), Arrays.asList(item("1", "", "RPM", "800")), ready));

        ReadyStateParameters readyState = OBDParametersList.getReadyStateParameters();
        assertFalse(readyState.isIuprCountThanTwo());
        assertEquals("有", readyState.getImReadyState());
        assertTrue(AnCheSingleton.getInstance().isCheckResult());
    }
}
