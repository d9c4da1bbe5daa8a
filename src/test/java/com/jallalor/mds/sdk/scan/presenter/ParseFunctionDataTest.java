package com.jallalor.mds.sdk.scan.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.isuzuj3.EngineControlInfo;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.ECUInfo;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.scan.bean.AnCheEcuInfo;
import com.jallalor.mds.sdk.scan.bean.DataInfo;
import com.jallalor.mds.sdk.scan.bean.DtcInfo;
import com.jallalor.mds.sdk.scan.bean.ScanFreezeFrameDataStreamInfo;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.MainScanMenu;
import com.jallalor.mds.sdk.xml.model.StrTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The scan screens' parsers: each reads the engine's reply that DataCache holds under the label a
 * type-0 param names, and hands the result to the callback on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseFunctionDataTest {

    private final Recorder callback = new Recorder();

    @Before
    public void setUp() {
        FunctionList.init();
        DataCache.byteCache = new HashMap<>();
        Map<String, StrTable> table = new HashMap<>();
        table.put("S_MON", str("催化器监测", "Catalyst monitor"));
        table.put("S_UNIT", str("毫伏", "mV"));
        FunctionList.setMapStrTable(table);
    }

    @After
    public void tearDown() {
        DataCache.byteCache = null;
        FunctionList.init();
    }

    private static StrTable str(String zh, String en) {
        StrTable t = new StrTable();
        t.setStrChinese(zh);
        t.setStrEnglish(en);
        return t;
    }

    private static Vector<Byte> bytes(String text) {
        Vector<Byte> v = new Vector<>();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            v.add(b);
        }
        return v;
    }

    // As the engine leaves it: each entry a serialized ParamInfo; type 0 names a DataCache label.
    private static UiShowData data(String label, String... params) {
        UiShowData data = new UiShowData();
        data.setLabel(label);
        data.setVectorValue(new ArrayList<>(Arrays.asList(params)));
        return data;
    }

    private void await() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (callback.calls == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, callback.calls);
    }

    @Test
    public void onBoardTestResultsAreReadFromTheCachedReplyAndTranslated() throws Exception {
        DataCache.byteCache.put("OBT_REPLY", bytes("\u0001\u0002[{\"monitorId\":{\"value\":\"01\",\"strId\":\"S_MON\"},"
                + "\"unitId\":{\"value\":\"u\",\"strId\":\"S_UNIT\"},\"testId\":{\"value\":\"t\",\"strId\":\"S_T9\"},"
                + "\"current\":\"450\",\"min\":\"100\",\"max\":\"900\",\"result\":\"OK\"},"
                + "{\"current\":\"7\"}]\u0000"));
        ParseOnBoardTestPresenter presenter = new ParseOnBoardTestPresenter(callback, "c90", false);

        presenter.parseOnBoardTestInfo(data("obt", "{\"type\":3,\"value\":\"x\"}",
                "{\"type\":0,\"value\":\"OBT_REPLY\"}", "{\"type\":0,\"value\":\"OTHER\"}"));
        await();

        List<EngineControlInfo> infos = callback.onBoard;
        assertEquals(2, infos.size());
        assertEquals("催化器监测", infos.get(0).getMonitorId().getStrId());
        assertEquals("毫伏", infos.get(0).getUnitId().getStrId());
        // An id the string table does not hold stays as it is.
        assertEquals("S_T9", infos.get(0).getTestId().getStrId());
        assertEquals("450", infos.get(0).getCurrent());
        assertNull(infos.get(1).getMonitorId());
    }

    @Test
    public void onBoardTestWithoutAFrameParamReportsAnEmptyList() throws Exception {
        ParseOnBoardTestPresenter presenter = new ParseOnBoardTestPresenter(callback, "c90", false);
        presenter.parseOnBoardTestInfo(data("obt", "{\"type\":3,\"value\":\"x\"}"));
        await();
        assertTrue(callback.onBoard.isEmpty());
    }

    private static Vector<Byte> frame(String... texts) {
        List<String[]> pairs = new ArrayList<>();
        for (int i = 0; i < texts.length; i += 2) {
            pairs.add(new String[] {texts[i], texts[i + 1]});
        }
        Vector<Byte> frame = new Vector<>();
        for (byte b : ConfigStore.buildFrame('F', pairs)) {
            frame.add(b);
        }
        return frame;
    }

    @Test
    public void scannedDtcsAreReadFromTheReplyFrameAndDescribedByTheDtcTable() throws Exception {
        Dtc known = new Dtc();
        known.setFaultCode("P0101");
        known.setDescription("空气流量计电路");
        Map<String, Dtc> lib = new HashMap<>();
        lib.put("0101", known);
        FunctionList.setMapDTC(lib);
        MainScanMenu menu = new MainScanMenu();
        menu.setCaption("发动机");
        UiShowData data = data("dtc", "{\"type\":0,\"value\":\"DTC_REPLY\"}");
        data.setCallFunctionID("read_dtc_engine");
        DataCache.byteCache.put("DTC_REPLY", frame("0101", "S_MON", "4123", "当前"));

        new ParseDtcPresenter(callback, "c90", null, false).parseDtc(menu, data);
        await();

        DtcInfo info = callback.dtc;
        assertEquals("read_dtc_engine", info.getDtcTypeId());
        assertEquals("发动机", info.getDtcTypeCaption());
        assertEquals(Arrays.asList("P0101", "4123"), info.getDtcIdCodeList());
        assertEquals("空气流量计电路", info.getDtcList().get(0).getDescription());
        assertEquals("催化器监测", info.getDtcList().get(0).getStatus());
        assertEquals("ISO或SAE预留（各车型定义不一致）", info.getDtcList().get(1).getDescription());
    }

    @Test
    public void ecuInformationGoesToTheOwnScreenOrToTheObdVersionInfo() throws Exception {
        DataCache.byteCache.put("INFO", frame("1", "0261S12345"));
        UiShowData data = data("ecu_info", "{\"type\":0,\"value\":\"INFO\"}");
        new ParseEcuInfoPresenter(callback, "c90", false).parseEcuInformation(data);
        await();
        assertEquals("0261S12345", callback.ecuInfos.get(0).getStrInformation());
        assertNull(callback.anChe);

        Recorder obd = new Recorder();
        new ParseEcuInfoPresenter(obd, "c90", true).parseEcuInformation(data);
        long end = System.currentTimeMillis() + 10000;
        while (obd.calls == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(obd.ecuInfos);
        assertNotNull(obd.anChe);
    }

    static class Recorder implements IParseFunctionDataCallback {
        volatile int calls;
        List<EngineControlInfo> onBoard;
        DtcInfo dtc;
        List<ECUInfo> ecuInfos;
        AnCheEcuInfo anChe;
        ScanFreezeFrameDataStreamInfo freeze;

        public void parseVersionInfoDataSuccess(DataInfo dataInfo) { calls++; }
        public void parseAnCheVersionInfoDataSuccess(AnCheEcuInfo info) { anChe = info; calls++; }
        public void parseEcuInfoSuccess(List<ECUInfo> list) { ecuInfos = list; calls++; }
        public void parseDtcInfoSuccess(DtcInfo info) { dtc = info; calls++; }
        public void parseFreezeFrameInfoSuccess(List<DataInfo> list) { calls++; }
        public void parseFreezeFrameDataStreamInfoSuccess(ScanFreezeFrameDataStreamInfo info) { freeze = info; calls++; }
        public void parseDataStreamInfoSuccess(List<DataStreamInfo> list) { calls++; }
        public void parseOnBoardTestSuccess(List<EngineControlInfo> list) { onBoard = list; calls++; }
        public void parseDataProcess(int lastIndex, int listCount) { }
        public void parseFrameDtcInfoSuccess(DtcInfo info, String id, String des) { calls++; }
        public void parseError(String error) { calls++; }
    }
}
