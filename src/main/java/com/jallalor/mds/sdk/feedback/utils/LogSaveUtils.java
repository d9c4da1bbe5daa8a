/*
 * Singleton diagnosis logger. Callers set the header values, the date folder and the time point,
 * call setNameFileLog to name the file, and call setbNewFileDiagLog(true) to get the header
 * written; each saveDiagLog line is then appended to getLogFile(dateDir, name). resetFileName ends
 * the session. DiagnoseLogUpPresenter finds files to upload through the same getLogFile, so the
 * date folder and file name stored in a record must match what was set here.
 */
package com.jallalor.mds.sdk.feedback.utils;

import com.jallalor.mds.sdk.config.StoragePaths;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the diagnosis log of the current session: one text file per session under
 * StoragePaths.diagnosisLogDir/&lt;date&gt;/, each line stamped with the time. Nothing is written
 * while no file name is set.
 */
public class LogSaveUtils {
    private static LogSaveUtils instance;

    private String appInfo;
    private String systemName;
    private String programInfo;
    private String activeVin;
    private String dateDir;
    private String timePoint;
    private String nameFileLog;
    // the next line opens a new file, which starts with the session header
    private boolean bNewFileDiagLog;

    public static synchronized LogSaveUtils getInstance() {
        if (instance == null) {
            instance = new LogSaveUtils();
        }
        return instance;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public void setProgramInfo(String programInfo) {
        this.programInfo = programInfo;
    }

    public void setActiveVin(String activeVin) {
        this.activeVin = activeVin;
    }

    public void setDateFileDirForLog(String dateDir, String timePoint) {
        this.dateDir = dateDir;
        this.timePoint = timePoint;
    }

    // the file name of the session: system name and time point
    public void setNameFileLog() {
        // Characters that file systems reject, and whitespace, become underscores. For example, a
        // system name of "Engine / ABS" with time point 093015 gives Engine___ABS_093015.txt. A
        // null system name gives _093015.txt.
        String name = systemName == null ? "" : systemName.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
        nameFileLog = name + "_" + timePoint + ".txt";
    }

    public String getNameFileLog() {
        return nameFileLog;
    }

    public void setbNewFileDiagLog(boolean bNewFileDiagLog) {
        this.bNewFileDiagLog = bNewFileDiagLog;
    }

    // ends the session; later lines are dropped until a new file name is set
    public synchronized void resetFileName() {
        nameFileLog = null;
        bNewFileDiagLog = false;
    }

    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    // the file of the session with the given date folder and name
    public static File getLogFile(String dateDir, String nameLog) {
        // diagnosisLogDir is joined with no separator, so it must already end with one.
        return new File(StoragePaths.diagnosisLogDir + dateDir + File.separator + nameLog);
    }

    /**
     * Synchronized with resetFileName, so the name cannot be cleared while a line is being
     * written.
     */
    public synchronized void saveDiagLog(String text) {
        if (nameFileLog == null || dateDir == null) {
            return;
        }
        File file = getLogFile(dateDir, nameFileLog);
        // Creates the date folder on the first write into it.
        file.getParentFile().mkdirs();
        // Append mode plus closing after each line means lines already written survive a crash,
        // and later calls keep adding to the same file.
        try (Writer writer = new FileWriter(file, true)) {
            if (bNewFileDiagLog) {
                // The flag is cleared before writing, so a failed write does not repeat the header
                // on the next line.
                bNewFileDiagLog = false;
                // A null activeVin is written as an empty line, so the header always has three
                // lines. A null appInfo or programInfo is written as the text null.
                writer.write(appInfo + "\n" + programInfo + "\n" + (activeVin == null ? "" : activeVin) + "\n");
            }
            writer.write(getTime() + " " + text + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the first length bytes of a frame in hex; direction 0 is sent to the VCI, 1 received.
     */
    public void saveDiagLog(byte[] data, int length, int direction) {
        // dateDir is not checked here, but the text method this calls still drops the line when
        // dateDir is null.
        if (nameFileLog == null || data == null) {
            return;
        }
        StringBuilder sb = new StringBuilder(direction == 0 ? "send ==>> " : "receive <<== ");
        // Stops at whichever is shorter, length or the array. For example, length 8 on a 5-byte
        // array with direction 0 gives "send ==>> 01 02 03 04 05 ".
        for (int i = 0; i < length && i < data.length; i++) {
            sb.append(String.format("%02X ", data[i]));
        }
        saveDiagLog(sb.toString());
    }
}
