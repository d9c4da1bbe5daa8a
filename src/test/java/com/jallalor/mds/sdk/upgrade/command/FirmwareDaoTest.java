package com.jallalor.mds.sdk.upgrade.command;

import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The firmware records kept in firmware.db under the VCI folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareDaoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void folderWhereNoDatabaseCanBeOpenedListsNoFirmware() throws Exception {
        // a file stands where the VCI folder should be, so firmware.db cannot be made under it
        String firmwareDir = folder.newFile("vci").getPath() + "/IMS_HJG";

        assertNull(FirmwareDao.queryAllFirmware(firmwareDir));
    }
}
