/*
 * Drives the upload of one diagnosis log or one feedback at a time. takeRecord loads a table
 * record into mCurrentInfo and throws away records whose file is missing or empty. upLoadByAuto
 * then sends that file and sets mRemotePath, which DiagnoseLogParams reads when it builds the
 * report sent by sendParamsToServer. After success, delFile removes the file, the record and the
 * attachments. mCurrentInfo and mRemotePath are shared between these calls, so the order is: take,
 * upload, report, delete.
 */
package com.jallalor.mds.sdk.feedback;

import android.content.Context;

import com.jallalor.mds.sdk.feedback.db.DiagnoseLogDbUtils;
import com.jallalor.mds.sdk.feedback.model.DiagnoseLogVehicleInfo;
import com.jallalor.mds.sdk.feedback.utils.LogSaveUtils;
import com.jallalor.mds.sdk.feedback.utils.LogUpLoadUtils;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Uploads diagnosis logs. A record taken from the table becomes the current one; its log file goes
 * to the FTP server, the record is reported, and on success both are deleted. Problem feedback
 * sends the attachments the same way.
 */
public class DiagnoseLogUpPresenter {
    private IFeedbackResult mResult;
    private LogUpLoadUtils mLogUpLoadUtils;
    /**
     * Paths of the files a feedback attaches. Callers fill the list through getListAttachment,
     * upLoadByManual sends a copy of it, and delFile empties it.
     */
    private final List<String> listAttachment = new ArrayList<>();
    private DiagnoseLogVehicleInfo mCurrentInfo;
    // the remote folder of the last upload
    private String mRemotePath;

    public DiagnoseLogUpPresenter(PreferenceStore sharedFileUtils, IFeedbackResult result) {
        mResult = result;
        mLogUpLoadUtils = new LogUpLoadUtils(sharedFileUtils);
    }

    /** Nothing to prepare for the context: the files go through the FTP route of LogUpLoadUtils. */
    public void instanceOss(Context context) {
    }

    public List<String> getListAttachment() {
        return listAttachment;
    }

    /**
     * Eight digits (year, month, day) from the device clock. Locale.US keeps the digits ASCII
     * whatever the user's locale is.
     */
    public String getDatePoint() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * Six digits: the 24-hour hour, then minute, then second.
     */
    public String getTimePoint() {
        return new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
    }

    public String getRecordTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public long getDiagnoseDbCount() {
        return DiagnoseLogDbUtils.getInstance().getCountRecord();
    }

    public DiagnoseLogVehicleInfo getCurrentInfo() {
        return mCurrentInfo;
    }

    public String getRemotePath() {
        return mRemotePath;
    }

    // 0: the first record is ready; 1, 2: a record without usable file was dropped; 3: none left
    public int getFirstLogInfoFromDb() {
        return takeRecord(DiagnoseLogDbUtils.getInstance().queryFirst());
    }

    // the same for the record at zero-based row rowNum
    public int getRowLogInfoFromDb(long rowNum) {
        return takeRecord(DiagnoseLogDbUtils.getInstance().queryDataByRow(rowNum));
    }

    /**
     * mCurrentInfo is cleared first, so a failed lookup never leaves the previous record current.
     * A record whose file is gone is also deleted from the table, so a caller that loops until it
     * gets 3 does not meet the same broken record again.
     */
    private int takeRecord(DiagnoseLogVehicleInfo info) {
        mCurrentInfo = null;
        if (info == null) {
            return 3;
        }
        File file = LogSaveUtils.getLogFile(info.getNameDateDir(), info.getNameLog());
        if (!file.exists()) {
            DiagnoseLogDbUtils.getInstance().delete(info);
            return 1;
        }
        if (file.length() == 0) {
            // An empty file is dropped together with its record, because there is nothing to
            // upload.
            file.delete();
            DiagnoseLogDbUtils.getInstance().delete(info);
            return 2;
        }
        mCurrentInfo = info;
        return 0;
    }

    // uploads the log file of the current record
    public void upLoadByAuto() {
        // With no current record, the list stays empty and mRemotePath keeps its former value, and
        // the upload call is still made.
        List<String> files = new ArrayList<>();
        if (mCurrentInfo != null) {
            files.add(LogSaveUtils.getLogFile(mCurrentInfo.getNameDateDir(), mCurrentInfo.getNameLog()).getPath());
            // The remote folder is remoteRootpath plus the record's date folder, so all logs with
            // the same date folder share one remote folder.
            mRemotePath = ConfigProblemFeedback.remoteRootpath + "/" + mCurrentInfo.getNameDateDir();
        }
        mLogUpLoadUtils.upLoadProblemInfo(ConfigProblemFeedback.problem_feedback_success,
                ConfigProblemFeedback.SERVICENO_LOG_UPLOAD, files, mRemotePath, mResult);
    }

    // uploads the attachments of a problem feedback into datePoint/dirName/timePoint
    public void upLoadByManual(String datePoint, String dirName, String timePoint) {
        // For example, the date, a dirName and a six-digit time point give
        // remoteRootpath/date/dirName/timepoint, so each feedback gets its own folder.
        mRemotePath = ConfigProblemFeedback.remoteRootpath + "/" + datePoint + "/" + dirName + "/" + timePoint;
        // A copy is passed, so filling or clearing listAttachment after this call does not change
        // the list handed to the uploader.
        mLogUpLoadUtils.upLoadProblemInfo(ConfigProblemFeedback.problem_feedback_success,
                ConfigProblemFeedback.SERVICENO_PROBLEM_UPLOAD, new ArrayList<>(listAttachment), mRemotePath, mResult);
    }

    /**
     * The report goes to url_problem. The answer arrives through the IFeedbackResult given to the
     * constructor.
     */
    public void sendParamsToServer(HashMap<String, Object> params) {
        mLogUpLoadUtils.sendParamsToServer(ConfigProblemFeedback.url_problem, params, mResult);
    }

    // after a successful upload: the current record and its file go, and the attachments are cleared
    public void delFile() {
        // Call this only after the report succeeds; calling it earlier would remove a log the
        // server never received. It must also come before the next takeRecord, which replaces
        // mCurrentInfo.
        if (mCurrentInfo != null) {
            LogSaveUtils.getLogFile(mCurrentInfo.getNameDateDir(), mCurrentInfo.getNameLog()).delete();
            DiagnoseLogDbUtils.getInstance().delete(mCurrentInfo);
            mCurrentInfo = null;
        }
        listAttachment.clear();
    }
}
