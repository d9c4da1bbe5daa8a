/*
 * Appends timestamped log lines to a text file in an MDS folder on external storage. saveLogFile
 * creates the folder and file on first use, opens the file for appending, and writes one entry per
 * call unless the file has grown past the size cap.
 */
package com.jallalor.mds.sdk.vin.network.interceptor;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogToFile {
    private static final String PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "MDS";
    /**
     * Once the file exceeds 20 MiB, the next call deletes it and returns without writing its line,
     * so a later call starts a fresh file.
     */
    private static final int LOG_FILE_SIZE_MAX = 20 * 1024 * 1024;

    //开关
    private static final boolean isOpenLog = true;

    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat DateFormat1 = new SimpleDateFormat("yyyyMMdd");

    /**
     * The date in the name is fixed when the class loads, so a process that runs past midnight
     * keeps writing to the earlier day's file.
     */
    private static String NAME = "scan-" + DateFormat1.format(new Date()) + ".txt";

    public static void saveLogFile(String tag, String text) {

        if (!isOpenLog)
            return;

        // A null or empty tag is replaced, so every entry still shows a tag field.
        if (TextUtils.isEmpty(tag))
            tag = "--Tag null--";


        FileOutputStream fos = null;
        try {
            File out = new File(PATH, NAME);
            if (!out.exists()) {
                out.getParentFile().mkdirs();
                out.createNewFile();
            }
            fos = new FileOutputStream(out, true);
            FileChannel fileChannel = fos.getChannel();
            if (fileChannel.size() > LOG_FILE_SIZE_MAX) {
                fos.close();
                out.delete();
                return;
            }

            // Each entry starts on a new line after a blank line; getBytes uses the platform
            // default charset.
            text = "\n" + DateFormat.format(new Date()) + ' ' + tag + ' ' + text + "\n";
            fos.write(text.getBytes());
            fos.flush();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }
}
