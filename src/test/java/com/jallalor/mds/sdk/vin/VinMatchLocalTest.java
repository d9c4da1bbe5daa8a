/*
 * Each test gets a new customer directory holding one route row that ties a VIN prefix to a
 * country and a brand. The first three tests save scoped function paths for that brand and check
 * which ones findActivatePaths returns. The last two go through PathMatchPresenter, which answers
 * later through a VinMatchView, so they collect its results and wait on the main looper.
 */
package com.jallalor.mds.sdk.vin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.jallalor.mds.activity.diagnosis.DemoVehicle;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.okhttp.request.MainLooperWait;
import com.jallalor.mds.sdk.presenter.PathMatchPresenter;
import com.jallalor.mds.sdk.presenter.VinMatchView;
import com.jallalor.mds.sdk.scan.bean.ActivateFunctionPath;
import com.jallalor.mds.sdk.vin.bean.ActivatePathList;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.vin.bean.RouteRow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * VIN-to-vehicle matching on the local VIN library: the VIN library the backend serves names the
 * demo VIN's make, whose route database gives its paths (PathMatchPresenter); route.db names the
 * country and brand of a VIN prefix, the brand's activepath.db holds the function paths, and each
 * path's scope (a model-year pattern) is matched against the VIN's year (VinUtils -> VciDBManager).
 */
@RunWith(RobolectricTestRunner.class)
public class VinMatchLocalTest {

    /**
     * Its first eight characters equal the vds saved in setUp, so lookups by this VIN find that
     * route row.
     */
    private static final String VIN = "1HGCM82633A004352";   // prefix 1HGCM826, model year 2003

    @Before
    public void setUp() {
        // The nanoTime suffix gives every test a directory of its own, so databases saved by an
        // earlier test are never read by a later one.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cust" + System.nanoTime());
        dir.mkdirs();
        // StoragePaths.customerDir is static state read by every database call below, so it must
        // be set before saveRouteRow creates route.db.
        StoragePaths.customerDir = dir.getAbsolutePath() + File.separator;
        RouteRow row = new RouteRow();
        row.setVds("1HGCM826");
        row.setCountry("USA");
        row.setBrand("HONDA");
        VinUtils.saveRouteRow(row);
    }

    /**
     * All paths share the vds of the route row, so only the scope and action path tell them apart.
     */
    private static ActivateFunctionPath path(String scope, String actionPath) {
        ActivateFunctionPath path = new ActivateFunctionPath();
        path.setVds("1HGCM826");
        path.setScope(scope);
        path.setActionPath(actionPath);
        return path;
    }

    @Test
    public void vinFindsThePathsOfItsModelYear() {
        // Of the two scopes, only "0[0-4]" fits a 2003 model year, so exactly one path is
        // expected.
        VinUtils.saveVciPaths("USA", "HONDA", Arrays.asList(
                path("0[0-4]", "HONDA/ACCORD_2003"), path("1[0-9]", "HONDA/ACCORD_2013")));

        assertEquals("HONDA", VinUtils.getRouteByVin(VIN).getBrand());
        ActivatePathList paths = VinUtils.findActivatePaths(VIN);
        assertEquals(1, paths.size());
        ActivateFunctionPath found = paths.get(0);
        assertEquals("HONDA/ACCORD_2003", found.getActionPath());
        // path() never sets a country, so "USA" here comes from the route row that
        // findActivatePaths joins in.
        assertEquals("USA", found.getCountry());
        assertEquals(VIN, paths.getVin());
    }

    @Test
    public void vinOfAnUnknownPrefixFindsNothing() {
        VinUtils.saveVciPaths("USA", "HONDA", Arrays.asList(path("0[0-4]", "HONDA/ACCORD_2003")));
        // Its prefix differs from the saved vds, so there is no route. findActivatePaths still
        // returns an empty list rather than null, and that list still carries the VIN.
        String other = "LSVAB4BR5EN123456";
        assertNull(VinUtils.getRouteByVin(other));
        ActivatePathList paths = VinUtils.findActivatePaths(other);
        assertEquals(0, paths.size());
        assertEquals(other, paths.getVin());
    }

    @Test
    public void modelYearOneAheadIsTakenWhenNoScopeFits() {
        // The 2013 car is also built as model year 2014; only the "14" paths exist.
        VinUtils.saveVciPaths("USA", "HONDA", Arrays.asList(path("14", "HONDA/ACCORD_2014")));
        // No saved scope fits this VIN's own year, and the test expects the path scoped to the
        // following year instead.
        ActivatePathList paths = VinUtils.findActivatePaths("1HGCM8261DA004352");
        assertEquals(1, paths.size());
        assertEquals("HONDA/ACCORD_2014", paths.get(0).getActionPath());
    }

    /** A match view that keeps each result the presenter gives. */
    private static VinMatchView resultsInto(List<ActivatePathList> results) {
        // Only matchPathResult records anything, and it records null results too, which the last
        // test depends on.
        return new VinMatchView() {
            public void chooseMatchInfo(MatchPathInfo info) {
            }

            public void matchPathResult(ActivatePathList pathList) {
                results.add(pathList);
            }

            public void matchPathError(String msg) {
            }
        };
    }

    @Test
    public void theDemoVinFindsTheDemoMakeOfTheServedDatabases() throws Exception {
        // Installs the brand database for China/DEMO_V1 and the served VIN library that names the
        // make for the VIN matched below.
        DemoVehicle.installPaths("DEMO", "China/DEMO_V1");
        DemoVehicle.installVinLibrary();
        List<ActivatePathList> results = new ArrayList<>();
        new PathMatchPresenter("IMS_HJG_C60", resultsInto(results)).matchByVinOnly("LSVAB2BR5AN012345", false);
        // Without this wait the assertions would run before the presenter's callback has added any
        // result.
        MainLooperWait.until(() -> !results.isEmpty());
        assertNotNull(results.get(0));
        assertEquals("DEMO_V1", results.get(0).getBrand());
        assertEquals("ENGINE", results.get(0).get(0).getActionPath());
    }

    @Test
    public void vinAndDefaultVinOfNoListedBodyEndWithNoResult() throws Exception {
        DemoVehicle.installPaths("DEMO", "China/DEMO_V1");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(StoragePaths.customerDir,
                "VCIPATH/China/DEMO_V1/activepath.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Every menu row now lists only a default VIN that differs from the VIN passed to
        // matchWithVin below.
        db.execSQL("UPDATE menu SET attachment = '[{\"defaultVin\":\"LSVXY3CD5AN000001\"}]'");
        db.close();
        List<ActivatePathList> results = new ArrayList<>();
        // Country and brand are given directly. Neither the VIN nor the listed default VIN
        // matches, so the presenter calls matchPathResult with null rather than with an empty
        // list.
        new PathMatchPresenter("IMS_HJG_C60", resultsInto(results)).matchWithVin(new MatchPathInfo(), "LSVXY2CD5AN012345", "China", "DEMO_V1", false);
        MainLooperWait.until(() -> !results.isEmpty());
        assertNull(results.get(0));
    }
}
