/*
 * Parses a freeze frame DTC list on the thread pool with the same builder as ParseDtcPresenter and
 * returns it through parseFrameDtcInfoSuccess via the handler. parseFrameDtc keeps the request's
 * UiShowData before it queues the work, and the handler reads that back together with the built
 * mDtcInfo.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.os.Handler;
import android.os.Message;

import com.jallalor.mds.sdk.base.BasePresenter2;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.scan.bean.DtcInfo;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.xml.model.MainScanMenu;

/**
 * 解析冻结帧故障码
 */

public class ParseFrameDtcPresenter extends BasePresenter2 {

    private static final int PARSE_FRAME_DTC_FINISH = 0;

    private IParseFunctionDataCallback mCallback;
    private DtcInfo mDtcInfo;
    /**
     * Set on the calling thread before the task is queued; a later call replaces it, so the
     * handler reports the function and label of the latest request.
     */
    private UiShowData mUIShowData;
    private Handler mHandler = new ParseHandler(this);

    public ParseFrameDtcPresenter(IParseFunctionDataCallback callback) {
        this.mCallback = callback;
    }

    private static class ParseHandler extends WeakRefHandler<ParseFrameDtcPresenter> {

        ParseHandler(ParseFrameDtcPresenter object) {
            super(object);
        }

        /**
         * The function and list label of the message go back with the DTCs, so the caller can
         * answer the same list to read the freeze frame of an entry.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PARSE_FRAME_DTC_FINISH) {
                ParseFrameDtcPresenter presenter = getRef();
                presenter.mCallback.parseFrameDtcInfoSuccess(presenter.mDtcInfo,
                        presenter.mUIShowData.getCallFunctionID(), presenter.mUIShowData.getLabel());
            }
        }
    }

    public void parseFrameDtc(final MainScanMenu menu, final UiShowData data) {
        this.mUIShowData = data;
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // buildDtcInfo is package-private in ParseDtcPresenter, so this class has to stay
                // in the same package.
                mDtcInfo = ParseDtcPresenter.buildDtcInfo(menu, data);
                mHandler.sendEmptyMessage(PARSE_FRAME_DTC_FINISH);
            }
        });
    }
}
