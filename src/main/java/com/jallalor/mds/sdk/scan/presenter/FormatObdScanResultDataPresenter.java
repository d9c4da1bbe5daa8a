/*
 * Judges an OBD inspection as pass (合格) or fail (不合格) from flags in the shared AnCheSingleton and
 * the ready-state parameters of OBDParametersList. It turns that verdict into a report string
 * through AnCheReportData.getReportData and stores it as an NmobdReport through NmobdUploader.
 * formatResultDate and initDate are two alternative verdict rules: each re-reads the singletons,
 * resets the verdict fields, decides, and ends in saveToDB, which reads the fields just set. Both
 * also write the verdict and the recheck text back into AnCheSingleton. clearDiagnosisData puts
 * that shared state back to its starting values between inspections.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.text.TextUtils;

import com.jallalor.mds.sdk.nmobd.NmobdReport;
import com.jallalor.mds.sdk.nmobd.NmobdUploader;
import com.jallalor.mds.sdk.obdproject.OBDParametersList;
import com.jallalor.mds.sdk.obdproject.ReadyStateParameters;
import com.jallalor.mds.sdk.obdproject.anche.AnCheReportData;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton;
import com.jallalor.mds.sdk.obdproject.anche.bean.VehicleData;

/**
 * 格式化处理OBD扫描结果数据
 */

public class FormatObdScanResultDataPresenter {

    /**
     * Null until formatResultDate or initDate assigns it; saveToDB reads it, so saveToDB must only
     * run after one of those has.
     */
    private AnCheSingleton anCheSingleton;
    private ReadyStateParameters mReadyStateParameters;
    /**
     * mOBDFaultLamp starts as null, and formatResultDate() resets it and
     * mCommunicationFailedReason to these initial values at the start of each call.
     */
    private String mCheckResult = "", mCommunicationFailedReason = "", mOBDFaultLamp;
    /**
     * Assigned in both entry points before saveToDB, which takes the detection time from its
     * getStartTime.
     */
    private AnCheReportData mAnCheReportData;

    //是否一致
    private String isConsistent = "";

    /**
     * Empties the six collections of the shared report data and puts the singleton flags back to
     * their starting values. Setting faultLampOn to true matters because both entry points fail at
     * once when that flag is false, so after a reset the first check passes until other code
     * clears the flag.
     */
    public static void clearDiagnosisData() {
        AnCheReportData.getInstance().getDtcList().clear();
        AnCheReportData.getInstance().getEcuInfos().clear();
        AnCheReportData.getInstance().getIUPRInfos().clear();
        AnCheReportData.getInstance().getImReadyItems().clear();
        AnCheReportData.getInstance().getDataStreamInfos().clear();
        AnCheReportData.getInstance().getFreezeFrameInfos().clear();
        AnCheSingleton.getInstance().clear();
        AnCheSingleton.getInstance().setWgjc("");
        AnCheSingleton.getInstance().setPlateNum("");
        AnCheSingleton.getInstance().setRegister(false);
        AnCheSingleton.getInstance().setFaultLampOn(true);
        AnCheSingleton.getInstance().setEmissionCheck(false);
        AnCheSingleton.getInstance().setContinueOBDCheck(false);
        AnCheSingleton.getInstance().setObdDet("");

        OBDParametersList.readyStateClear();
    }


    /**
     * Copies plate, VIN and VCI serial from the singleton, vehicle fields from OBDParametersList,
     * the start time from the report data and the current mCheckResult into a new report, saves it
     * and returns that same object to the entry point.
     */
    private NmobdReport saveToDB(String checkResultsJson) {
        //存入数据到数据库
        VehicleData vd = OBDParametersList.getVehicleData();
        NmobdReport nmobdReport = new NmobdReport();

        nmobdReport.setLicensePlateNumber(anCheSingleton.getPlateNum());
        nmobdReport.setCarType(vd.getCarType());
        nmobdReport.setDetectionTime(mAnCheReportData.getStartTime());
        nmobdReport.setVin(anCheSingleton.getVinStr());
        // Both VIN fields get the same singleton value.
        nmobdReport.setwVin(anCheSingleton.getVinStr());
        nmobdReport.setCheckResultsJson(checkResultsJson);
        nmobdReport.setUploadState(false);
        nmobdReport.setFuelType(vd.getFuelType());
        nmobdReport.setMade(vd.getMade());
        nmobdReport.setMadeDate(vd.getMadeDate());
        nmobdReport.setEngType(vd.getEngType());
        nmobdReport.setVciSn(anCheSingleton.getVciSn());
        nmobdReport.setCheckResult(mCheckResult);

        NmobdUploader.getInstance().save(nmobdReport);
        return nmobdReport;
    }

    /**
     * Starts from pass and lets each failed check set fail; no later check sets pass again. A
     * false fault-lamp flag fails at once and skips every other check. Otherwise communication,
     * the IUPR flag and the system fault lamp are all checked, and each can rewrite the recheck
     * text.
     */
    public NmobdReport formatResultDate() {
        anCheSingleton = AnCheSingleton.getInstance();
        mReadyStateParameters = OBDParametersList.getReadyStateParameters();

        mCheckResult = "合格";
        mOBDFaultLamp = null;
        mCommunicationFailedReason = "";
        String communicateInfo = "";
        if (!anCheSingleton.isFaultLampOn()) {
            anCheSingleton.setCheckResult(false);
            mCheckResult = "不合格";
            mOBDFaultLamp = "不合格";

            anCheSingleton.setReCheckContent("OBD故障指示器不合格");

        } else {
            //开启了OBD故障灯点亮诊断
            if (!anCheSingleton.isAfterConnection()) {
                //通讯失败
                mCheckResult = "不合格";
                mCommunicationFailedReason = "连接后不能通讯";

                anCheSingleton.setReCheckContent(
                        "通讯失败"
                );

                communicateInfo = "通讯失败";
            } else {
                communicateInfo = "通讯成功";
            }

            // Replaces rather than appends to any communication-failure text set just above, so
            // with both failures only getJxwwcxm() remains.
            if (mReadyStateParameters.isIuprCountThanTwo()) {
                mCheckResult = "不合格";
                anCheSingleton.setReCheckContent(mReadyStateParameters.getJxwwcxm());
            }
            if (anCheSingleton.isOBDSystemFaultLampOn()) {
                //点亮OBD系统故障灯
                mCheckResult = "不合格";
                // Appends with a comma only when the earlier text has more than one character.
                // Example: communication failed, IUPR flag false, lamp on gives
                // 通讯失败,OBD系统故障指示器被点亮. When neither earlier check wrote text, whatever the
                // singleton already held is the base that is tested and extended.
                if (!TextUtils.isEmpty(anCheSingleton.getReCheckContent()) && anCheSingleton.getReCheckContent().length() > 1) {
                    anCheSingleton.setReCheckContent(
                            anCheSingleton.getReCheckContent() +
                                    "," +
                                    "OBD系统故障指示器被点亮"
                    );
                } else {
                    anCheSingleton.setReCheckContent(
                            "OBD系统故障指示器被点亮"
                    );
                }
            }
        }
        mAnCheReportData = AnCheReportData.getInstance();
        // The sixth argument is the literal "1" here, where initDate passes the isConsistent
        // field, which this class leaves empty.
        String checkResultsJson = mAnCheReportData.getReportData(
                communicateInfo,
                mCheckResult,
                mCommunicationFailedReason,
                "",
                mOBDFaultLamp,
                "1",
                ""
        );
        NmobdReport nmobdReport = saveToDB(checkResultsJson);
        return nmobdReport;
    }

    /**
     * Runs ordered checks with early returns: fault lamp, then missing interface, damaged
     * interface and lost communication, each saving a report and returning. Only a vehicle passing
     * all of these reaches the IUPR, system-lamp and data-stream checks at the end.
     */
    public NmobdReport initDate() {

        mAnCheReportData = AnCheReportData.getInstance();
        anCheSingleton = AnCheSingleton.getInstance();
        mReadyStateParameters = OBDParametersList.getReadyStateParameters();

        String communicateInfo = "";
        mCheckResult = "";
        mOBDFaultLamp = "";
        mCommunicationFailedReason = "";
        if (!anCheSingleton.isFaultLampOn()) {
            mCheckResult = "不合格";
            mOBDFaultLamp = "不合格";
            anCheSingleton.setCheckResult(false);
            anCheSingleton.setReCheckContent(
                    "OBD故障指示器不合格"
            );

            // Only this branch puts the fault-lamp text in the fourth argument; the other calls
            // pass an empty string.
            String checkResultsJson = mAnCheReportData.getReportData(
                    communicateInfo,
                    mCheckResult,
                    mCommunicationFailedReason,
                    "OBD故障指示器不合格",
                    mOBDFaultLamp,
                    isConsistent,
                    ""
            );
            NmobdReport nmobdReport = saveToDB(checkResultsJson);
            return nmobdReport;

        }

        // Sets the failing verdict and communicateInfo once for the three interface and connection
        // failures handled below, prefixing getJxwwcxm() when the IUPR flag is set.
        if (!anCheSingleton.isHaveOBD() || anCheSingleton.isOBDInterfaceCorruption() || !anCheSingleton.isAfterConnection()) {
            mCheckResult = "不合格";
            anCheSingleton.setCheckResult(false);

            if (mReadyStateParameters.isIuprCountThanTwo()) {
                communicateInfo = mReadyStateParameters.getJxwwcxm() + " 通讯失败";
            } else {
                communicateInfo = "通讯失败";
            }
            anCheSingleton.setReCheckContent(communicateInfo);
        } else {
            communicateInfo = "通讯成功";
        }
        if (!anCheSingleton.isHaveOBD()) {
            mCommunicationFailedReason = "找不到接口";
            mCheckResult = "不合格";
            anCheSingleton.setReCheckContent(
                    "找不到接口"
            );

            String checkResultsJson = mAnCheReportData.getReportData(
                    communicateInfo,
                    mCheckResult,
                    mCommunicationFailedReason,
                    "",
                    mOBDFaultLamp,
                    isConsistent,
                    ""
            );

            NmobdReport nmobdReport = saveToDB(checkResultsJson);
            return nmobdReport;
        }

        // Leaves mCheckResult as set above: corruption is part of that condition, so the verdict
        // is already fail here.
        if (anCheSingleton.isOBDInterfaceCorruption()) {
            mCommunicationFailedReason = "接口损坏";

            String checkResultsJson = mAnCheReportData.getReportData(
                    communicateInfo,
                    mCheckResult,
                    "接口损坏",
                    "",
                    mOBDFaultLamp,
                    isConsistent,
                    ""
            );

            NmobdReport nmobdReport = saveToDB(checkResultsJson);
            return nmobdReport;
        }
        if (!anCheSingleton.isAfterConnection()) {
            //通讯失败
            mCommunicationFailedReason = "连接后不能通讯";
            mCheckResult = "不合格";

            // Reuses the communication text built above, including any IUPR prefix.
            anCheSingleton.setReCheckContent(
                    communicateInfo
            );

            String checkResultsJson = mAnCheReportData.getReportData(
                    communicateInfo,
                    mCheckResult,
                    mCommunicationFailedReason,
                    "",
                    mOBDFaultLamp,
                    isConsistent,
                    ""
            );

            NmobdReport nmobdReport = saveToDB(checkResultsJson);
            return nmobdReport;
        }

        String faultContent = "";
        // faultContent stays empty unless the system lamp is on; when the lamp is off, the stored
        // DTC data and code are cleared.
        if (anCheSingleton.isOBDSystemFaultLampOn()) {
            //点亮OBD系统故障灯
            faultContent = "OBD系统故障指示器被点亮";
        } else {
            AnCheSingleton.getInstance().setDtcData("");
            AnCheSingleton.getInstance().setDtcCode("");
        }
        // && binds tighter than ||, so this reads (not registered and IUPR flag set) or system
        // lamp on. Example: not registered, IUPR flag set, lamp off gives fail with recheck text
        // getJxwwcxm() followed by two spaces, since faultContent is empty.
        if (!anCheSingleton.isRegister() && mReadyStateParameters.isIuprCountThanTwo()
                || anCheSingleton.isOBDSystemFaultLampOn()) {
            //点亮OBD系统故障灯
            mCheckResult = "不合格";
            anCheSingleton.setCheckResult(false);
            String reCheckContent;
            if (!anCheSingleton.isRegister()) {
                if (mReadyStateParameters.isIuprCountThanTwo()) {
                    reCheckContent = mReadyStateParameters.getJxwwcxm() + " " + faultContent + " ";
                } else {
                    reCheckContent = faultContent + " ";
                }
            } else {
                // A registered vehicle gets a single space as recheck text.
                reCheckContent = "" + " " + "";
            }
            anCheSingleton.setReCheckContent(reCheckContent);
        } else {
            mCheckResult = "合格";
            anCheSingleton.setCheckResult(true);
        }
        // Runs after the pass or fail decision and overrides it: without a data stream, the
        // verdict, lamp field and communication fields all become failures, and a registered
        // vehicle gets empty recheck text.
        if (!anCheSingleton.isHaveDataStream()) {
            mCheckResult = "不合格";
            mOBDFaultLamp = "不合格";
            mCommunicationFailedReason = "连接后不能通讯";

            anCheSingleton.setReCheckContent(
                    !anCheSingleton.isRegister() ? (
                            mReadyStateParameters.isIuprCountThanTwo() ? (
                                    mReadyStateParameters.getJxwwcxm() + " " + "通讯失败"
                            ) : ("通讯失败")
                    ) : ""
            );
            communicateInfo = "通讯失败";
        }

        String checkResultsJson = mAnCheReportData.getReportData(
                communicateInfo,
                mCheckResult,
                mCommunicationFailedReason,
                "",
                mOBDFaultLamp,
                isConsistent,
                ""
        );

        NmobdReport nmobdReport = saveToDB(checkResultsJson);
        return nmobdReport;
    }
}
