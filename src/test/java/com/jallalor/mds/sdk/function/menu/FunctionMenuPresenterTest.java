/*
 * Tests drive FunctionMenuPresenter over a vehicle folder built in a temporary directory. Each
 * test writes Main.xml, Menu1.xml and StrTable.txt under root/ANCHE/China/V1, starts loading, and
 * runs the Robolectric main looper until the recording view receives a list. It then checks the
 * tree nodes and the static FunctionList tables that loading fills as a side effect. FunctionList,
 * DataCache.listCache, StrTableUtils.language and the DebugModeChecker singleton are static, so
 * setUp and tearDown reset them and no test sees another's data. The marker file written in setUp
 * keeps the checker out of release mode.
 */
package com.jallalor.mds.sdk.function.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.util.DebugModeChecker;
import com.jallalor.mds.sdk.xml.model.FunctionList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loading a vehicle's function menu: FunctionMenuPresenter reads StrTable.txt and Main.xml of the
 * active path (MdsXmlLoader, with the menu files Main.xml includes) and shows the function tree.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionMenuPresenterTest {

    /**
     * Gives each test a new folder and deletes it afterwards, so vehicle files never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Data root handed to the presenter; the debug marker file lives directly in it.
     */
    private File root;
    /**
     * Vehicle folder under the root whose Main.xml, Menu1.xml and StrTable.txt are loaded.
     */
    private File active;
    /**
     * JUnit makes a new test instance per test, so each test starts with an empty view.
     */
    private final RecordingView view = new RecordingView();

    /**
     * Includes Menu1.xml before main_menu. m_read calls F_READ with function number 3, and m_sys
     * points at SUB, a menu defined only in the included file, which makes it a branch.
     */
    static final String MAIN_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<main>\n"
            + "  <include file=\"Menu1.xml\"/>\n"
            + "  <main_menu ID=\"MAIN\" caption=\"S_MAIN\">\n"
            + "    <menu ID=\"m_read\" caption=\"S_READ\" function=\"F_READ\" function_number=\"3\"/>\n"
            + "    <menu ID=\"m_sys\" caption=\"S_SYS\" function=\"SUB\"/>\n"
            + "  </main_menu>\n"
            + "</main>\n";

    /**
     * SUB holds two children; S_ABS is deliberately absent from the string table. F_READ has one
     * dlg step and the param text "a, b", which the tests expect split into a and b. The DTC text
     * is a string-table key.
     */
    static final String MENU_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<root>\n"
            + "  <menu ID=\"SUB\" caption=\"S_SYS\">\n"
            + "    <menu ID=\"sub1\" caption=\"S_ENGINE\" function=\"F_READ\"/>\n"
            + "    <menu ID=\"sub2\" caption=\"S_ABS\" function=\"F_READ\"/>\n"
            + "  </menu>\n"
            + "  <function ID=\"F_READ\" param=\"a, b\">\n"
            + "    <dlg label=\"L1\" type=\"0\" caption=\"S_READ\" note=\"S_NOTE\"/>\n"
            + "  </function>\n"
            + "  <DTC_lib>\n"
            + "    <DTC ID=\"P0100\" caption=\"P0100\">S_DTC1</DTC>\n"
            + "  </DTC_lib>\n"
            + "</root>\n";

    /**
     * Starts with a byte-order mark and holds id, Chinese and English columns separated by tabs.
     * The last line has no tabs, so loading must skip a malformed line instead of failing.
     */
    static final String STR_TABLE = "\ufeffS_MAIN\t主菜单\tMain\n"
            + "S_READ\t读取故障码\tRead DTC\n"
            + "S_SYS\t系统\tSystems\n"
            + "S_ENGINE\t发动机\tEngine\n"
            + "S_DTC1\t空气流量计电路\tMass air flow circuit\n"
            + "broken line\n";

    @Before
    public void setUp() throws Exception {
        // Clears function, DTC and string tables left by an earlier test, so checks such as an
        // empty DTC map only see what this test loads.
        FunctionList.init();
        DataCache.listCache = null;
        // Captions resolve to the Chinese column, which is what the caption assertions compare
        // against.
        StrTableUtils.language = "zh_CN";
        root = tmp.newFolder("root");
        active = new File(root, "ANCHE/China/V1");
        active.mkdirs();
        // The marker must exist before checkDebugFile reads the root, or the checker would be in
        // release mode and nothing would load.
        write(new File(root, "Car_Type_Num_Debug.txt"), "1");
        DebugModeChecker.getInstance().checkDebugFile(root.getPath());
    }

    @After
    public void tearDown() {
        // Points the shared checker at a folder without the marker, the release-mode state; the
        // next setUp turns debug mode back on.
        DebugModeChecker.getInstance().checkDebugFile(tmp.getRoot().getPath() + "/none");
        DataCache.listCache = null;
        FunctionList.init();
    }

    /**
     * Creates missing parent folders first, which a redirect path like ./link needs.
     * try-with-resources closes the stream even if the write fails.
     */
    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Only the XML varies between tests; every vehicle gets the same string table.
     */
    private void writeVehicle(String mainXml, String menuXml) throws Exception {
        write(new File(active, "Main.xml"), mainXml);
        write(new File(active, "Menu1.xml"), menuXml);
        write(new File(active, "StrTable.txt"), STR_TABLE);
    }

    /**
     * Loading finishes through the main looper, so the loop idles it every 20 ms until the view
     * has a list. After 10 seconds it gives up, and the test fails with the message below instead
     * of hanging.
     */
    private List<FunctionTreeNode> load() throws Exception {
        FunctionMenuPresenter presenter = new FunctionMenuPresenter(root.getPath(), true,
                active.getPath(), null, true, view);
        presenter.startLoading();
        long end = System.currentTimeMillis() + 10000;
        while (view.shown == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("the function list was never shown", view.shown);
        // showLoading must have been called during loading, not only the final list.
        assertTrue(view.loading);
        return view.shown;
    }

    @Test
    public void loadsMenusFunctionsAndDtcsOfTheActiveVehicle() throws Exception {
        writeVehicle(MAIN_XML, MENU_XML);
        Map<String, List<String>> cache = new HashMap<>();
        // The two VIN parts are joined without a separator: LSVAB2BR plus 5AN012345 gives
        // LSVAB2BR5AN012345.
        cache.put("VIN", Arrays.asList("LSVAB2BR", "5AN012345"));
        DataCache.listCache = cache;

        List<FunctionTreeNode> list = load();

        assertEquals(2, list.size());
        assertEquals("读取故障码", list.get(0).getStrCaption());
        assertEquals("F_READ", list.get(0).getStrData());
        assertEquals(3, list.get(0).getFunctionNumber());
        assertFalse(list.get(0).isMhasChild());
        // m_sys names the menu SUB of the included file, so it opens as a branch.
        assertEquals("系统", list.get(1).getStrCaption());
        assertTrue(list.get(1).isMhasChild());
        assertEquals("LSVAB2BR5AN012345", view.vin);

        // Functions of the included file are registered in FunctionList by id.
        StepSequence unit = FunctionList.GetFunctionUnitById("F_READ");
        assertNotNull(unit);
        assertEquals("F_READ", unit.getFlowName());
        assertEquals(1, unit.getSteps().size());
        assertEquals(Arrays.asList("a", "b"), unit.getParams());
        assertEquals("空气流量计电路", FunctionList.getMapDTC().get("P0100").getDescription());
        // The string table of the vehicle is the one the screens translate through.
        assertEquals("Engine", FunctionList.getMapStrTable().get("S_ENGINE").getStrEnglish());
    }

    /**
     * Repeats the wait loop of load because the click needs the presenter itself.
     */
    @Test
    public void clickingABranchInsertsItsChildrenAndASecondClickFoldsThem() throws Exception {
        writeVehicle(MAIN_XML, MENU_XML);
        FunctionMenuPresenter presenter = new FunctionMenuPresenter(root.getPath(), true,
                active.getPath(), null, true, view);
        presenter.startLoading();
        long end = System.currentTimeMillis() + 10000;
        while (view.shown == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // Position 1 is m_sys. Its two children are inserted right after it at positions 2 and 3
        // with level 1, so the list grows from 2 to 4.
        presenter.onItemClick(1, null, null, null);
        assertEquals(4, view.updated.size());
        assertEquals("发动机", view.updated.get(2).getStrCaption());
        // S_ABS has no string-table entry, so the key itself is shown.
        assertEquals("S_ABS", view.updated.get(3).getStrCaption());
        assertEquals(1, view.updated.get(2).getLevel());

        // A second click on the open branch removes its children again.
        presenter.onItemClick(1, null, null, null);
        assertEquals(2, view.updated.size());
    }

    @Test
    public void mainMenuIdsInTheNavigationCacheLimitTheList() throws Exception {
        writeVehicle(MAIN_XML, MENU_XML);
        Map<String, List<String>> cache = new HashMap<>();
        // Only main-menu ids listed under MAIN_MENU stay, so m_read is dropped.
        cache.put("MAIN_MENU", Arrays.asList("m_sys"));
        DataCache.listCache = cache;

        List<FunctionTreeNode> list = load();

        assertEquals(1, list.size());
        assertEquals("m_sys", list.get(0).getStrID());
        // Without a VIN entry in the cache the view gets an empty string.
        assertEquals("", view.vin);
    }

    @Test
    public void aBadNumberInAnIncludedFileStopsThatFileOnly() throws Exception {
        // permission gets a non-numeric value on the SUB menu, before the function and DTC parts
        // of the file.
        String badMenu = MENU_XML.replace("<menu ID=\"SUB\" caption=\"S_SYS\">",
                "<menu ID=\"SUB\" caption=\"S_SYS\" permission=\"high\">");
        writeVehicle(MAIN_XML, badMenu);

        List<FunctionTreeNode> list = load();

        // Main.xml still gives its menus; the rest of Menu1.xml (function, DTCs) is not read.
        assertEquals(2, list.size());
        // SUB was never defined, so m_sys stays a leaf.
        assertFalse(list.get(1).isMhasChild());
        assertNull(FunctionList.GetFunctionUnitById("F_READ"));
        assertTrue(FunctionList.getMapDTC().isEmpty());
    }

    @Test
    public void aStrTableIncludeAddsCommonTextsWithoutReplacingTheVehiclesOwn() throws Exception {
        // The common table also defines S_SYS, to show that the vehicle's own entry wins.
        File common = new File(root, "common/StrTable.txt");
        write(common, "S_SYS\t公共系统\tCommon systems\nS_COMMON\t公共\tCommon\n");
        // A ./ include is a redirect: its file holds the path of the real one.
        write(new File(active, "./link/StrTable.txt"), common.getPath());
        // The redirect is included before Menu1.xml, and m_read's caption is changed to S_COMMON,
        // a key only the common table has.
        String main = MAIN_XML.replace("<include file=\"Menu1.xml\"/>",
                "<include file=\"./link/StrTable.txt\"/>\n  <include file=\"Menu1.xml\"/>")
                .replace("caption=\"S_READ\"", "caption=\"S_COMMON\"");
        writeVehicle(main, MENU_XML);

        List<FunctionTreeNode> list = load();

        // S_COMMON resolves from the common table, while S_SYS keeps the vehicle's text rather
        // than the common one.
        assertEquals("公共", list.get(0).getStrCaption());
        assertEquals("系统", list.get(1).getStrCaption());
    }

    @Test
    public void inReleaseModePlainFilesAreNotTakenAsTheVehiclesMenu() throws Exception {
        writeVehicle(MAIN_XML, MENU_XML);
        // The vehicle folder has no marker file, so the checker switches to release mode.
        DebugModeChecker.getInstance().checkDebugFile(active.getPath());
        assertTrue(DebugModeChecker.getInstance().isReleaseMode());

        List<FunctionTreeNode> list = load();

        // In release mode the plain vehicle files give no menu and no string table.
        assertTrue(list.isEmpty());
        assertTrue(FunctionList.getMapStrTable().isEmpty());
    }

    static class RecordingView implements FunctionMenuView {
        /**
         * Polled by the wait loop; it is set last in showFunctionList, so a non-null value means
         * vin is set too.
         */
        volatile List<FunctionTreeNode> shown;
        List<FunctionTreeNode> updated;
        String vin;
        boolean loading;

        @Override
        public void showFunctionList(List<FunctionTreeNode> functionList, String vin) {
            this.vin = vin;
            this.shown = functionList;
        }

        @Override
        public void updateFunctionList(List<FunctionTreeNode> functionList) {
            // Copies the list, so later changes the presenter makes to its own list do not alter
            // what the test checks.
            this.updated = new java.util.ArrayList<>(functionList);
        }

        @Override
        public void showLoading() {
            loading = true;
        }
    }
}
