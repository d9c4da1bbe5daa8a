/*
 * Parses an ECU information reply into ECUInfo entries on the thread pool, then reports them
 * through the handler. parseEcuInformation queues parseEcuInfoData, which decodes each frame,
 * names each entry by searching the ECU information groups with fillFromGroups, stores the list in
 * mEcuInfoList and posts PARSE_ECU_INFO_FINISH. ParseHandler then picks one of two callbacks by
 * mIsOBDAPP, and for the OBD app it wraps the list in AnCheEcuInfo.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.os.Handler;
import android.os.Message;

import com.jallalor.mds.sdk.base.BasePresenter2;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.model.ECUInfo;
import com.jallalor.mds.sdk.protocol.DataBlockPair;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.FrameHeader;
import com.jallalor.mds.sdk.scan.bean.AnCheEcuInfo;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.xml.model.EcuInfo;
import com.jallalor.mds.sdk.xml.model.EcuInformationGroup;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.ParamInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 解析ECU信息
 */

public class ParseEcuInfoPresenter extends BasePresenter2 {

    private static final int PARSE_ECU_INFO_FINISH = 0;

    private IParseFunctionDataCallback mCallback;
    private String buildConfigFlavor;
    /**
     * Set at construction; it decides which callback receives the list.
     */
    private boolean mIsOBDAPP;
    /**
     * Written on the pool thread before the message is posted and read in the handler; overlapping
     * calls leave only the last list.
     */
    private List<ECUInfo> mEcuInfoList;
    private Handler mHandler = new ParseHandler(this);

    public ParseEcuInfoPresenter(IParseFunctionDataCallback callback, String buildConfigFlavor, boolean isOBDAPP) {
        this.mCallback = callback;
        this.buildConfigFlavor = buildConfigFlavor;
        this.mIsOBDAPP = isOBDAPP;
    }

    /**
     * Each block pair holds an ECU information id first and a string-table key second. The id is
     * looked up in the ECU information groups, which give the caption, the show number and the
     * group; ids no group defines keep an empty group and are dropped by the caller.
     */
    private void parseEcuInfoData(UiShowData data) {
        List<ECUInfo> list = new ArrayList<>();
        // data and its vector of values must not be null; nothing here guards against that.
        for (int i = 0; i < data.getVectorValue().size(); i++) {
            ParamInfo param = ConfigStore.parseParamInfo(data.getVectorValue().get(i));
            // Only type 0 params hold frame bytes.
            if (param.getType() != 0) {
                continue;
            }
            Vector<Byte> bytes = DataCache.getBytes(param.getValue());
            FrameHeader header = new FrameHeader();
            Vector<DataBlockPair> blocks = new Vector<>();
            // An unparsable value is skipped and the remaining values are still read.
            if (!ConfigStore.parseFrame(bytes, header, blocks)) {
                continue;
            }
            for (int j = 0; j < blocks.size(); j++) {
                ECUInfo ecuInfo = new ECUInfo();
                // The id is the first block's bytes read as a string, not hex as in the DTC and
                // freeze frame parsers.
                ecuInfo.setStrId(ConfigStore.bytesToString(blocks.get(j).getFirst().getData()));
                // The boolean result is not used here; an entry with no match simply keeps its
                // defaults.
                fillFromGroups(FunctionList.getMapECUInformation(), ecuInfo);
                String value = ConfigStore.bytesToString(blocks.get(j).getSecond().getData());
                // The value bytes read as a string are a key into the string table, and
                // lookupString turns that key into display text.
                ecuInfo.setStrInformation(ConfigStore.lookupString(value, FunctionList.getMapStrTable()));
                list.add(ecuInfo);
            }
        }
        // Assigned whole after the loop, so the handler never sees a half-filled list from this
        // run.
        mEcuInfoList = list;
        mHandler.sendEmptyMessage(PARSE_ECU_INFO_FINISH);
    }

    /**
     * Depth-first search: in each group the direct entries are checked before its sub groups, and
     * the first match wins, so an id defined in two groups takes the one met first in map
     * iteration order. Returns true once the entry is filled, and false for a null map or no
     * match.
     */
    private boolean fillFromGroups(Map<String, EcuInformationGroup> groups, ECUInfo ecuInfo) {
        if (groups == null) {
            return false;
        }
        for (EcuInformationGroup group : groups.values()) {
            // A group with no entry map cannot match directly, but its sub groups are still
            // searched.
            EcuInfo item = group.getMapEcuInfo() != null ? group.getMapEcuInfo().get(ecuInfo.getStrId()) : null;
            if (item != null) {
                ecuInfo.setGroupId(group.getID());
                ecuInfo.setStrCaption(item.getStrCaption());
                ecuInfo.setShowNum(item.getShowNum());
                return true;
            }
            if (fillFromGroups(group.getMapSubEcuInformationGroup(), ecuInfo)) {
                return true;
            }
        }
        return false;
    }

    private static class ParseHandler extends WeakRefHandler<ParseEcuInfoPresenter> {

        ParseHandler(ParseEcuInfoPresenter object) {
            super(object);
        }

        /**
         * The OBD app collects the ECU information as version information per system; other apps
         * take the list as it is.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PARSE_ECU_INFO_FINISH) {
                ParseEcuInfoPresenter presenter = getRef();
                if (presenter.mIsOBDAPP) {
                    AnCheEcuInfo anCheEcuInfo = new AnCheEcuInfo();
                    anCheEcuInfo.setEcuInfoList(presenter.mEcuInfoList);
                    presenter.mCallback.parseAnCheVersionInfoDataSuccess(anCheEcuInfo);
                } else {
                    presenter.mCallback.parseEcuInfoSuccess(presenter.mEcuInfoList);
                }
            }
        }
    }

    /**
     * Returns at once; the list arrives later through parseAnCheVersionInfoDataSuccess or
     * parseEcuInfoSuccess.
     */
    public void parseEcuInformation(final UiShowData data) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                parseEcuInfoData(data);
            }
        });
    }
}
