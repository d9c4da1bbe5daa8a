/*
 * Turns one freeze-frame response into display rows and hands them to the listener. A header row
 * built from string resources always comes first. Each parsed frame pair then becomes a row
 * numbered from 1 within its frame. Group, caption, limits and unit come from the first
 * freeze-frame data stream group whose map holds the pair's hex ID, and the value is mapped
 * through the string table. The listener is called once per call; when uiShowData is null it
 * receives only the header row.
 */
package com.jallalor.mds.sdk.datastream2;

import android.content.Context;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.protocol.DataBlockPair;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.FrameHeader;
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

public class FreezeFrameDataLoader {
    private Context context;
    private DataStreamListListener callback;

    public FreezeFrameDataLoader(Context context, DataStreamListListener callback) {
        this.context = context;
        this.callback = callback;
    }

    public void buildFreezeFrameList(UiShowData uiShowData) {
        List<DataStreamInfo> freezeFrameList = new ArrayList<>();

        DataStreamInfo infoTitle = new DataStreamInfo();
        infoTitle.setStrID(context.getString(R.string.str_header_serial_number));
        infoTitle.setStrGroup(context.getString(R.string.str_header_group_id));
        infoTitle.setStrCaption(context.getString(R.string.str_header_datastream_name));
        infoTitle.setStrValue(context.getString(R.string.str_header_value));
        infoTitle.setStrUnit(context.getString(R.string.str_header_value_unit));
        infoTitle.setValueRange(context.getString(R.string.str_header_value_range));
        infoTitle.setStrMinValue(context.getString(R.string.str_header_min));
        infoTitle.setStrMaxValue(context.getString(R.string.str_header_max));
        freezeFrameList.add(infoTitle);

        if (null != uiShowData) {
            //遍历
            for (int i = 0; i < uiShowData.getVectorValue().size(); i++) {
                ParamInfo paramInfo = ConfigStore.deserialize(uiShowData.getVectorValue().get(i));
                if (paramInfo.getType() == 0) {
                    Vector<Byte> vBytes = DataCache.getBytes(paramInfo.getValue());
                    // A param with no cached bytes ends the whole loop, so later params are not
                    // read; rows already added are kept and still delivered.
                    if (vBytes == null) {
                        break;
                    }
                    vBytes.size();
                    FrameHeader header = new FrameHeader();
                    Vector<DataBlockPair> vList = new Vector<DataBlockPair>();
                    if (ConfigStore.parseFrame(vBytes, header, vList)) {
                        int nCnt = vList.size();

                        // Numbering restarts for every frame, so two frames both produce rows
                        // starting at 1.
                        for (int j = 0; j < nCnt; j++) {
                            DataStreamInfo dsInfo = new DataStreamInfo();

                            dsInfo.setStrID(String.valueOf(j + 1));
                            String strParamFlag = ConfigStore.bytesToHexString(vList.get(j).getFirst().getData());

                            Map<String, DataStreamGroup> map = FunctionList.getMapFreezeFrameDataStreamGroup();
                            DataStream ds = null;
                            // Groups are searched in the map's iteration order, and the first
                            // group holding the ID wins. With no match or no map, the row keeps
                            // only its number and value, and the unit stays unset.
                            if(map!=null){
                                for(String key : map.keySet()){
                                    DataStreamGroup dsg = map.get(key);
                                    ds = dsg.getMapDataStream().get(strParamFlag);
                                    if(ds!=null){
                                        dsInfo.setStrGroup(dsg.getStrCaption());
                                        dsInfo.setStrCaption(ds.getCaption());
                                        dsInfo.setStrMinValue(ds.getMinValue());
                                        dsInfo.setStrMaxValue(ds.getMaxValue());
                                        break;
                                    }
                                }
                            }
                            String strTmp = ConfigStore.bytesToHexString(vList.get(j).getSecond().getData());
                            String strParamValue = ConfigStore.lookupString(strTmp, FunctionList.getMapStrTable());
                            if (ds != null) {
                                dsInfo.setStrUnit(ds.getUnit());
                            }
                            dsInfo.setStrValue(strParamValue);
                            freezeFrameList.add(dsInfo);
                        }
                    }
                }
            }
        }
        callback.onDataStreamsLoaded(freezeFrameList);
    }


}
