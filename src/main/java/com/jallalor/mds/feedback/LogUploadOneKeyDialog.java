/*
 * Runs a one-key upload of stored diagnose logs in a small window. Confirm checks WifiNet(),
 * switches to the progress view, takes the total from the presenter's database count and calls
 * checkLog, which picks the next log row and starts an automatic upload. The presenter reports
 * back through the IFeedbackResult methods. Each per-file result adds to the success or failure
 * count, and the activity then either loops back to checkLog or, once every log is counted, shows
 * the totals. mStatus, bUpLoad and the three counters are shared across these steps, and view
 * updates go through mOneKeyHandler.
 */
package com.jallalor.mds.feedback;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.feedback.DiagnoseLogParams;
import com.jallalor.mds.sdk.feedback.DiagnoseLogUpPresenter;
import com.jallalor.mds.sdk.feedback.IFeedbackResult;
import com.jallalor.mds.util.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

/*
* 功能:一键上传日志
* */
public class LogUploadOneKeyDialog extends ActivityBase implements IFeedbackResult, View.OnClickListener {

    private String TAG = getClass().getSimpleName();
    @ViewInject(R.id.linCare)
    private LinearLayout linCare;
    @ViewInject(R.id.linFinish)
    private LinearLayout linFinish;
    @ViewInject(R.id.btnConfirm)
    private Button btnConfirm;
    @ViewInject(R.id.btnCancel)
    private Button btnCancel;
    @ViewInject(R.id.tvTotal)
    private TextView tvTotal;
    @ViewInject(R.id.tvSuccess)
    private TextView tvSuccess;
    @ViewInject(R.id.tvFail)
    private TextView tvFail;
    @ViewInject(R.id.tvCare)
    private TextView tvCare;
    @ViewInject(R.id.tvStatus)
    private TextView tvStatus;
    @ViewInject(R.id.relativeProgress)
    private RelativeLayout mReProgress;
    @ViewInject(R.id.pbProgress)
    private ProgressBar mProgressBar;
    /**
     * Set when an upload run starts and cleared by cancel or by upLoadOver; while it is set,
     * further confirm taps are ignored.
     */
    private boolean bUpLoad = false;
    /**
     * Counters for one run: nTotal is fixed at confirm time, and nSuccess plus nFail grows by one
     * per upload result until it reaches nTotal.
     */
    private long nTotal, nSuccess, nFail;
    /**
     * Reused buffer for the result labels; upLoadOver empties it before building each one.
     */
    private StringBuilder sbResult;
    private DiagnoseLogUpPresenter mDiagnoseLogUpPresenter;
    private OneKeyHandler mOneKeyHandler;
    private DiagnoseLogParams mDiagnoseLogParams;

    // 初始化
    private final int INIT = 0;
    // 验证通过，开始上传
    private final int START = 1;
    // 结束
    private final int FINISH = 2;
    // 当前界面状态
    private int mStatus = INIT;

    // 更新进度条与文字进度
    private final int UPDATE_VIEW_PROGRESS = 0;
    // 上传文件完成
    private final int UPDATE_VIEW_RESULT = 1;
    // 记录成功数量
    private final int UPDATE_SUCCESS_COUNT = 2;
    // 记录失败数量
    private final int UPDATE_FAILED_COUNT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run first, because the @ViewInject fields used below stay null until it
        // fills them.
        ViewUtils.inject(this);
        CommonUtils.setActivityWindowSize(LogUploadOneKeyDialog.this, LogUploadOneKeyDialog.this, 0.66, 0.33);
        setFinishOnTouchOutside(false);
        sbResult = new StringBuilder("");
        tvCare.setText(R.string.log_upload_one_key_tips);
        mOneKeyHandler = new OneKeyHandler(this);
        // mTitleBar and mLead come from ActivityBase and are hidden so that only this dialog's own
        // layout shows.
        mTitleBar.setVisibility(View.GONE);
        mLead.setVisibility(View.GONE);
        setListener();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counters are reset only while still in INIT, so returning to the screen mid-run or after
        // the finish keeps the counts.
        if (mStatus == INIT) {
            nTotal = 0;
            nSuccess = 0;
            nFail = 0;
        }
        hideBluetoothConnectStateView();
    }

    private void initData() {
        // The presenter and the params are created once. The presenter gets this activity as its
        // IFeedbackResult, so upload results arrive in the resultCallFunction methods below.
        if (mDiagnoseLogUpPresenter == null) {
            mDiagnoseLogUpPresenter = new DiagnoseLogUpPresenter(mSharedFileUtils, this);
            mDiagnoseLogUpPresenter.instanceOss(this);
        }
        if (mDiagnoseLogParams == null) {
            mDiagnoseLogParams = new DiagnoseLogParams("0180251", mSharedFileUtils, mDiagnoseLogUpPresenter);
        }
    }

    private void setListener() {
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                bUpLoad = false;
                finish();
                break;
            case R.id.btnConfirm:
                // A run is already in progress, so repeated taps do nothing.
                if (bUpLoad) {
                    return;
                }
                // mStatus only moves from INIT to START to FINISH in this class, so on the finish
                // screen confirm just closes the activity. If WifiNet() returns false, nothing
                // changes and the tips stay shown.
                if (mStatus == INIT) {
                    if (WifiNet()) {
                        bUpLoad = true;
                        mStatus = START;
                        viewShow(1);
                        // The total is read only once, here; the completion test in
                        // resultCallFunctionInfo compares against it.
                        nTotal = mDiagnoseLogUpPresenter.getDiagnoseDbCount();
                        checkLog();
                    }
                } else if (mStatus == FINISH) {
                    finish();
                }
                break;
        }
    }

    private void checkLog() {
        // The presenter is asked for the next log row and is given the failure count so far. Code
        // 0 starts the upload, 1 and 2 ask again at once, and 3 goes straight to the results; any
        // other value ends the loop without showing a result.
        int rowLogInfoFromDb = mDiagnoseLogUpPresenter.getRowLogInfoFromDb(nFail);
        switch (rowLogInfoFromDb) {
            case 0:
                startUpLogAuto();
                break;
            case 1:
            case 2:
                checkLog();
                break;
            case 3:
                mOneKeyHandler.sendEmptyMessage(UPDATE_VIEW_RESULT);
                break;
        }
    }

    private void startUpLogAuto() {
        // The WifiNet() check is repeated for every log; if it fails, the run ends and the totals
        // so far are shown.
        if (WifiNet()) {
            DiagnoseLogManager manager = C90Application.getInstance().getFeedbackService().getDiagnoseLogManager();
            if (manager != null) {
                manager.setUploadType(3);
            }
            mDiagnoseLogUpPresenter.upLoadByAuto();
        } else {
            mOneKeyHandler.sendEmptyMessage(UPDATE_VIEW_RESULT);
        }
    }

    @Override
    public void resultCallFunction(int code) {
        // Whenever the presenter reports this code, the problem-log parameters are gathered and
        // sent to the server.
        problemLogToServer();
    }

    @Override
    public void resultCallFunctionInfo(RESULT result, String message, int log_type) {
        // Only SUCCESS deletes the uploaded file. Any exception here is caught and ignored, so the
        // completion check below still runs.
        try {
            if (result == RESULT.SUCCESS) {
                addSuccess();
                //删除文件
                mDiagnoseLogUpPresenter.delFile();
            } else if (result == RESULT.FAIL) {
                addFailed();
            }
        } catch (Exception e) {
        }
        // Example with nTotal 5: after 3 successes and 1 failure, the progress shows 4/5 and
        // checkLog fetches the next log. The next result makes 5 >= 5, and the totals appear after
        // 200 ms.
        if ((nSuccess + nFail) >= nTotal) {
            mOneKeyHandler.sendEmptyMessageDelayed(UPDATE_VIEW_RESULT, 200);
        } else {
            mOneKeyHandler.sendEmptyMessage(UPDATE_VIEW_PROGRESS);
            checkLog();
        }
    }

    private void problemLogToServer() {
        HashMap<String, Object> paramAap = new HashMap<>();
        mDiagnoseLogParams.paramProblemLogToServer(paramAap);
        mDiagnoseLogUpPresenter.sendParamsToServer(paramAap);
    }

    /**
     * 结束上传
     */
    private void upLoadOver() {
        bUpLoad = false;
        mStatus = FINISH;
        viewShow(2);
        // Each label is built from an empty buffer, so the success line, for example, is the label
        // string followed by the count, such as 3.
        sbResult.setLength(0);
        sbResult.append(getString(R.string.log_upload_one_key_finish_total)).append(nTotal);
        tvTotal.setText(sbResult.toString());
        sbResult.setLength(0);
        sbResult.append(getString(R.string.log_upload_one_key_finish_success)).append(nSuccess);
        tvSuccess.setText(sbResult.toString());
        sbResult.setLength(0);
        sbResult.append(getString(R.string.log_upload_one_key_finish_fail)).append(nFail);
        tvFail.setText(sbResult.toString());
    }

    private void addSuccess() {
        nSuccess += 1;
    }

    private void addFailed() {
        nFail += 1;
    }

    /**
     * Index 0 shows the tips, 1 the progress block and 2 the finished totals; each case leaves
     * exactly one of the three visible.
     */
    private void viewShow(int index) {
        if (index == 0) {
            linCare.setVisibility(View.VISIBLE);
            linFinish.setVisibility(View.GONE);
            mReProgress.setVisibility(View.GONE);
        } else if (index == 1) {
            linCare.setVisibility(View.GONE);
            linFinish.setVisibility(View.GONE);
            mReProgress.setVisibility(View.VISIBLE);
        } else if (index == 2) {
            linCare.setVisibility(View.GONE);
            linFinish.setVisibility(View.VISIBLE);
            mReProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload_log_key_dialog;
    }

    private void setProgressBar() {
        // Example: 3 of 8 done gives 37.5, and the int cast truncates it to 37.
        double percent = (nFail + nSuccess) * 1.0 / nTotal * 100;
        mProgressBar.setProgress((int) percent);
    }

    @Override
    public int getUpType() {
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key's down event returns false here without reaching the base class's
        // onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setTextProgress() {
        // Shows the number done over the total, for example 4/5.
        tvStatus.setText((nFail + nSuccess) + "/" + nTotal);
    }

    /**
     * Maps the handler's message codes to the dialog's update methods; the dialog is taken from
     * getRef() once, in the constructor.
     */
    private class OneKeyHandler extends WeakRefHandler<LogUploadOneKeyDialog> {

        private LogUploadOneKeyDialog mDialog;

        public OneKeyHandler(LogUploadOneKeyDialog w) {
            super(w);
            mDialog = getRef();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_VIEW_PROGRESS:
                    mDialog.setTextProgress();
                    mDialog.setProgressBar();
                    break;
                case UPDATE_VIEW_RESULT:
                    mDialog.upLoadOver();
                    break;
                case UPDATE_SUCCESS_COUNT:
                    mDialog.addSuccess();
                    break;
                case UPDATE_FAILED_COUNT:
                    mDialog.addFailed();
                    break;
            }
        }
    }
}
