/*
 * Builds a small resources.db under a temporary folder, inside the directory DtcDatabase expects,
 * and opens it through the DtcDatabase singleton. The database comes in two schemas: the newer
 * path table has a public_dtc_group column and the older one does not. Private texts are found
 * through the path's dtc_group and public ones through its public_dtc_group. With the older
 * schema, public texts match by code alone. The later tests go through the library lookups, where
 * StrTable ids give a code's description, conditions, reasons and recommendations in Chinese or
 * English. A folder without the database makes open return false.
 */
package com.jallalor.mds.sdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.menu.DtcLibInfo;
import com.jallalor.mds.sdk.step.dtc.DtcLibrary;
import com.jallalor.mds.sdk.store.dtc.PrivateLibRecord;
import com.jallalor.mds.sdk.store.dtc.PublicLibRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Fault-code texts of a vehicle's resources.db: the path table names the DTC groups of each
 * system path, the private and public tables hold the texts by group.
 */
@RunWith(RobolectricTestRunner.class)
public class DtcDatabaseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by the private and public tables; the last four id columns hold StrTable str_id
     * values, and rows inserted without them leave them null.
     */
    private static final String LIB_COLUMNS = "(id INTEGER PRIMARY KEY, dtc_id TEXT, caption TEXT, "
            + "dtc_group INTEGER, StrTable_id INTEGER, conditions_id INTEGER, reasons_id INTEGER, "
            + "recommendations_id INTEGER)";

    /**
     * Returns the root folder, not the database file, because open is given the root and the file
     * must sit at root/dbDir/resourcesDbName.
     */
    private String makeDb(boolean newSchema) throws Exception {
        File root = tmp.newFolder();
        File dir = new File(root, DtcDatabase.dbDir);
        // The directory is created first because the database file is opened inside it.
        dir.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, DtcDatabase.resourcesDbName), null);
        db.execSQL(newSchema
                ? "CREATE TABLE path (id INTEGER PRIMARY KEY, main_path TEXT, dtc_group INTEGER, public_dtc_group INTEGER)"
                : "CREATE TABLE path (id INTEGER PRIMARY KEY, main_path TEXT, dtc_group INTEGER)");
        db.execSQL("CREATE TABLE private " + LIB_COLUMNS);
        db.execSQL("CREATE TABLE public " + LIB_COLUMNS);
        db.execSQL("CREATE TABLE StrTable (id INTEGER PRIMARY KEY, str_id INTEGER, chinese TEXT, english TEXT)");
        String text = "INSERT INTO StrTable (str_id, chinese, english) VALUES (?, ?, ?)";
        db.execSQL(text, new Object[] {11, "空气流量计电路范围", "Mass air flow circuit range"});
        db.execSQL(text, new Object[] {12, "怠速时", "At idle"});
        db.execSQL(text, new Object[] {13, "进气泄漏", "Intake leak"});
        db.execSQL(text, new Object[] {14, "检查进气管", "Check the intake duct"});
        db.execSQL(text, new Object[] {21, "喷油器电路故障", "Injector circuit"});
        if (newSchema) {
            // The single system path maps to private group 7 and public group 70; the older schema
            // stores group 7 only.
            db.execSQL("INSERT INTO path (main_path, dtc_group, public_dtc_group) VALUES (?, ?, ?)",
                    new Object[] {"ANCHE/China/V1/ENG", 7, 70});
        } else {
            db.execSQL("INSERT INTO path (main_path, dtc_group) VALUES (?, ?)",
                    new Object[] {"ANCHE/China/V1/ENG", 7});
        }
        String insert = "INSERT INTO %s (dtc_id, caption, dtc_group) VALUES (?, ?, ?)";
        // Three private rows: this one, keyed by the bare code 0100, names StrTable texts 11 to
        // 14; the next two hold captions under P0100, one in group 7 and one in group 8, which the
        // path must filter out.
        db.execSQL("INSERT INTO private (dtc_id, caption, dtc_group, StrTable_id, conditions_id, reasons_id, recommendations_id)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] {"0100", "P0100", 7, 11, 12, 13, 14});
        db.execSQL(String.format(insert, "private"), new Object[] {"P0100", "空气流量计电路", 7});
        db.execSQL(String.format(insert, "private"), new Object[] {"P0100", "其他车型的文字", 8});
        // Group 71 is inserted before group 70, so a lookup that ignores groups and takes the
        // first row gets this caption.
        db.execSQL(String.format(insert, "public"), new Object[] {"P0200", "其他通用文字", 71});
        db.execSQL(String.format(insert, "public"), new Object[] {"P0200", "喷油器电路", 70});
        db.execSQL("INSERT INTO public (dtc_id, caption, dtc_group, StrTable_id) VALUES (?, ?, ?, ?)",
                new Object[] {"0200", "P0200", 70, 21});
        db.close();
        return root.getPath();
    }

    @Test
    public void textsComeFromTheGroupsOfTheSystemPath() throws Exception {
        DtcDatabase db = DtcDatabase.getInstance();
        assertTrue(db.open(makeDb(true), false));

        // P0300 is in no table, so two codes yield one row, and the group 8 row of P0100 is
        // excluded by the path's group 7.
        List<PrivateLibRecord> own = db.queryDtcEntries(Arrays.asList("P0100", "P0300"), "ANCHE/China/V1/ENG");
        assertEquals(1, own.size());
        assertEquals("空气流量计电路", own.get(0).getCaption());
        assertEquals("空气流量计电路", db.queryDtcGroupInfo("P0100", "ANCHE/China/V1/ENG").getCaption());

        PublicLibRecord common = db.getDtcDescription("P0200", "ANCHE/China/V1/ENG");
        assertEquals("喷油器电路", common.getCaption());
        assertEquals("喷油器电路", db.queryDtcEntriesOrPublic(Arrays.asList("P0200"), "ANCHE/China/V1/ENG")
                .get(0).getCaption());
    }

    @Test
    public void anUnknownSystemPathFindsNothing() throws Exception {
        DtcDatabase db = DtcDatabase.getInstance();
        assertTrue(db.open(makeDb(true), false));
        // OTHER is no main_path in the table, so no group is found and every lookup comes back
        // empty or null.
        assertTrue(db.queryDtcEntries(Arrays.asList("P0100"), "OTHER").isEmpty());
        assertNull(db.queryDtcGroupInfo("P0100", "OTHER"));
        assertNull(db.getDtcDescription("P0200", "OTHER"));
        assertTrue(db.queryDtcEntriesOrPublic(Arrays.asList("P0200"), "OTHER").isEmpty());
    }

    @Test
    public void olderDatabasesMatchCommonTextsByCodeAlone() throws Exception {
        DtcDatabase db = DtcDatabase.getInstance();
        assertTrue(db.open(makeDb(false), false));
        // The first row of any group: the older schema has no common group per path.
        assertEquals("其他通用文字", db.getDtcDescription("P0200", "OTHER").getCaption());
        // Both P0200 rows, from groups 71 and 70, come back, since no path group narrows the
        // match.
        assertEquals(2, db.queryDtcEntriesOrPublic(Arrays.asList("P0200"), "OTHER").size());
    }

    @Test
    public void theLibraryGivesTheCaptionAndItsTextsInTheLanguageAskedForTheSystemInDiagnosis() throws Exception {
        DtcDatabase db = DtcDatabase.getInstance();
        String program = makeDb(true);
        assertTrue(db.open(program, false));
        // Only the libraries the function files name are used.
        assertFalse(db.hasLocalDb());
        DtcLibInfo lib = new DtcLibInfo();
        db.setLibs(Arrays.asList(lib), Arrays.asList(lib), Arrays.asList(lib));
        // The system in diagnosis is set as the opened root followed by the path and a slash; the
        // lookups below then reach groups 7 and 70.
        AppConfig.vehicleModel = program + "/ANCHE/China/V1/ENG/";

        // 0100 leads to the row that names StrTable 11 to 14, en picks the english column of each,
        // and the fault code comes back as that row's caption P0100.
        Dtc own = db.queryLocal("0100", "en");
        assertEquals("P0100", own.getFaultCode());
        assertEquals("Mass air flow circuit range", own.getDescription());
        assertEquals("At idle", own.getConditions());
        assertEquals("Intake leak", own.getReasons());
        assertEquals("Check the intake duct", own.getRecommendations());
        // cn picks the chinese column of the same str_id 11.
        assertEquals("空气流量计电路范围", DtcLibrary.getInstance().findSubDtc("0100", "cn").getDescription());
        Dtc common = DtcLibrary.getInstance().findSubDtc("0200", "cn");
        assertEquals("喷油器电路故障", common.getDescription());
        // 0200 exists only in the public table, and its result has type 1 and text 21.
        assertEquals(1, common.getType());
        assertNull(DtcLibrary.getInstance().findSubDtc("0300", "cn"));
    }

    @Test
    public void aFolderWithoutResourcesLeavesTheDetectorOnTheMenuFiles() throws Exception {
        DtcDatabase db = DtcDatabase.getInstance();
        // An empty folder holds no resources.db, so open fails, neither database counts as present
        // and there are no vehicle menus.
        assertFalse(db.open(tmp.newFolder().getPath(), false));
        assertFalse(db.hasLocalDb());
        assertFalse(db.hasExtendedDb());
        assertNull(db.getVehicleMenus(0));
    }
}
