/*
 * Runs the on-board test parse off the main thread. parseOnBoardTestInfo stores the UiShowData and
 * submits parseOnBoardTestData to the inherited mThreadPool. That method finds the protocol code,
 * reads the cached bytes for it, turns them into JSON and builds the EngineControlInfo list. It
 * then posts a message to ParseHandler, which passes the list to the callback on the handler's
 * thread. The list and the UiShowData are fields shared by the worker and the handler, so a second
 * call made before the first finishes replaces both.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.base.BasePresenter2;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.isuzuj3.EngineControlInfo;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.ParamInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 解析车载诊断
 *
 */

public class ParseOnBoardTestPresenter extends BasePresenter2 {

    private IParseFunctionDataCallback mCallback;
    private String buildConfigFlavor;
    private UiShowData mUIShowData;

    private static final int PARSE_ON_BOARD_TEST_FINISH = 0;
    private Handler mHandler = new ParseHandler(this);
    /**
     * Holds the result of the last parse. Only the protocol-code branch reassigns it, so when no
     * code is found it keeps its previous value, which starts out empty.
     */
    private List<EngineControlInfo> engineControlInfos = new ArrayList<>();
    private boolean mIsOBDAPP;

    public ParseOnBoardTestPresenter(IParseFunctionDataCallback callback, String buildConfigFlavor, boolean isOBDAPP) {
        this.mIsOBDAPP = isOBDAPP;
        this.mCallback = callback;
        this.buildConfigFlavor = buildConfigFlavor;
    }


    /**
     * 解析车载诊断信息
     */
    private void parseOnBoardTestData() {
        // With no data set, this returns before the finish message is posted, so the callback is
        // not called.
        if (mUIShowData == null)
            return;
        String protocolCode = "";
        // Takes the value of the first parameter of type 0 as the protocol code and stops there.
        // If no parameter has type 0, the code stays empty and the whole parse step is skipped.
        for (int i = 0; i < mUIShowData.getVectorValue().size(); i++) {
            ParamInfo param = ConfigStore.parseParamInfo(mUIShowData.getVectorValue().get(i));
            if (param.getType() == 0) {
                protocolCode = param.getValue().toString();
                break;
            }
        }
        if (!TextUtils.isEmpty(protocolCode)) {
            Vector vecProtocol = DataCache.getBytes(protocolCode);
            Log.i("ParseOnBoard", "parseOnBoardTestData: vecProtocol.size():" + vecProtocol.size());
            String engineControlInfo = ConfigStore.parseProtocolToJson(vecProtocol);
            //去除混杂中后边不需要的内容
            int start = engineControlInfo.indexOf("[");
            int end = engineControlInfo.lastIndexOf("]");
            // Keeps only the outermost array, from the first '[' to the last ']', so 'x[{..}]y'
            // becomes '[{..}]'. Without a bracket pair in that order, the result is an empty list
            // and Gson is never given non-array text.
            if (start >= 0 && end > start) {
                engineControlInfo = engineControlInfo.substring(start, end + 1);
                engineControlInfos = GsonUtils.jsonToArrayList(engineControlInfo, EngineControlInfo.class);
            } else {
                engineControlInfos = new ArrayList<>();
            }
            Log.i("ParseOnBoard", "parseOnBoardTestData: engineControlInfos.size():" + engineControlInfos.size());
            int index = 0;
            //从StrID中获取真正的字符串
            for (EngineControlInfo info : engineControlInfos) {
                Log.i("ParseOnBoard", "index: " + index);
                index ++;
                // Each of the three ids holds a string-table key in strId. The key is replaced in
                // place by the looked-up text, and it is left unchanged when the lookup returns an
                // empty string.
                if (info.getMonitorId() != null) {
                    String strId = ConfigStore.getStrTableValue(info.getMonitorId().getStrId(), FunctionList.getMapStrTable());
                    if (!TextUtils.isEmpty(strId)) {
                        info.getMonitorId().setStrId(strId);
                    }
                }
                if (info.getUnitId() != null) {
                    String unitId = ConfigStore.getStrTableValue(info.getUnitId().getStrId(), FunctionList.getMapStrTable());
                    if (!TextUtils.isEmpty(unitId)) {
                        info.getUnitId().setStrId(unitId);
                    }
                }
                if (info.getTestId() != null) {
                    String testId = ConfigStore.getStrTableValue(info.getTestId().getStrId(), FunctionList.getMapStrTable());
                    if (!TextUtils.isEmpty(testId)) {
                        info.getTestId().setStrId(testId);
                    }
                }
            }
        }
        // Hands delivery over to ParseHandler, so the callback runs on the handler's thread and
        // not on the pool thread.
        mHandler.sendEmptyMessage(PARSE_ON_BOARD_TEST_FINISH);
    }

    /**
     * Takes the presenter reference once, when the handler is built, and uses it for every finish
     * message to pass the current list to the callback.
     */
    private static class ParseHandler extends WeakRefHandler<ParseOnBoardTestPresenter> {
        private ParseOnBoardTestPresenter mOnBoardTestPresenter = getRef();

        ParseHandler(ParseOnBoardTestPresenter object) {
            super(object);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PARSE_ON_BOARD_TEST_FINISH:
                    mOnBoardTestPresenter.mCallback.parseOnBoardTestSuccess(mOnBoardTestPresenter.engineControlInfos);
                    break;
            }
        }
    }

    /**
     * Sets the data before the task is submitted, so the worker reads this call's data unless
     * another call replaces it first.
     */
    public void parseOnBoardTestInfo(final UiShowData data) {
        this.mUIShowData = data;
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                parseOnBoardTestData();
            }
        });
    }
}
