/*
 * Builds display groups from one scan in two steps. startParseOBDResultPresenter keeps the view
 * and hands the scan to FormatOBdScanVehicleDataPresenter, which calls back
 * FormatOBdScanResultFinish on this object. The callback reads the shared AnCheReportData
 * singleton and builds five groups in a fixed order, each row an AnCheResult name/value pair. A
 * group left empty gets one placeholder row, so the view never shows a group with no rows.
 */
package com.jallalor.mds.sdk.obdproject.obdpresenter;

import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.ECUInfo;
import com.jallalor.mds.sdk.obdproject.anche.AnCheGroupResult;
import com.jallalor.mds.sdk.obdproject.anche.AnCheReportData;
import com.jallalor.mds.sdk.obdproject.anche.AnCheResult;
import com.jallalor.mds.sdk.obdproject.view.IOBDResultView;
import com.jallalor.mds.sdk.scan.bean.ActivateInfo;
import com.jallalor.mds.sdk.scan.presenter.FormatOBdScanVehicleDataPresenter;
import com.jallalor.mds.sdk.scan.presenter.IFormatOBdScanResultDateCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses one scanned ActivateInfo into the report data (FormatOBdScanVehicleDataPresenter) and
 * hands the view the result groups: vehicle, fault codes, ready state, IUPR and data stream.
 */
public class OBDResultPresenter implements IFormatOBdScanResultDateCallback {
    private IOBDResultView mView;

    public void startParseOBDResultPresenter(ActivateInfo activateInfo, String buildConfigFlavor, IOBDResultView view) {
        // mView is stored before formatting starts because FormatOBdScanResultFinish calls it and
        // would fail on null.
        mView = view;
        new FormatOBdScanVehicleDataPresenter().formatAndSaveScanDate(activateInfo, this);
    }

    @Override
    public void FormatOBdScanResultFinish(boolean haveDataStream) {
        AnCheReportData reportData = AnCheReportData.getInstance();
        List<AnCheGroupResult> groups = new ArrayList<>();
        AnCheGroupResult vehicle = newGroup("车辆信息");
        for (ECUInfo info : reportData.getEcuInfos()) {
            addItem(vehicle, info.getStrCaption(), info.getStrInformation());
        }
        groups.add(withPlaceholder(vehicle, "版本信息"));
        AnCheGroupResult dtcGroup = newGroup("故障码信息");
        for (Dtc dtc : reportData.getDtcList()) {
            addItem(dtcGroup, dtc.getFaultCode(), dtc.getDescription());
        }
        groups.add(withPlaceholder(dtcGroup, "故障码"));
        groups.add(withPlaceholder(streamGroup("就绪状态", reportData.getImReadyItems()), "就绪状态"));
        groups.add(withPlaceholder(streamGroup("IUPR数据", reportData.getIUPRInfos()), "IUPR数据"));
        groups.add(withPlaceholder(streamGroup("数据流信息", reportData.getDataStreamInfos()), "数据流"));
        // The view gets a fresh ArrayList, so it can change that list without touching the
        // singleton's own. showNODtaSteam follows only when haveDataStream is false, after the
        // groups are shown.
        mView.showLoadFinish(groups, new ArrayList<>(reportData.getDataStreamInfos()), haveDataStream);
        if (!haveDataStream) {
            mView.showNODtaSteam();
        }
    }

    private static AnCheGroupResult newGroup(String name) {
        AnCheGroupResult group = new AnCheGroupResult();
        group.setGroupName(name);
        return group;
    }

    /**
     * Ready state, IUPR and data stream all arrive as DataStreamInfo lists, so one helper turns
     * each caption and value into a row, in list order.
     */
    private static AnCheGroupResult streamGroup(String name, List<DataStreamInfo> infos) {
        AnCheGroupResult group = newGroup(name);
        for (DataStreamInfo info : infos) {
            addItem(group, info.getStrCaption(), info.getStrValue());
        }
        return group;
    }

    private static void addItem(AnCheGroupResult group, String name, String value) {
        AnCheResult result = new AnCheResult();
        result.setItemName(name);
        result.setItemValue(value);
        group.getResultItems().add(result);
    }

    /** An empty group gets one "无" row, as the scan formatting does. */
    private static AnCheGroupResult withPlaceholder(AnCheGroupResult group, String name) {
        // For example, a scan with no fault codes gives the fault-code group one row named 故障码
        // with value 无. A group that already has rows is returned unchanged.
        if (group.getResultItems().size() == 0) {
            addItem(group, name, "无");
        }
        return group;
    }
}
