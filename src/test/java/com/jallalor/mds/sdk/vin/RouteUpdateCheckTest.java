package com.jallalor.mds.sdk.vin;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.vin.bean.DiagnosePathInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The update tab's check of the route databases (VIN数据库): it asks with the English brand of each stored
 * vehicle and offers the routes of those brands (VciUpdateManager.needUpdateInfo), so each make the backend
 * serves keeps its route once its vehicles are stored.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteUpdateCheckTest {

    @Test
    public void eachMakesVehiclesAskForItsRoute() throws Exception {
        StoragePaths.customerDir = RuntimeEnvironment.getApplication().getFilesDir() + File.separator;
        for (File make : new File("stubs/backend/data/makes").listFiles()) {
            JsonObject catalogue = JsonParser.parseString(new String(Files.readAllBytes(new File(make, "make.json").toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            List<String> brands = new ArrayList<>();
            for (VehicleData vehicle : new Gson().fromJson(catalogue.get("vehicles"), VehicleData[].class)) {
                brands.add(vehicle.getVehicleBrandEn());
            }
            DiagnosePathInfo route = new DiagnosePathInfo();
            route.setCountry(catalogue.get("country").getAsString());
            route.setBrand(catalogue.get("brand").getAsString());
            route.setVersion("1.0");
            assertEquals(make.getName(), 1, VciUpdateManager.needUpdateInfo(brands, Collections.singletonList(route)).size());
        }
    }
}
