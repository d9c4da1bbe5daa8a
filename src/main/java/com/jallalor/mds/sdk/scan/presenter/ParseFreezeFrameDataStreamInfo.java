/*
 * Turns a freeze frame reply into data stream rows on the thread pool and hands them back through
 * parseFreezeFrameDataStreamInfoSuccess via the handler. ParseFreezeFrameDataStreamData queues
 * parseFreezeFrameData, which decodes each frame and fills caption, limits and unit from the
 * freeze frame groups. It also resolves each value through the string table, wraps the list in
 * ScanFreezeFrameDataStreamInfo and posts the finish message, and the handler reads that stored
 * result.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.os.Handler;
import android.os.Message;

import com.jallalor.mds.sdk.base.BasePresenter2;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.protocol.DataBlockPair;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.FrameHeader;
import com.jallalor.mds.sdk.scan.bean.ScanFreezeFrameDataStreamInfo;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.xml.model.DataStream;
import com.jallalor.mds.sdk.xml.model.DataStreamGroup;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.ParamInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 解析冻结帧数据流
 */

public class ParseFreezeFrameDataStreamInfo extends BasePresenter2 {

    private static final int PARSE_FREEZE_FRAME_FINISH = 0;

    private IParseFunctionDataCallback mCallback;
    private String buildConfigFlavor;
    /**
     * Replaced whole by each parse; the handler delivers whatever is stored when it runs.
     */
    private ScanFreezeFrameDataStreamInfo mFreezeFrameInfo;
    private Handler mHandler = new ParseHandler(this);

    public ParseFreezeFrameDataStreamInfo(IParseFunctionDataCallback callback, String buildConfigFlavor, boolean isOBDAPP) {
        this.mCallback = callback;
        this.buildConfigFlavor = buildConfigFlavor;
    }

    /**
     * Each block pair holds a data stream flag first and its value second; the flag is looked up
     * in the freeze frame groups for group, caption, limits and unit, as FreezeFrameDataLoader does.
     */
    private void parseFreezeFrameData(UiShowData data) {
        List<DataStreamInfo> list = new ArrayList<>();
        // data and its value vector must not be null; nothing here guards against that.
        for (int i = 0; i < data.getVectorValue().size(); i++) {
            ParamInfo param = ConfigStore.parseParamInfo(data.getVectorValue().get(i));
            if (param.getType() != 0) {
                continue;
            }
            Vector<Byte> bytes = DataCache.getBytes(param.getValue());
            FrameHeader header = new FrameHeader();
            Vector<DataBlockPair> blocks = new Vector<>();
            if (!ConfigStore.parseFrame(bytes, header, blocks)) {
                continue;
            }
            for (int j = 0; j < blocks.size(); j++) {
                DataStreamInfo info = new DataStreamInfo();
                // Ids restart at 1 for every frame value: two values with three blocks each give
                // ids 1, 2, 3, 1, 2, 3.
                info.setStrID(String.valueOf(j + 1));
                // The flag is the hex string of the first block, and it keys each group's data
                // stream map.
                String flag = ConfigStore.bytesToHexString(blocks.get(j).getFirst().getData());
                Map<String, DataStreamGroup> map = FunctionList.getMapFreezeFrameDataStreamGroup();
                // With no group map, or a flag no group knows, the row keeps only its id and
                // value.
                if (map != null) {
                    for (DataStreamGroup group : map.values()) {
                        // The group's data stream map is read without a null check, so every group
                        // must carry one.
                        DataStream ds = group.getMapDataStream().get(flag);
                        if (ds != null) {
                            info.setStrGroup(group.getStrCaption());
                            info.setStrCaption(ds.getCaption());
                            info.setStrMinValue(ds.getMinValue());
                            info.setStrMaxValue(ds.getMaxValue());
                            info.setStrUnit(ds.getUnit());
                            // The first matching group wins; when two groups define the same flag,
                            // map iteration order decides between them.
                            break;
                        }
                    }
                }
                String value = ConfigStore.bytesToHexString(blocks.get(j).getSecond().getData());
                // The hex value is a string table key, and lookupString gives the text shown.
                info.setStrValue(ConfigStore.lookupString(value, FunctionList.getMapStrTable()));
                list.add(info);
            }
        }
        // Always a new wrapper; when no frame parsed, its list is empty.
        mFreezeFrameInfo = new ScanFreezeFrameDataStreamInfo();
        mFreezeFrameInfo.setDataStreamList(list);
        mHandler.sendEmptyMessage(PARSE_FREEZE_FRAME_FINISH);
    }

    private static class ParseHandler extends WeakRefHandler<ParseFreezeFrameDataStreamInfo> {

        ParseHandler(ParseFreezeFrameDataStreamInfo object) {
            super(object);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PARSE_FREEZE_FRAME_FINISH) {
                getRef().mCallback.parseFreezeFrameDataStreamInfoSuccess(getRef().mFreezeFrameInfo);
            }
        }
    }

    /**
     * Returns at once; the rows arrive later through the callback.
     */
    public void ParseFreezeFrameDataStreamData(final UiShowData data) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                parseFreezeFrameData(data);
            }
        });
    }
}
