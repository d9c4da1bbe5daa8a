/*
 * Installs the demo program, deletes its debug file and encrypts Menu.xml and StrTable.txt in
 * place with the app's key, so the program is read as its download would leave it. Each test then
 * opens it through DemoVehicle.openProgram and counts the models on the first menu level: three
 * when authentication.txt is written beside the files, and none without it.
 */
package com.jallalor.mds.activity.diagnosis;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.jallalor.mds.AppStart;
import com.jallalor.mds.activity.VehicleRightActivity;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util.AesUtil;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A program as its download leaves it, read encrypted (no debug file): its models are listed only
 * when the authentication file its download stores beside it is there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PhoneSocket.class)
public class DownloadedProgramTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File program;

    @Before
    public void setUp() throws Exception {
        program = DemoVehicle.install(tmp.newFolder("China", "DEMO_V1"));
        // With the debug file gone, the program is read encrypted, which is the reading these
        // tests exercise.
        new File(program, "Car_Type_Num_Debug.txt").delete();
        for (String name : new String[] {"Menu.xml", "StrTable.txt"}) {
            File file = new File(program, name);
            // Each file is read as UTF-8 text and overwritten with its encrypted bytes.
            Files.write(file.toPath(), AesUtil.encryptAes(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.UTF_8), AppConfig.aesKey));
        }
    }

    @After
    public void tearDown() {
        DemoVehicle.close();
    }

    @Test
    public void anAuthenticatedProgramListsItsModels() throws Exception {
        // The file is written before the program is opened, since the model list is filled when it
        // opens.
        Files.write(new File(program, "authentication.txt").toPath(), "secret".getBytes(StandardCharsets.UTF_8));
        ListView models = DemoVehicle.menuLevels(DemoVehicle.openProgram(program, null)).get(0);
        assertEquals(3, models.getAdapter().getCount());
        assertEquals("演示车型 2020款", ((VehicleMenu) models.getAdapter().getItem(0)).getCaption(false));
    }

    @Test
    public void aProgramWithoutItsAuthenticationListsNone() {
        VehicleRightActivity vehicle = DemoVehicle.openProgram(program, null);
        assertEquals(0, DemoVehicle.menuLevels(vehicle).get(0).getAdapter().getCount());
    }
}
