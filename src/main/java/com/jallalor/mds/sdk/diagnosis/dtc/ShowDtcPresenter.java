/*
 * Does all parsing and library lookups off the main thread and touches the view only twice:
 * showLoading before the thread starts, and showLoadFinish through a main-looper Handler
 * afterwards. The list it hands over holds Dtc objects: a header row first, one row per code
 * block, and an optional PublicDtc marker row last.
 */
package com.jallalor.mds.sdk.diagnosis.dtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jallalor.mds.hjgc60.R;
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
 * Turns the DTC frames a show step carries into Dtc rows on a worker thread, under a header row:
 * each type 0 value names cached frame bytes whose blocks are code and status. A code is described
 * from the vehicle's private DTC database when the function files name one, else from their DTC
 * table; on a miss from the public database (those rows are marked type 1 and a footer follows).
 * A code no library knows keeps its own text. The rows go to the view on the main thread with the
 * step's type 1 value, the function that goes on from this screen (clear, or the freeze frame's
 * data).
 */
public class ShowDtcPresenter {

    public void startPrase(final Context context, final UiShowData showData, final String lang, final IShowDtcView view) {
        view.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built only on the worker thread and handed to the main thread once complete.
                final List<Object> list = new ArrayList<Object>();
                Dtc header = new Dtc();
                header.setFaultCode(context.getString(R.string.str_header_trouble_code));
                header.setDescription(context.getString(R.string.str_header_description));
                list.add(header);
                boolean fromPublic = false;
                // If several type 1 values appear, the last one wins; it stays null if there are
                // none.
                String next = null;
                // A null showData yields only the header row.
                List<String> values = showData == null ? null : showData.getVectorValue();
                if (values != null) {
                    for (String value : values) {
                        ParamInfo item = ConfigStore.parseParamInfo(value);
                        if (item != null && item.getType() == 1) {
                            next = item.getValue();
                        }
                        // Values that fail to parse and all types other than 0 are skipped.
                        if (item == null || item.getType() != 0) {
                            continue;
                        }
                        Vector<Byte> data = DataCache.getBytes(item.getValue());
                        FrameHeader frameHeader = new FrameHeader();
                        Vector<DataBlockPair> blocks = new Vector<DataBlockPair>();
                        // A frame that fails to parse adds no rows.
                        if (!ConfigStore.parseFrames(data, frameHeader, blocks)) {
                            continue;
                        }
                        for (int m = 0; m < blocks.size(); m++) {
                            // Each block is a pair: the first part holds the code bytes and the
                            // second the status bytes, both turned into hex text.
                            String code = ConfigStore.toHexString(blocks.get(m).getFirst().getData());
                            DtcLibrary library = DtcLibrary.getInstance();
                            // When a private library is present, the function-file map is not
                            // consulted.
                            Dtc dtc = library.hasPrivateLibrary() ? library.findPrivateDtc(code, lang) : FunctionList.getMapDTC().get(code);
                            if (dtc == null && library.hasPublicLibrary()) {
                                dtc = library.findPublicDtc(code, lang);
                            }
                            Dtc row = new Dtc();
                            // The id is the row's index in the list, so the first code gets "1"
                            // after the header at index 0.
                            row.setId(String.valueOf(list.size()));
                            row.setFaultCode(dtc != null ? dtc.getFaultCode() : code);
                            // Codes no library knows get no description, conditions, reasons or
                            // type.
                            if (dtc != null) {
                                row.setDescription(dtc.getDescription());
                                row.setConditions(dtc.getConditions());
                                row.setReasons(dtc.getReasons());
                                row.setRecommendations(dtc.getRecommendations());
                                row.setType(dtc.getType());
                                // A single public-library hit is enough to add the footer.
                                fromPublic |= dtc.getType() == 1;
                            }
                            row.setStatus(ConfigStore.lookupStatus(ConfigStore.toHexString(
                                    blocks.get(m).getSecond().getData()), FunctionList.getMapStrTable()));
                            list.add(row);
                        }
                    }
                }
                if (fromPublic) {
                    Dtc footer = new Dtc();
                    footer.setFaultCode("PublicDtc");
                    list.add(footer);
                }
                // Copied to a final local so the main-thread Runnable can capture it.
                final String function = next;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Also passes the step label and the function unit looked up by id, even
                        // when that id is null.
                        view.showLoadFinish(list, true, function, showData == null ? null : showData.getLabel(),
                                FunctionList.GetFunctionUnitById(function));
                    }
                });
            }
        }).start();
    }
}
