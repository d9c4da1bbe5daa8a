/*
 * Turns the results of one OBD scan, held in an ActivateInfo, into display groups and into shared
 * report and inspection state, then tells a caller when it is done. formatAndSaveScanDate stores
 * the callback and runs saveAndShowScanData on a new single-thread executor, so the formatting
 * happens off the calling thread. That method reads ECU info, readiness and IUPR items, freeze
 * frames, live data streams and fault codes. It writes into the AnCheSingleton, AnCheReportData
 * and ReadyStateParameters instances it fetches. When it finishes it posts FORMAT_DATA_FINISH
 * through DataHandler, whose handleMessage passes isHaveDataStream to the stored callback.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.ECUInfo;
import com.jallalor.mds.sdk.obdproject.OBDParametersList;
import com.jallalor.mds.sdk.obdproject.ReadyStateParameters;
import com.jallalor.mds.sdk.obdproject.anche.AnCheGroupResult;
import com.jallalor.mds.sdk.obdproject.anche.AnCheReportData;
import com.jallalor.mds.sdk.obdproject.anche.AnCheResult;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton;
import com.jallalor.mds.sdk.obdproject.anche.bean.AnCheFaultCode;
import com.jallalor.mds.sdk.obdproject.anche.bean.AnCheReadyStatusUndone;
import com.jallalor.mds.sdk.scan.bean.ActivateInfo;
import com.jallalor.mds.sdk.scan.bean.AnCheEcuInfo;
import com.jallalor.mds.sdk.scan.bean.DtcInfo;
import com.jallalor.mds.sdk.scan.bean.ScanFreezeFrameDataStreamInfo;
import com.jallalor.mds.sdk.xml.model.AnCheCheckProblemBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Holds no scan data of its own apart from the callback and the data-stream flag; every other
 * result lives in the shared instances fetched at the start of saveAndShowScanData.
 */
public class FormatOBdScanVehicleDataPresenter {

    /**
     * Replaced on every call to formatAndSaveScanDate and read only when the finish message is
     * handled, so if two runs overlap, the earlier run's finish goes to the newer callback.
     */
    private IFormatOBdScanResultDateCallback mCallback;
    /**
     * Built when the presenter is constructed; the worker thread posts the finish message to it,
     * and DataHandler.handleMessage acts on it.
     */
    private Handler mHandler = new DataHandler(this);
    /**
     * The only message code the handler acts on; a message with any other what value is ignored.
     */
    private static final int FORMAT_DATA_FINISH = 1;
    /**
     * Written by the worker near the end of saveAndShowScanData before the finish message is sent,
     * and read when that message is handled, so the callback sees this run's value unless a later
     * run has overwritten it.
     */
    private boolean isHaveDataStream;

    /**
     * Returns at once; the result arrives later through FormatOBdScanResultFinish. Each call
     * creates its own single-thread executor, so two calls can run at the same time against the
     * same shared singletons.
     */
    public void formatAndSaveScanDate(final ActivateInfo activateInfo, IFormatOBdScanResultDateCallback callback) {
        mCallback = callback;
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                saveAndShowScanData(activateInfo);
            }
        });
    }

    /**
     * Builds five display groups and fills the shared report, in a fixed order of sections. The
     * data stream section runs before the fault code section so that the mileage it stores in
     * AnCheSingleton is already set when each fault code's odometer is filled. Nothing here clears
     * the shared lists, so every call appends to whatever earlier scans left in them.
     */
    private void saveAndShowScanData(ActivateInfo activateInfo) {
        // These are shared instances fetched once per run; everything beyond the display groups is
        // written into them.
        AnCheReportData anCheReportData = AnCheReportData.getInstance();
        AnCheSingleton anCheSingleton = AnCheSingleton.getInstance();
        ReadyStateParameters readyStateParameters = OBDParametersList.getReadyStateParameters();
        // Collects the display groups: the vehicle group is added right after its section, and the
        // other four are added together near the end.
        List<AnCheGroupResult> resultGroupList = new ArrayList<>();
        List<DataStreamInfo> resultDataStreamInfs = new ArrayList<>();
        //显示车辆信息
        AnCheGroupResult groupResultVehicle = new AnCheGroupResult();
        groupResultVehicle.setGroupName("车辆信息");
        // ECUInfo entries kept for the report. They are only filled in the "F9" branch and are
        // appended to AnCheReportData.getEcuInfos() at the end.
        List<ECUInfo> ecuInfos = new ArrayList<>();
        // A null or empty ECU list yields one placeholder row with the value "无". It leaves the
        // VIN and the OBD information string in the singleton as they were.
        if (activateInfo.getAnCheEcuInfoList() == null || activateInfo.getAnCheEcuInfoList().size() == 0) {
            AnCheResult anCheResult = new AnCheResult();
            anCheResult.setItemName("版本信息");
            anCheResult.setItemValue("无");
            groupResultVehicle.getResultItems().add(anCheResult);
        } else if ("F9".equals(activateInfo.getAnCheEcuInfoList().get(0).getSid())) {
            // Accumulators. Ids 0400 to 0409 and 0600 to 0609 feed the first two with trimmed
            // values. Ids 2400 to 2409 and 2600 to 2609 feed the last two untrimmed. Every value
            // added ends with a semicolon.
            String allCalid_02 = "";
            String allcvn_06 = "";
            String engineNum = "";
            String item16Info = "";
            String allCalid_24 = "";
            String allcvn_26 = "";
            // Every ECUInfo of that entry becomes a display row whatever its id; the id checks
            // below only add side effects.
            for (ECUInfo ecuInfo : activateInfo.getAnCheEcuInfoList().get(0).getECUInfoList()) {
                AnCheResult anCheResult = new AnCheResult();
                anCheResult.setItemName(ecuInfo.getStrCaption());
                anCheResult.setItemValue(ecuInfo.getStrInformation());
                // Id 0200 sets the VIN in the singleton; if it occurs more than once, the last one
                // wins.
                if ("0200".equals(ecuInfo.getStrId())) {
                    anCheSingleton.setVinStr(ecuInfo.getStrInformation());
                }
                // For example, id 0400 with " ABC " followed by id 0401 with "DEF" leaves
                // allCalid_02 as "ABC;DEF;", in the order the items arrive rather than by id.
                if ("0400".equals(ecuInfo.getStrId())) {
                    allCalid_02 = allCalid_02 + ecuInfo.getStrInformation().trim() + ";";
                }
                if ("0401".equals(ecuInfo.getStrId())) {
                    allCalid_02 = allCalid_02 + ecuInfo.getStrInformation().trim() + ";";
                }
                if ("0402".equals(ecuInfo.getStrId())) {
                    allCalid_02 = allCalid_02 + ecuInfo.getStrInformation().trim() + ";";
                }
                if ("0403".equals(ecuInfo.getStrId())) {
                    allCalid_02 = allCalid_02 + ecuInfo.getStrInformation().trim() + ";";
                }
                if ("0404".equals(ecuInfo.getStrId())) {
                    allCalid_02 = allCalid_02 + ecuInfo.getStrInformation().trim() + ";";
                }
                if ("0405".equals(ecuInfo.getStrId())) {
                    allCalid_02 = allCalid_02 + ecuInfo.getStrInformation().trim() + ";";
                }
                if ("0406".equals(ecuInfo.getStrId())) {
                    allCalid_02 = allCalid_02 + ecuInfo.getStrInformation().trim() + ";";
                }
                if ("0407".equals(ecuInfo.getStrId())) {
                    allCalid_02 = allCalid_02 + ecuInfo.getStrInformation().trim() + ";";
                }
                if ("0408".equals(ecuInfo.getStrId())) {
                    allCalid_02 = allCalid_02 + ecuInfo.getStrInformation().trim() + ";";
                }
                if ("0409".equals(ecuInfo.getStrId())) {
                    allCalid_02 = allCalid_02 + ecuInfo.getStrInformation().trim() + ";";
                }
                //cvn
                if ("0600".equals(ecuInfo.getStrId())) {
                    allcvn_06 = allcvn_06 + ecuInfo.getStrInformation().trim() + ";";
                }
                if ("0601".equals(ecuInfo.getStrId())) {
                    allcvn_06 = allcvn_06 + ecuInfo.getStrInformation().trim() + ";";
                }
                if ("0602".equals(ecuInfo.getStrId())) {
                    allcvn_06 = allcvn_06 + ecuInfo.getStrInformation().trim() + ";";
                }
                if ("0603".equals(ecuInfo.getStrId())) {
                    allcvn_06 = allcvn_06 + ecuInfo.getStrInformation().trim() + ";";
                }
                if ("0604".equals(ecuInfo.getStrId())) {
                    allcvn_06 = allcvn_06 + ecuInfo.getStrInformation().trim() + ";";
                }
                if ("0605".equals(ecuInfo.getStrId())) {
                    allcvn_06 = allcvn_06 + ecuInfo.getStrInformation().trim() + ";";
                }
                if ("0606".equals(ecuInfo.getStrId())) {
                    allcvn_06 = allcvn_06 + ecuInfo.getStrInformation().trim() + ";";
                }
                if ("0607".equals(ecuInfo.getStrId())) {
                    allcvn_06 = allcvn_06 + ecuInfo.getStrInformation().trim() + ";";
                }
                if ("0608".equals(ecuInfo.getStrId())) {
                    allcvn_06 = allcvn_06 + ecuInfo.getStrInformation().trim() + ";";
                }
                if ("0609".equals(ecuInfo.getStrId())) {
                    allcvn_06 = allcvn_06 + ecuInfo.getStrInformation().trim() + ";";
                }
                // Ids 1400 and 1600 keep only the last match, formatted as caption, colon, value,
                // rather than building a list.
                if ("1400".equals(ecuInfo.getStrId())) {
                    engineNum = ecuInfo.getStrCaption() + ":" + ecuInfo.getStrInformation();
                }
                if ("1600".equals(ecuInfo.getStrId())) {
                    item16Info = ecuInfo.getStrCaption() + ":" + ecuInfo.getStrInformation();
                }
                //24
                if ("2400".equals(ecuInfo.getStrId())) {
                    allCalid_24 = allCalid_24 + ecuInfo.getStrInformation() + ";";
                }
                if ("2401".equals(ecuInfo.getStrId())) {
                    allCalid_24 = allCalid_24 + ecuInfo.getStrInformation() + ";";
                }
                if ("2402".equals(ecuInfo.getStrId())) {
                    allCalid_24 = allCalid_24 + ecuInfo.getStrInformation() + ";";
                }
                if ("2403".equals(ecuInfo.getStrId())) {
                    allCalid_24 = allCalid_24 + ecuInfo.getStrInformation() + ";";
                }
                if ("2404".equals(ecuInfo.getStrId())) {
                    allCalid_24 = allCalid_24 + ecuInfo.getStrInformation() + ";";
                }
                if ("2405".equals(ecuInfo.getStrId())) {
                    allCalid_24 = allCalid_24 + ecuInfo.getStrInformation() + ";";
                }
                if ("2406".equals(ecuInfo.getStrId())) {
                    allCalid_24 = allCalid_24 + ecuInfo.getStrInformation() + ";";
                }
                if ("2407".equals(ecuInfo.getStrId())) {
                    allCalid_24 = allCalid_24 + ecuInfo.getStrInformation() + ";";
                }
                if ("2408".equals(ecuInfo.getStrId())) {
                    allCalid_24 = allCalid_24 + ecuInfo.getStrInformation() + ";";
                }
                if ("2409".equals(ecuInfo.getStrId())) {
                    allCalid_24 = allCalid_24 + ecuInfo.getStrInformation() + ";";
                }
                if ("2600".equals(ecuInfo.getStrId())) {
                    allcvn_26 = allcvn_26 + ecuInfo.getStrInformation() + ";";
                }
                if ("2601".equals(ecuInfo.getStrId())) {
                    allcvn_26 = allcvn_26 + ecuInfo.getStrInformation() + ";";
                }
                if ("2602".equals(ecuInfo.getStrId())) {
                    allcvn_26 = allcvn_26 + ecuInfo.getStrInformation() + ";";
                }
                if ("2603".equals(ecuInfo.getStrId())) {
                    allcvn_26 = allcvn_26 + ecuInfo.getStrInformation() + ";";
                }
                if ("2604".equals(ecuInfo.getStrId())) {
                    allcvn_26 = allcvn_26 + ecuInfo.getStrInformation() + ";";
                }
                if ("2605".equals(ecuInfo.getStrId())) {
                    allcvn_26 = allcvn_26 + ecuInfo.getStrInformation() + ";";
                }
                if ("2606".equals(ecuInfo.getStrId())) {
                    allcvn_26 = allcvn_26 + ecuInfo.getStrInformation() + ";";
                }
                if ("2607".equals(ecuInfo.getStrId())) {
                    allcvn_26 = allcvn_26 + ecuInfo.getStrInformation() + ";";
                }
                if ("2608".equals(ecuInfo.getStrId())) {
                    allcvn_26 = allcvn_26 + ecuInfo.getStrInformation() + ";";
                }
                if ("2609".equals(ecuInfo.getStrId())) {
                    allcvn_26 = allcvn_26 + ecuInfo.getStrInformation() + ";";
                }
                groupResultVehicle.getResultItems().add(anCheResult);
                ecuInfos.add(ecuInfo);
            }
            // A label is prefixed only to a list that has at least one entry, so an absent list
            // contributes nothing but its separator.
            String calID02 = "";
            String cvn06 = "";
            String calID24 = "";
            String cvn26 = "";
            if (!TextUtils.isEmpty(allCalid_02)) {
                calID02 = "发动机控制单元calid:";
            }
            if (!TextUtils.isEmpty(allcvn_06)) {
                cvn06 = "发动机控制单元cvn:";
            }
            if (!TextUtils.isEmpty(allCalid_24)) {
                calID24 = "其他控制单元calid:";
            }
            if (!TextUtils.isEmpty(allcvn_26)) {
                cvn26 = "其他控制单元cvn:";
            }
            // Parts are joined with two spaces whether empty or not. With only allCalid_02 =
            // "ABC;" the string is the first label, "ABC;", then ten spaces from the five
            // separators around empty parts.
            anCheSingleton.setCarOBDInformation(calID02 + allCalid_02 + "  " + cvn06 + allcvn_06 + "  " + engineNum + "  " + item16Info + "  " + calID24 + allCalid_24 + "  " + cvn26 + allcvn_26);
        }
        // The vehicle group is added first in every run, even when it holds only the placeholder
        // row or no rows at all.
        resultGroupList.add(groupResultVehicle);
        //显示就绪状态
        AnCheGroupResult groupResultReadyState = new AnCheGroupResult();
        // Readiness items kept for the report; its size also decides whether the readiness
        // placeholder row is added.
        List<DataStreamInfo> dataStreamInfos1 = new ArrayList<>();
        groupResultReadyState.setGroupName("就绪状态");
        //显示IUPR数据
        AnCheGroupResult groupResultIUPR = new AnCheGroupResult();
        List<DataStreamInfo> dataStreamInfos2 = new ArrayList<>();
        groupResultIUPR.setGroupName("IUPR数据");
        //获取就绪状态和IUPR
        int countUndo = 0;
        // A null or empty freeze-frame list skips readiness, IUPR and freeze-frame handling
        // entirely, leaving countUndo at 0.
        if (activateInfo.getFreezeFrameDataStreamList() != null && activateInfo.getFreezeFrameDataStreamList().size() != 0) {
            // Declared outside the entry loop, so if several "FA" entries appear, their captions
            // accumulate across all of them.
            String jxwwcxm = "";
            String jxztxm = "";
            for (ScanFreezeFrameDataStreamInfo scanDataStreamInfo2 : activateInfo.getFreezeFrameDataStreamList()) {
                // Entries are routed by sid: "FA" goes to readiness, "FB" to IUPR, "F2" to the
                // report's freeze frames; any other sid is ignored.
                if ("FA".equals(scanDataStreamInfo2.getSid())) {
                    for (DataStreamInfo dataStreamInfo : scanDataStreamInfo2.getDataStreamList()) {
                        // Every readiness item is recorded in jxztxm as caption:value; whether or
                        // not it is complete.
                        jxztxm += dataStreamInfo.getStrCaption() + ":" + dataStreamInfo.getStrValue() + ";";
                        AnCheResult anCheResult = new AnCheResult();
                        anCheResult.setItemName(dataStreamInfo.getStrCaption());
                        anCheResult.setItemValue(dataStreamInfo.getStrValue());
                        // Which ids count as undone depends on the OBD type held in the singleton:
                        // 5010, 5015, 5016 and 5017 for the gasoline type, and 5010, 5011, 5016,
                        // 5017 and 5018 for the diesel type. For any other type nothing counts as
                        // undone, and countUndo stays 0.
                        if ("汽油车型".equals(anCheSingleton.getObdType())) {
                            // The same id sets a different flag per fuel type; for example 5010
                            // sets the catalytic device flag here but the DOC flag in the diesel
                            // branch.
                            if ("5010".equals(dataStreamInfo.getStrID()) && "未完成".equals(dataStreamInfo.getStrValue())) {
                                AnCheReadyStatusUndone anCheReadyStatusUndone = new AnCheReadyStatusUndone();
                                readyStateParameters.setReadyStateCatalyticDevice(true);
                                jxwwcxm += dataStreamInfo.getStrCaption() + ";";
                                countUndo++;
                                // Numbering starts at 1 and runs across both branches and all FA
                                // entries. For example, a gasoline vehicle with 5010 and 5017
                                // undone gets "1" and "2" and jxwwcxm "cap5010;cap5017;".
                                anCheReadyStatusUndone.setNo("" + countUndo);
                                anCheReadyStatusUndone.setIndicatorDescription(dataStreamInfo.getStrCaption());
                                anCheReadyStatusUndone.setOtherIndicatorDescription("");
                                anCheReadyStatusUndone.setReadyStatus(dataStreamInfo.getStrValue());
                                anCheSingleton.getReadyStatusUndoneList().add(anCheReadyStatusUndone);
                            }
                            if ("5015".equals(dataStreamInfo.getStrID()) && "未完成".equals(dataStreamInfo.getStrValue())) {
                                AnCheReadyStatusUndone anCheReadyStatusUndone = new AnCheReadyStatusUndone();
                                readyStateParameters.setReadyStateOSensors(true);
                                jxwwcxm += dataStreamInfo.getStrCaption() + ";";
                                countUndo++;
                                anCheReadyStatusUndone.setNo("" + countUndo);
                                anCheReadyStatusUndone.setIndicatorDescription(dataStreamInfo.getStrCaption());
                                anCheReadyStatusUndone.setOtherIndicatorDescription("");
                                anCheReadyStatusUndone.setReadyStatus(dataStreamInfo.getStrValue());
                                anCheSingleton.getReadyStatusUndoneList().add(anCheReadyStatusUndone);
                            }
                            if ("5016".equals(dataStreamInfo.getStrID()) && "未完成".equals(dataStreamInfo.getStrValue())) {
                                AnCheReadyStatusUndone anCheReadyStatusUndone = new AnCheReadyStatusUndone();
                                readyStateParameters.setReadyStateOSHeater(true);
                                jxwwcxm += dataStreamInfo.getStrCaption() + ";";
                                countUndo++;
                                anCheReadyStatusUndone.setNo("" + countUndo);
                                anCheReadyStatusUndone.setIndicatorDescription(dataStreamInfo.getStrCaption());
                                anCheReadyStatusUndone.setOtherIndicatorDescription("");
                                anCheReadyStatusUndone.setReadyStatus(dataStreamInfo.getStrValue());
                                anCheSingleton.getReadyStatusUndoneList().add(anCheReadyStatusUndone);
                            }
                            if ("5017".equals(dataStreamInfo.getStrID()) && "未完成".equals(dataStreamInfo.getStrValue())) {
                                AnCheReadyStatusUndone anCheReadyStatusUndone = new AnCheReadyStatusUndone();
                                readyStateParameters.setReadyStateGasolineEGR(true);
                                jxwwcxm += dataStreamInfo.getStrCaption() + ";";
                                countUndo++;
                                anCheReadyStatusUndone.setNo("" + countUndo);
                                anCheReadyStatusUndone.setIndicatorDescription(dataStreamInfo.getStrCaption());
                                anCheReadyStatusUndone.setOtherIndicatorDescription("");
                                anCheReadyStatusUndone.setReadyStatus(dataStreamInfo.getStrValue());
                                anCheSingleton.getReadyStatusUndoneList().add(anCheReadyStatusUndone);
                            }
                        } else if ("柴油车型".equals(anCheSingleton.getObdType())) {
                            if ("5010".equals(dataStreamInfo.getStrID()) && "未完成".equals(dataStreamInfo.getStrValue())) {
                                AnCheReadyStatusUndone anCheReadyStatusUndone = new AnCheReadyStatusUndone();
                                readyStateParameters.setReadyStateDOC(true);
                                jxwwcxm += dataStreamInfo.getStrCaption() + ";";
                                countUndo++;
                                anCheReadyStatusUndone.setNo("" + countUndo);
                                anCheReadyStatusUndone.setIndicatorDescription(dataStreamInfo.getStrCaption());
                                anCheReadyStatusUndone.setOtherIndicatorDescription("");
                                anCheReadyStatusUndone.setReadyStatus(dataStreamInfo.getStrValue());
                                anCheSingleton.getReadyStatusUndoneList().add(anCheReadyStatusUndone);
                            }
                            if ("5011".equals(dataStreamInfo.getStrID()) && "未完成".equals(dataStreamInfo.getStrValue())) {
                                AnCheReadyStatusUndone anCheReadyStatusUndone = new AnCheReadyStatusUndone();
                                readyStateParameters.setReadyStateSCR(true);
                                jxwwcxm += dataStreamInfo.getStrCaption() + ";";
                                countUndo++;
                                anCheReadyStatusUndone.setNo("" + countUndo);
                                anCheReadyStatusUndone.setIndicatorDescription(dataStreamInfo.getStrCaption());
                                anCheReadyStatusUndone.setOtherIndicatorDescription("");
                                anCheReadyStatusUndone.setReadyStatus(dataStreamInfo.getStrValue());
                                anCheSingleton.getReadyStatusUndoneList().add(anCheReadyStatusUndone);
                            }
                            if ("5016".equals(dataStreamInfo.getStrID()) && "未完成".equals(dataStreamInfo.getStrValue())) {
                                AnCheReadyStatusUndone anCheReadyStatusUndone = new AnCheReadyStatusUndone();
                                readyStateParameters.setReadyStateDPF(true);
                                jxwwcxm += dataStreamInfo.getStrCaption() + ";";
                                countUndo++;
                                anCheReadyStatusUndone.setNo("" + countUndo);
                                anCheReadyStatusUndone.setIndicatorDescription(dataStreamInfo.getStrCaption());
                                anCheReadyStatusUndone.setOtherIndicatorDescription("");
                                anCheReadyStatusUndone.setReadyStatus(dataStreamInfo.getStrValue());
                                anCheSingleton.getReadyStatusUndoneList().add(anCheReadyStatusUndone);
                            }
                            if ("5017".equals(dataStreamInfo.getStrID()) && "未完成".equals(dataStreamInfo.getStrValue())) {
                                AnCheReadyStatusUndone anCheReadyStatusUndone = new AnCheReadyStatusUndone();
                                readyStateParameters.setReadyStateEGR(true);
                                jxwwcxm += dataStreamInfo.getStrCaption() + ";";
                                countUndo++;
                                anCheReadyStatusUndone.setNo("" + countUndo);
                                anCheReadyStatusUndone.setIndicatorDescription(dataStreamInfo.getStrCaption());
                                anCheReadyStatusUndone.setOtherIndicatorDescription("");
                                anCheReadyStatusUndone.setReadyStatus(dataStreamInfo.getStrValue());
                                anCheSingleton.getReadyStatusUndoneList().add(anCheReadyStatusUndone);
                            }
                            if ("5018".equals(dataStreamInfo.getStrID()) && "未完成".equals(dataStreamInfo.getStrValue())) {
                                AnCheReadyStatusUndone anCheReadyStatusUndone = new AnCheReadyStatusUndone();
                                readyStateParameters.setReadyStatePOC(true);
                                jxwwcxm += dataStreamInfo.getStrCaption() + ";";
                                countUndo++;
                                anCheReadyStatusUndone.setNo("" + countUndo);
                                anCheReadyStatusUndone.setIndicatorDescription(dataStreamInfo.getStrCaption());
                                anCheReadyStatusUndone.setOtherIndicatorDescription("");
                                anCheReadyStatusUndone.setReadyStatus(dataStreamInfo.getStrValue());
                                anCheSingleton.getReadyStatusUndoneList().add(anCheReadyStatusUndone);
                            }
                        }
                        // The row and the report entry are added for every readiness item, undone
                        // or not.
                        groupResultReadyState.getResultItems().add(anCheResult);
                        dataStreamInfos1.add(dataStreamInfo);
                    }
                    // Written after each FA entry's loop, so after the last FA entry these hold
                    // the text from all FA entries seen.
                    readyStateParameters.setJxztxm(jxztxm);
                    readyStateParameters.setJxwwcxm(jxwwcxm);
                } else if ("FB".equals(scanDataStreamInfo2.getSid())) {
                    // IUPR items are copied into rows and report entries as they are, with no
                    // status checks and no effect on countUndo.
                    for (DataStreamInfo dataStreamInfo : scanDataStreamInfo2.getDataStreamList()) {
                        AnCheResult anCheResult = new AnCheResult();
                        anCheResult.setItemName(dataStreamInfo.getStrCaption());
                        anCheResult.setItemValue(dataStreamInfo.getStrValue());
                        groupResultIUPR.getResultItems().add(anCheResult);
                        dataStreamInfos2.add(dataStreamInfo);
                    }
                } else if ("F2".equals(scanDataStreamInfo2.getSid())) {
                    // Freeze frames go straight into the report without a display group; a null
                    // list is skipped.
                    if (scanDataStreamInfo2.getDataStreamList() != null) {
                        anCheReportData.getFreezeFrameInfos().addAll(scanDataStreamInfo2.getDataStreamList());
                    }
                }
            }
        }
        // No FA items, or no freeze-frame list at all, gives the readiness group one "无"
        // placeholder; the check below does the same for FB and the IUPR group.
        if (dataStreamInfos1.size() == 0) {
            AnCheResult anCheResult = new AnCheResult();
            anCheResult.setItemName("就绪状态");
            anCheResult.setItemValue("无");
            groupResultReadyState.getResultItems().add(anCheResult);
        }

        if (dataStreamInfos2.size() == 0) {
            AnCheResult anCheResult = new AnCheResult();
            anCheResult.setItemName("IUPR数据");
            anCheResult.setItemValue("无");
            groupResultIUPR.getResultItems().add(anCheResult);
        }

        //获取数据流，装入结果集
        resultDataStreamInfs.clear();
        AnCheGroupResult groupResultDataStream = new AnCheGroupResult();
        List<DataStreamInfo> dataStreamInfos = new ArrayList<>();
        groupResultDataStream.setGroupName("数据流信息");
        // A null or empty data stream list leaves the lamp, mileage and OBD model in the singleton
        // as they were, and leads to isHaveDataStream being set false further down.
        if (activateInfo.getAnCheDataStreamInfoList() == null || activateInfo.getAnCheDataStreamInfoList().size() == 0) {
            AnCheResult anCheResult = new AnCheResult();
            anCheResult.setItemName("数据流");
            anCheResult.setItemValue("无");
            groupResultDataStream.getResultItems().add(anCheResult);
        } else {
            for (DataStreamInfo dataStreamInfo : activateInfo.getAnCheDataStreamInfoList()) {
                AnCheResult anCheResult = new AnCheResult();
                anCheResult.setItemName(dataStreamInfo.getStrCaption());
                anCheResult.setItemValue(dataStreamInfo.getStrValue());

                // Two show numbers lead to the same field here. The lamp flag is true only for the
                // value "打开", and the last matching item decides it.
                if ("020B".equals(dataStreamInfo.getShowNum()) || "010F".equals(dataStreamInfo.getShowNum())) {
                    if ("打开".equals(dataStreamInfo.getStrValue())) {
                        anCheSingleton.setOBDSystemFaultLampOn(true);
                    } else {
                        anCheSingleton.setOBDSystemFaultLampOn(false);
                    }
                }
                // The mileage stored here is what the fault code section copies into each fault
                // code's odometer, so this section has to run first.
                if ("020C".equals(dataStreamInfo.getShowNum()) || "0110".equals(dataStreamInfo.getShowNum())) {
                    anCheSingleton.setMileage(dataStreamInfo.getStrValue());
                }
                if ("020D".equals(dataStreamInfo.getShowNum()) || "0111".equals(dataStreamInfo.getShowNum())) {
                    anCheSingleton.setOBDModel(dataStreamInfo.getStrValue());
                }
                groupResultDataStream.getResultItems().add(anCheResult);
                dataStreamInfos.add(dataStreamInfo);
            }
            // resultDataStreamInfs receives the whole incoming list, the same items that were just
            // copied into dataStreamInfos.
            resultDataStreamInfs.addAll(activateInfo.getAnCheDataStreamInfoList());
        }
        //显示故障码
        AnCheGroupResult groupResultDTC = new AnCheGroupResult();
        AnCheCheckProblemBean anCheCheckProblemBean = new AnCheCheckProblemBean();
        List<Dtc> dtcInfos = new ArrayList<>();
        groupResultDTC.setGroupName("故障码信息");
        // getDtcInfoList() must not be null, since its size is read without a check. Any non-empty
        // list marks the problem bean "有". Codes are read only from the first entry, and only when
        // its sid is "F3"; otherwise the DTC data and code strings are set empty.
        if (activateInfo.getDtcInfoList().size() != 0) {
            String faultCodeData = "";
            String faultCodeNum = "";
            if ("F3".equals(activateInfo.getDtcInfoList().get(0).getSid())) {
                // Fault code numbers start at 0, unlike the undone readiness numbering, which
                // starts at 1.
                int i = 0;
                for (Dtc dtc : activateInfo.getDtcInfoList().get(0).getDtcList()) {
                    AnCheFaultCode anCheFaultCode = new AnCheFaultCode();
                    AnCheResult anCheResult = new AnCheResult();
                    // A null or empty description is replaced on the Dtc object itself. The text
                    // is therefore also changed in the report's DTC list and for any other holder
                    // of that Dtc.
                    if (dtc.getDescription() == null || dtc.getDescription().length() <= 0) {
                        dtc.setDescription("ISO或SAE预留（各车型定义不一致）");
                    }
                    anCheResult.setItemName(dtc.getFaultCode());
                    anCheResult.setItemValue(dtc.getDescription());
                    anCheFaultCode.setNo("" + i);
                    anCheFaultCode.setCode(dtc.getFaultCode());
                    anCheFaultCode.setMessage(dtc.getDescription());
                    // Uses the mileage set in the data stream section, or whatever the singleton
                    // already held if no mileage item was seen.
                    anCheFaultCode.setOdometer(anCheSingleton.getMileage());
                    anCheFaultCode.setObdgzmkzdy("发动机");
                    anCheFaultCode.setGzz(dtc.getDtcCode());
                    anCheSingleton.getFaultCode().add(anCheFaultCode);
                    // For codes P0100 and P0200 with descriptions A and B, this yields
                    // "P0100:A;P0200:B;" and "P0100;P0200;".
                    faultCodeData += dtc.getFaultCode() + ":" + dtc.getDescription() + ";";
                    faultCodeNum += dtc.getFaultCode() + ";";
                    groupResultDTC.getResultItems().add(anCheResult);
                    dtcInfos.add(dtc);
                    i++;
                }
            }
            anCheSingleton.setDtcData(faultCodeData);
            anCheSingleton.setDtcCode(faultCodeNum);
            anCheCheckProblemBean.setCaption("故障码:");
            anCheCheckProblemBean.setDescribe("有");
            anCheCheckProblemBean.setCode("");
        } else {
            // An empty list sets both DTC strings in the singleton to empty and shows one "无" row.
            anCheSingleton.setDtcData("");
            anCheSingleton.setDtcCode("");
            AnCheResult anCheResult = new AnCheResult();
            anCheResult.setItemName("故障码");
            anCheResult.setItemValue("无");
            groupResultDTC.getResultItems().add(anCheResult);
            anCheCheckProblemBean.setCaption("故障码:");
            anCheCheckProblemBean.setDescribe("无");
            anCheCheckProblemBean.setCode("");
        }
        // Final display order: vehicle, DTC, readiness, IUPR, data stream.
        resultGroupList.add(groupResultDTC);
        resultGroupList.add(groupResultReadyState);
        resultGroupList.add(groupResultIUPR);
        resultGroupList.add(groupResultDataStream);

        //判断就绪状态
        if (countUndo == 0) {
            readyStateParameters.setHaveReadyState(false);
            readyStateParameters.setImReadyState("无");
        } else {
            readyStateParameters.setHaveReadyState(true);
            readyStateParameters.setImReadyState("有");
        }
        //判断IUPR
        if (countUndo > 2) {
            readyStateParameters.setIuprCountThanTwo(true);
            anCheSingleton.setCheckResult(false);
            anCheSingleton.setHaveRetest(true);

        } else {
            readyStateParameters.setIuprCountThanTwo(false);
            anCheSingleton.setCheckResult(true);
            anCheSingleton.setHaveRetest(false);

        }
        // Report lists are appended to only when there is something to add; nothing clears them
        // here.
        if (ecuInfos.size() != 0) {
            anCheReportData.getEcuInfos().addAll(ecuInfos);
        }
        if (dtcInfos.size() != 0) {
            anCheReportData.getDtcList().addAll(dtcInfos);
        }
        if (dataStreamInfos1.size() != 0) {
            anCheReportData.getImReadyItems().addAll(dataStreamInfos1);
        }
        if (dataStreamInfos2.size() != 0) {
            anCheReportData.getIUPRInfos().addAll(dataStreamInfos2);
        }
        // isHaveDataStream is true only when at least one data stream item was processed in this
        // run.
        if (dataStreamInfos.size() != 0) {
            anCheReportData.getDataStreamInfos().addAll(dataStreamInfos);
            isHaveDataStream = true;
        } else {
            isHaveDataStream = false;
        }
        // Set on the singleton before the finish message is sent, so code reacting to the callback
        // reads this run's value.
        AnCheSingleton.getInstance().setHaveDataStream(isHaveDataStream);
        // Marks the report's end time after every section has been written.
        anCheReportData.setEndTime();
        // Last step: once this message is handled, the callback receives isHaveDataStream.
        mHandler.sendEmptyMessage(FORMAT_DATA_FINISH);
    }

    /**
     * Receives the finish message and forwards it to the presenter's callback. The presenter is
     * read from WeakRefHandler once in the constructor and kept in mRef for every later message.
     */
    private static class DataHandler extends WeakRefHandler<FormatOBdScanVehicleDataPresenter> {
        private final FormatOBdScanVehicleDataPresenter mRef;

        DataHandler(FormatOBdScanVehicleDataPresenter fragmentRef) {
            super(fragmentRef);
            mRef = getRef();
        }

        @Override
        public void handleMessage(Message msg) {
            // Ignores other message codes, and does nothing when no callback has been set.
            if (msg.what == FORMAT_DATA_FINISH && mRef.mCallback != null) {
                mRef.mCallback.FormatOBdScanResultFinish(mRef.isHaveDataStream);
            }
        }
    }
}
