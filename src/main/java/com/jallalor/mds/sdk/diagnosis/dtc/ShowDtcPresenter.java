package com.jallalor.mds.sdk.diagnosis.dtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jallalor.mds.sdk.protocol.DataBlockPair;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.FrameHeader;
import com.jallalor.mds.sdk.step.dtc.DtcLibrary;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.ParamInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Turns the DTC frames a show step carries into Dtc rows on a worker thread: each type 0 value
 * names cached frame bytes whose blocks are code and status; a code is described from the
 * function files' DTC table, else from the DTC library. The rows go to the view on the main
 * thread with the step's call function.
 */
public class ShowDtcPresenter {

    public void startPrase(Context context, final UiShowData showData, final String lang, final IShowDtcView view) {
        view.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Object> list = new ArrayList<Object>();
                List<String> values = showData == null ? null : showData.getVectorValue();
                if (values != null) {
                    for (String value : values) {
                        ParamInfo item = ConfigStore.parseParamInfo(value);
                        if (item == null || item.getType() != 0) {
                            continue;
                        }
                        Vector<Byte> data = DataCache.getBytes(item.getValue());
                        FrameHeader header = new FrameHeader();
                        Vector<DataBlockPair> blocks = new Vector<DataBlockPair>();
                        if (data == null || !ConfigStore.parseFrames(data, header, blocks)) {
                            continue;
                        }
                        for (int m = 0; m < blocks.size(); m++) {
                            Dtc dtc = new Dtc();
                            dtc.setId(String.valueOf(list.size() + 1));
                            String code = ConfigStore.toHexString(blocks.get(m).getFirst().getData());
                            dtc.setFaultCode(code);
                            Dtc known = FunctionList.getMapDTC().get(code);
                            if (known == null) {
                                known = DtcLibrary.getInstance().findSubDtc(code, lang);
                            }
                            if (known != null) {
                                dtc.setDescription(known.getDescription());
                            }
                            dtc.setStatus(ConfigStore.lookupStatus(ConfigStore.toHexString(
                                    blocks.get(m).getSecond().getData()), FunctionList.getMapStrTable()));
                            list.add(dtc);
                        }
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String callFunction = showData == null ? null : showData.getCallFunctionID();
                        view.showLoadFinish(list, true, callFunction, showData == null ? null : showData.getLabel(),
                                FunctionList.GetFunctionUnitById(callFunction));
                    }
                });
            }
        }).start();
    }
}
