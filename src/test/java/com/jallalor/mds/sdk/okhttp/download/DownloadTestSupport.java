/*
 * Shared helpers for the download and menu tests. freshApp clears the "shared_file" preferences,
 * removes every task OkHttpDownloadManager knows, and sets StoragePaths up again, so a test does
 * not see the previous test's settings, tasks or folders. zip and zipFiles build archive bytes in
 * memory for a MockResponse body, and buffer wraps bytes as an okio Buffer. await idles the main
 * looper until a condition holds and fails with a named message after 10 s.
 */
package com.jallalor.mds.sdk.okhttp.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okio.Buffer;

/**
 * Shared set-up of the download tests: each Robolectric test is a new process for the app, so what
 * the per-process singletons keep of the last test (settings, known tasks, stored progress) is
 * forgotten through the app's own calls, and the storage folders are set up as the app does on its
 * first activity start.
 */
public final class DownloadTestSupport {

    private DownloadTestSupport() {
    }

    public static Application freshApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore prefs = PreferenceStore.getInstance(app, "shared_file");
        prefs.clearAll();
        for (DownloadTask task : OkHttpDownloadManager.getInstance().getDownLoadTaskList()) {
            task.remove();
        }
        // Cleared before initialize, so the storage folders are set up as on a first start rather
        // than kept from the last test.
        StoragePaths.rootDir = null;
        // The model names passed here decide the folders the tests later read through
        // StoragePaths, such as menuDir.
        StoragePaths.initialize(app, prefs, "HJG_C60", "IMS_HJG_C60", true, "IMS_HJG_C60");
        return app;
    }

    /** A zip archive of name/text pairs. */
    public static byte[] zip(String... nameAndText) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // Arguments come in pairs, name then text: zip("a.txt", "x", "b.txt", "y") gives two
            // entries. An odd count makes the last name read past the end of the array and throw.
            for (int i = 0; i < nameAndText.length; i += 2) {
                out.putNextEntry(new ZipEntry(nameAndText[i]));
                out.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A zip archive holding the given files under their own names. */
    public static byte[] zipFiles(File... files) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the stream, which writes the zip central directory, before
        // toByteArray runs; reading the bytes inside the block would give an incomplete archive.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                out.write(java.nio.file.Files.readAllBytes(file.toPath()));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public static Buffer buffer(byte[] data) {
        return new Buffer().write(data);
    }

    public static String read(File file) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // The looper is idled before each check, so a condition that one idle makes true passes
        // without sleeping. A null from the condition counts as false.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
