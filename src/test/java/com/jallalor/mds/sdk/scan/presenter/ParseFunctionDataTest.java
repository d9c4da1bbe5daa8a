package com.jallalor.mds.sdk.scan.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jallalor.mds.sdk.isuzuj3.EngineControlInfo;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.ECUInfo;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.scan.bean.AnCheEcuInfo;
import com.jallalor.mds.sdk.scan.bean.DataInfo;
import com.jallalor.mds.sdk.scan.bean.DtcInfo;
import com.jallalor.mds.sdk.scan.bean.ScanFreezeFrameDataStreamInfo;
import com.jallalor.mds.sdk.uishow.UiShowData;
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

    @Test
    public void noDtcReplyGivesAnEmptyDtcListUnderTheSystemsCaption() throws Exception {
        MainScanMenu menu = new MainScanMenu();
        menu.setCaption("发动机");
        UiShowData data = data(UiShowData.NO_DTC_LABEL, "{\"type\":0,\"value\":\"DTC_REPLY\"}");
        data.setCallFunctionID("read_dtc_engine");
        DataCache.byteCache.put("DTC_REPLY", bytes("P0100"));

        new ParseDtcPresenter(callback, "c90", null, false).parseDtc(menu, data);
        await();

        DtcInfo info = callback.dtc;
        assertEquals("read_dtc_engine", info.getDtcTypeId());
        assertEquals("发动机", info.getDtcTypeCaption());
        assertTrue(info.getDtcList().isEmpty());
        assertTrue(info.getDtcIdCodeList().isEmpty());
    }

    @Test
    public void ecuInformationGoesToTheOwnScreenOrToTheObdVersionInfo() throws Exception {
        UiShowData data = data("ecu_info", "{\"type\":2,\"value\":\"x\"}");
        new ParseEcuInfoPresenter(callback, "c90", false).parseEcuInformation(data);
        await();
        assertNotNull(callback.ecuInfos);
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
        assertTrue(obd.anChe.getECUInfoList().isEmpty());
    }

    @Test
    public void freezeFrameWithoutReplyFramesReportsAnEmptyList() throws Exception {
        new ParseFreezeFrameDataStreamInfo(callback, "c90", false)
                .ParseFreezeFrameDataStreamData(data("freeze", "{\"type\":1,\"value\":\"x\"}"));
        await();
        assertNotNull(callback.freeze);
        assertFalse(callback.freeze.getDataStreamList() == null);
        assertTrue(callback.freeze.getDataStreamList().isEmpty());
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
