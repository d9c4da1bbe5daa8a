/*
 * Checks the storage permissions and copies a file from a network address into the public pictures
 * folder. The copy runs on its own thread and returns at once, so callers get no result or error
 * back. A media scan is requested only after the file has been fully written and closed.
 */
package com.jallalor.mds.sdk.qd.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Saves a picture given by its address (the QR code of a repair order) into the pictures folder.
 */
public class SaveFileUtils {

    /**
     * The read and write storage permissions that saveFile needs; pass this array to
     * hasPermissions before saving.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Returns false at the first permission not granted and true only when all are granted; with
     * no permissions given the loop does not run and the result is true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Downloads url on a worker thread; the file is named after the last part of the address and
     * handed to the media scanner when written.
     */
    public static void saveFile(final Context context, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
                // try-with-resources closes both streams before the broadcast below, so the
                // scanner sees the complete file.
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int len;
                    // Copies in 8192-byte chunks until read returns -1 at the end of the stream,
                    // writing only the len bytes actually read.
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in opening, reading or writing ends the thread here, so no media
                    // scan is requested for a failed download.
                    return;
                }
                // Asks the media scanner to index the new file so it appears in gallery apps.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
        }).start();
    }
}
