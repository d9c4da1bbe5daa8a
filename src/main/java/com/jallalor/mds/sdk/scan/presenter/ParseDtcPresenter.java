/*
 * Turns the raw frames of a DTC reply into a DtcInfo off the calling thread and hands it back
 * through the handler. parseDtc runs buildDtcInfo on the inherited thread pool, stores the result
 * in mDtcInfo, then posts PARSE_DTC_FINISH; ParseHandler reads that field and passes it to
 * parseDtcInfoSuccess. buildDtcInfo is static and is shared with ParseFrameDtcPresenter, so both
 * build DTC lists the same way.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jallalor.mds.sdk.base.BasePresenter2;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.protocol.DataBlockPair;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.FrameHeader;
import com.jallalor.mds.sdk.scan.bean.DtcInfo;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.MainScanMenu;
import com.jallalor.mds.sdk.xml.model.ParamInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 解析故障码
 */

public class ParseDtcPresenter extends BasePresenter2 {

    private static final int PARSE_DTC_FINISH = 0;

    private IParseFunctionDataCallback mCallback;
    private String buildConfigFlavor;
    /**
     * Written on the pool thread and read in the handler; overlapping calls share it, so a
     * callback delivers whatever result was stored last.
     */
    private DtcInfo mDtcInfo;
    private Handler mHandler = new ParseHandler(this);

    public ParseDtcPresenter(IParseFunctionDataCallback callback, String buildConfigFlavor, PreferenceStore preferenceStore, boolean isOBDAPP) {
        this.mCallback = callback;
        this.buildConfigFlavor = buildConfigFlavor;
    }

    /**
     * Builds the DTCs of one system from the replied frames: each block pair holds the fault code
     * first and its status second. The type id is the function that read them, so a later clear
     * and re-read can replace the same entry.
     */
    static DtcInfo buildDtcInfo(MainScanMenu menu, UiShowData data) {
        DtcInfo dtcInfo = new DtcInfo();
        List<String> codes = new ArrayList<>();
        List<Dtc> dtcs = new ArrayList<>();
        dtcInfo.setDtcTypeId(data.getCallFunctionID());
        // With a menu, its caption names the system; with a null menu the reply label is used
        // instead.
        dtcInfo.setDtcTypeCaption(menu != null ? menu.getCaption() : data.getLabel());
        // A reply labelled NO_DTC_LABEL, or one with no values, still yields an info, with empty
        // code and DTC lists rather than null.
        if (!UiShowData.NO_DTC_LABEL.equals(data.getLabel()) && data.getVectorValue() != null) {
            for (int i = 0; i < data.getVectorValue().size(); i++) {
                ParamInfo param = ConfigStore.parseParamInfo(data.getVectorValue().get(i));
                // Only params of type 0 carry frame bytes; every other type is skipped.
                if (param.getType() != 0) {
                    continue;
                }
                Vector<Byte> bytes = DataCache.getBytes(param.getValue());
                FrameHeader header = new FrameHeader();
                Vector<DataBlockPair> blocks = new Vector<>();
                // A value whose frames do not parse is skipped, so one bad value drops only its
                // own DTCs.
                if (!ConfigStore.parseFrames(bytes, header, blocks)) {
                    continue;
                }
                for (int m = 0; m < blocks.size(); m++) {
                    Dtc dtc = new Dtc();
                    // Ids count across all values and frames and start at 1: two DTCs in the first
                    // value and one in the second give ids 1, 2, 3.
                    dtc.setId(String.valueOf(dtcs.size() + 1));
                    // The code bytes as hex are the key into the DTC map.
                    String faultCode = ConfigStore.toHexString(blocks.get(m).getFirst().getData());
                    dtc.setFaultCode(faultCode);
                    // A match replaces the hex code with the map's code and supplies the
                    // description; without a match the hex code stays.
                    Dtc localDtc = FunctionList.getMapDTC().get(faultCode);
                    if (localDtc != null) {
                        dtc.setFaultCode(localDtc.getFaultCode());
                        dtc.setDescription(localDtc.getDescription());
                    }
                    // A missing description, or the literal text "null", gets a fixed fallback
                    // text, so every entry shows something.
                    if (TextUtils.isEmpty(dtc.getDescription()) || "null".equals(dtc.getDescription())) {
                        dtc.setDescription("ISO或SAE预留（各车型定义不一致）");
                    }
                    // The status bytes as hex are a key into the string table.
                    dtc.setStatus(ConfigStore.lookupStatus(ConfigStore.toHexString(
                            blocks.get(m).getSecond().getData()), FunctionList.getMapStrTable()));
                    // Codes and DTCs are added in step, so index i of the code list belongs to DTC
                    // i.
                    codes.add(dtc.getFaultCode());
                    dtcs.add(dtc);
                }
            }
        }
        dtcInfo.setDtcIdCodeList(codes);
        dtcInfo.setDtcList(dtcs);
        return dtcInfo;
    }

    private static class ParseHandler extends WeakRefHandler<ParseDtcPresenter> {

        ParseHandler(ParseDtcPresenter object) {
            super(object);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PARSE_DTC_FINISH) {
                // Delivers the mDtcInfo left by the last finished parse.
                getRef().mCallback.parseDtcInfoSuccess(getRef().mDtcInfo);
            }
        }
    }

    /**
     * Returns at once; the result arrives later through parseDtcInfoSuccess. menu may be null, but
     * data must not be, since buildDtcInfo reads it at once.
     */
    public void parseDtc(final MainScanMenu menu, final UiShowData data) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                mDtcInfo = buildDtcInfo(menu, data);
                mHandler.sendEmptyMessage(PARSE_DTC_FINISH);
            }
        });
    }
}
