package com.jallalor.mds.sdk.scan.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.jallalor.mds.sdk.config.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** The process watcher APK handed to the system installer. */
@RunWith(RobolectricTestRunner.class)
public class ProcessManagerTest {
    private Activity activity;
    private File watcher;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // each test's phone has its own storage, and FileProvider reads its roots anew
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File dir = new File(Environment.getExternalStorageDirectory(), "WatcherApk");
        StoragePaths.watcherApkDir = dir.getPath() + File.separator;
        dir.mkdirs();
        watcher = new File(dir, "processWatcher_v1.0.3.apk");
        try (FileOutputStream out = new FileOutputStream(watcher)) {
            out.write(new byte[]{1, 2, 3});
        }
    }

    @Test
    public void manualInstallLetsTheInstallerReadTheApk() {
        ProcessManager.installProcessManualWatcher(activity, null, watcher);

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("installer opened", install);
        assertEquals("content", install.getData().getScheme());
        assertTrue("read granted", (install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void watcherInstallHandsTheInstallerAContentUri() {
        ProcessManager.installProcessWatcher(activity, null);

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("installer opened", install);
        assertEquals("content", install.getData().getScheme());
        assertTrue("read granted", (install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
