/*
 * Loads a small vehicle library from XML written to a temporary folder, then drives
 * DataStreamReader against two fakes. Engine records each read request and each step sequence it
 * is asked to run, and Screen supplies the visible window and keeps the list and the recorded
 * rows. Every reader test first calls start, which builds the reader and idles the main looper
 * until the list is shown and the first step has run; the test then moves the poll cycle on with
 * handleDataStreamResponse or exitDataStream. FunctionList and DebugModeChecker are static or
 * singletons, so setUp and tearDown reset them around each test.
 */
package com.jallalor.mds.sdk.datastream2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jallalor.mds.sdk.b.vciload.AnalysePresenter;
import com.jallalor.mds.sdk.datasave.views.IDataSaveViewForDiagnosis;
import com.jallalor.mds.sdk.menu.MdsXmlLoader;
import com.jallalor.mds.sdk.model.ChildInfo;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.GroupInfo;
import com.jallalor.mds.sdk.model.TreeNode;
import com.jallalor.mds.sdk.protocol.ListResult;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.util.DebugModeChecker;
import com.jallalor.mds.sdk.xml.model.DataStream;
import com.jallalor.mds.sdk.xml.model.DataStreamGroup;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.StrTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reading live data streams: the groups come from the vehicle's data_stream_lib (MdsXmlLoader),
 * DataStreamReader lists the selected streams, asks the engine for the ids in the visible window
 * on each tick and sends the exit function when the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class DataStreamReaderTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so each test writes
     * its own V1 directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Engine's lists are copy-on-write and Screen's captured fields are volatile because the
     * reader's polling thread fills them while the test thread reads them.
     */
    private final Engine engine = new Engine();
    private final Screen screen = new Screen();
    /**
     * Kept as a field so that tearDown can stop the scheduler even when an assertion fails partway
     * through a test.
     */
    private DataStreamReader reader;

    @Before
    public void setUp() throws Exception {
        // Empties the static function and data stream tables before the library is loaded into
        // them.
        FunctionList.init();
        File dir = tmp.newFolder("V1");
        // checkDebugFile on the next line reads this marker file; tearDown later points the
        // checker at a path where no such file exists.
        write(new File(dir, "Car_Type_Num_Debug.txt"), "1");
        DebugModeChecker.getInstance().checkDebugFile(dir.getPath());
        write(new File(dir, "Main.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<main>\n"
                + "  <include file=\"DS.xml\"/>\n</main>\n");
        // Stream "12" is written without leading zeros, and the tests look it up as "0012". Group
        // G9 is marked visible="false", so it must be missing from the loaded groups. The exit_ds
        // function is the step the reader runs on exit.
        write(new File(dir, "DS.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n"
                + "  <data_stream_lib data_stream_range_show=\"TRUE\">\n"
                + "    <group ID=\"G1\" caption=\"S_ENG\">\n"
                + "      <data_stream ID=\"12\" caption=\"S_RPM\" unit=\"rpm\" min=\"0\" max=\"8000\"/>\n"
                + "      <data_stream ID=\"0013\" caption=\"S_TEMP\" unit=\"C\" min=\"-40\" max=\"215\"/>\n"
                + "    </group>\n"
                + "    <group ID=\"G9\" caption=\"S_HIDDEN\" visible=\"false\">\n"
                + "      <data_stream ID=\"0099\" caption=\"S_X\"/>\n"
                + "    </group>\n"
                + "  </data_stream_lib>\n"
                + "  <function ID=\"exit_ds\">\n"
                + "    <dlg label=\"L1\" type=\"0\" caption=\"S_ENG\"/>\n"
                + "  </function>\n"
                + "</root>\n");
        // Only S_RPM gets an entry, so the tests can check that its caption comes from this table.
        Map<String, StrTable> table = new HashMap<>();
        StrTable rpm = new StrTable();
        rpm.setStrChinese("发动机转速");
        table.put("S_RPM", rpm);
        // loadMain reads Main.xml, follows its include to DS.xml and fills the static FunctionList
        // maps that every test reads.
        new MdsXmlLoader(table).loadMain(dir.getPath());
    }

    @After
    public void tearDown() {
        // reader is still null when a test fails before start assigns it.
        if (reader != null) {
            reader.stopScheduler();
        }
        DebugModeChecker.getInstance().checkDebugFile(tmp.getRoot().getPath() + "/none");
        FunctionList.init();
    }

    /**
     * try-with-resources closes the stream even when the write throws; an existing file is
     * overwritten.
     */
    static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    // The selection tree as the data-stream screen hands it over: a group node and its leaves.
    private static ArrayList<TreeNode> selection(String... ids) {
        // The group node carries G1, the ID of the library group, and its caption becomes the
        // group name on each stream row, which the list test checks through getStrGroup.
        TreeNode group = new TreeNode("发动机");
        GroupInfo info = new GroupInfo();
        info.setStrID("G1");
        info.setStrCaption("发动机");
        group.setGroupInfo(info);
        ArrayList<TreeNode> nodes = new ArrayList<>();
        nodes.add(group);
        for (String id : ids) {
            TreeNode leaf = new TreeNode(id);
            ChildInfo child = new ChildInfo();
            child.setStrID(id);
            leaf.setChildInfo(child);
            // Each leaf points to its parent and the parent lists the leaf. All nodes also go into
            // the flat list, group first, so the flat order and the tree links agree.
            leaf.setParentNode(group);
            group.addChild(leaf);
            nodes.add(leaf);
        }
        return nodes;
    }

    /**
     * The reader reads top and bottom through getTopIndex and getBottomIndex as the row range of
     * the visible window.
     */
    private void start(int top, int bottom, String... ids) throws Exception {
        screen.top = top;
        screen.bottom = bottom;
        // "ecu_engine" comes back as the message of every read request. Screen is passed as the
        // view and Engine as the engine, so all output lands in the fakes.
        reader = new DataStreamReader(RuntimeEnvironment.getApplication(), screen, "ecu_engine",
                new StepSequence(), 20, engine);
        reader.loadDataStreams(selection(ids), FunctionList.getMapDataStreamGroup(), true);
        // The ten-second bound stops a reader that never shows its list from hanging the test, and
        // the two asserts after the loop report which of the two steps never happened.
        long end = System.currentTimeMillis() + 10000;
        // the first read is sent once its request is handed over and its step runs
        while ((screen.groups == null || engine.executed.isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the list was never shown", screen.groups);
        assertFalse("no read request was sent", engine.requests.isEmpty());
    }

    @Test
    public void theLibraryOfTheVehicleDefinesTheStreams() {
        // G9 is missing because it is marked invisible, which leaves only G1.
        Map<String, DataStreamGroup> groups = FunctionList.getMapDataStreamGroup();
        assertEquals(1, groups.size());
        // Found under "0012" although DS.xml writes "12". The caption comes from the string table,
        // and unit and max are kept as text.
        DataStream rpm = groups.get("G1").getMapDataStream().get("0012");
        assertEquals("发动机转速", rpm.getCaption());
        assertEquals("rpm", rpm.getUnit());
        assertEquals("8000", rpm.getMaxValue());
        // 0099 is defined only in the invisible group, so the lookup over the loaded groups finds
        // nothing.
        assertNull(DataStreamLookup.findDataStream(groups, "0099"));
    }

    @Test
    public void listsTheSelectedStreamsAndRequestsTheVisibleOnes() throws Exception {
        // The window from 0 to 4 covers all four rows the list ends up with.
        start(0, 4, "0012", "0013", "0077");

        List<DataStreamInfo> rows = screen.groups.get(0).getListDataStream();
        assertEquals("G1", screen.groups.get(0).getStrID());
        // A group row and a header row, then the two known streams; 0077 has no definition.
        assertEquals(4, rows.size());
        assertEquals("group", rows.get(0).getStrID());
        assertEquals("title", rows.get(1).getStrID());
        assertEquals("0012", rows.get(2).getStrID());
        assertEquals("发动机转速", rows.get(2).getStrCaption());
        assertEquals("rpm", rows.get(2).getStrUnit());
        assertEquals("发动机", rows.get(2).getStrGroup());
        // Show numbers count only the streams, starting at 1, so the group and header rows are
        // skipped.
        assertEquals(1, rows.get(2).getIntShowNum());
        assertEquals(2, rows.get(3).getIntShowNum());

        // The first request lists the stream IDs of the rows inside the window in row order, and
        // its count equals the number of those items.
        ListResult request = engine.requests.get(0);
        assertEquals(2, request.getCount());
        assertEquals("ecu_engine", request.getMessage());
        assertEquals(Arrays.asList("0012", "0013"), new ArrayList<>(request.getItems()));
        // At this point only the step of the first read has run; the exit function has not.
        assertEquals(1, engine.executed.size());
    }

    @Test
    public void noNewRequestGoesOutUntilTheReplyArrives() throws Exception {
        start(0, 4, "0012", "0013");
        // While the first reply is still outstanding, 150 ms of ticks add no request.
        Thread.sleep(150);
        assertEquals(1, engine.requests.size());

        // Here a null response is enough to release the next request.
        reader.handleDataStreamResponse(null);
        long end = System.currentTimeMillis() + 5000;
        while (engine.requests.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // More than two may already have been sent by the time the loop checks, so the assert uses
        // a lower bound.
        assertTrue(engine.requests.size() >= 2);
        // The rows of the window are handed to the data recorder.
        assertEquals(4, screen.saved.size());
    }

    @Test
    public void aWindowWithoutStreamsAsksForTheFirstStream() throws Exception {
        // A window from 0 to 1 holds only the group and header rows, so no stream is visible. The
        // request falls back to 0013, the first stream in selection order, not the lowest ID.
        start(0, 1, "0013", "0012");
        assertEquals(Arrays.asList("0013"), new ArrayList<>(engine.requests.get(0).getItems()));
    }

    @Test
    public void leavingStopsPollingAndRunsTheExitFunction() throws Exception {
        start(0, 4, "0012");
        // Stops polling and runs exit_ds as a second step sequence.
        reader.exitDataStream();
        // a tick under way as the reader stops still ends; its thread ends with it
        engine.poller.join(5000);
        // Counted after the poller thread has ended, so any later growth could only come from a
        // new request.
        int sent = engine.requests.size();

        assertEquals(2, engine.executed.size());
        // The exit step is the same instance that FunctionList holds for exit_ds.
        assertSame(FunctionList.GetFunctionUnitById("exit_ds"), engine.executed.get(1));
        // A reply that arrives after exit must not start another read.
        reader.handleDataStreamResponse(null);
        Thread.sleep(150);
        assertEquals(sent, engine.requests.size());
    }

    /**
     * Extends AnalysePresenter so the reader treats it as its engine, but nothing reaches a
     * vehicle: both overrides only record their argument.
     */
    static class Engine extends AnalysePresenter {
        final List<ListResult> requests = new CopyOnWriteArrayList<>();
        final List<StepSequence> executed = new CopyOnWriteArrayList<>();
        /**
         * setListResult sets this to the thread that sent the request, and the exit test joins
         * that thread.
         */
        volatile Thread poller;

        @Override
        public void setListResult(ListResult listResult) {
            poller = Thread.currentThread();
            requests.add(listResult);
        }

        @Override
        public void executeStep(StepSequence sequence) {
            executed.add(sequence);
        }
    }

    /**
     * Serves as both the data-stream view and the data recorder, since getDataSaveViewForDiagnosis
     * returns the same object.
     */
    static class Screen implements DataStreamView, IDataSaveViewForDiagnosis {
        volatile List<GroupInfo> groups;
        volatile List<DataStreamInfo> saved = new ArrayList<>();
        int top;
        int bottom;

        public void showDataStreamList(List<GroupInfo> list) { groups = list; }
        public int getTopIndex() { return top; }
        public int getBottomIndex() { return bottom; }
        public IDataSaveViewForDiagnosis getDataSaveViewForDiagnosis() { return this; }
        public void updateView(DataStreamInfo info) { }
        public void startReportForDataStream() { }
        /**
         * Copies the list so that later changes the reader makes to its own list do not alter what
         * the test checks.
         */
        public void writeData(List<DataStreamInfo> list, boolean append) { saved = new ArrayList<>(list); }
    }
}
