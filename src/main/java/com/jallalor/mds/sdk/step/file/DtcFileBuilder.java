/*
 * Writes a list of diagnostic trouble codes to a new text file under the customer Records folder
 * and reports whether that worked. The folder is created when needed. The title comes first, then
 * one tab-separated line for each Dtc, all UTF-8 with CRLF line ends.
 */
package com.jallalor.mds.sdk.step.file;

import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.config.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Saves a DTC list as a text file, one "code<TAB>description<TAB>status" line per DTC, in the
 * Records folder named prefix_yyyyMMdd_HHmmss.txt with a title line first.
 */
public class DtcFileBuilder {

    public static boolean build(List<Object> dtcList, String prefix, String title) {
        // Locale.US keeps the timestamp digits ASCII, and the timestamp is only second-precise, so
        // two calls with the same prefix in the same second build the same name, and the second
        // call overwrites the first file.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File dir = new File(StoragePaths.customerDir + File.separator + "Records");
        // The exists check comes first because mkdirs returns false for a folder that is already
        // there. When the folder is missing and cannot be made, nothing is written.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, prefix + "_" + time + ".txt");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(title + "\r\n");
            for (Object item : dtcList) {
                // Items that are not Dtc are skipped without notice. An empty list still yields a
                // file that holds only the title line.
                if (item instanceof Dtc) {
                    Dtc dtc = (Dtc) item;
                    writer.write(dtc.getFaultCode() + "\t" + dtc.getDescription() + "\t" + dtc.getStatus() + "\r\n");
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
