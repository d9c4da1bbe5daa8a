package com.jallalor.mds.sdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.okhttp.download.DownloadTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The vehicle list the resource screens read: HomeActivity opens Vehicle.db in the download folder,
 * the list is saved, read whole, looked up by Chinese or English name, and cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleDbManagerTest {
    private VehicleDbManager manager;

    @Before
    public void setUp() throws Exception {
        DownloadTestSupport.freshApp();
        manager = VehicleDbManager.getInstance();
        manager.open(StoragePaths.customerDir + "Download" + File.separator);
    }

    private static VehicleData vehicle(int id, String cn, String en) {
        VehicleData data = new VehicleData();
        data.setVehicleid(id);
        data.setCn(cn);
        data.setEn(en);
        data.setVehiclenum("N" + id);
        return data;
    }

    @Test
    public void vehiclesAreSavedFoundByNameAndCleared() throws Exception {
        manager.save(Arrays.asList(vehicle(1, "大众", "VW"), vehicle(2, "丰田", "Toyota"), vehicle(3, "本田", "Honda")));

        assertEquals(3, manager.loadVehicles().size());
        List<VehicleData> byEn = manager.queryByName("Toyota");
        assertEquals(1, byEn.size());
        assertEquals("N2", byEn.get(0).getVehiclenum());
        assertEquals("VW", manager.queryByName("大众").get(0).getEn());
        assertTrue(manager.queryByName("Ford").isEmpty());

        manager.save(Arrays.asList(vehicle(2, "丰田", "Toyota2")));
        assertEquals(3, manager.loadVehicles().size());
        assertEquals(1, manager.queryByName("Toyota2").size());

        manager.clear();
        assertEquals(0, manager.loadVehicles().size());
    }
}
