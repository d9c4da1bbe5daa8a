/*
 * Shows live diagnostic data-stream values in an expandable list and can record per-item minimum
 * and maximum values into a per-vehicle database. onCreate builds the views, reads the intent
 * extras and opens the database, in that order. The first onResume creates the DataStreamReader
 * presenter, and later resumes only restart reading. The presenter calls back through
 * DataStreamView: showDataStreamList fills the groups, showDataStreamData hands each response back
 * to it, and updateView refreshes one item. Exiting is two-phase. stopDataStream sets exiting, and
 * the activity finishes either at once or on the next data callback.
 */
package com.jallalor.mds.activity.diagnosis;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jallalor.mds.adapter.DataStreamExpandableAdapter;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.datasave.views.IDataSaveViewForDiagnosis;
import com.jallalor.mds.sdk.datastream.DataStreamDbManager;
import com.jallalor.mds.sdk.datastream2.DataStreamPresenter;
import com.jallalor.mds.sdk.datastream2.DataStreamReader;
import com.jallalor.mds.sdk.datastream2.DataStreamView;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.GroupInfo;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.model.TreeNode;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.EllipSizeTextView;
import com.jallalor.mds.view.TitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShowDataStreamDataDlg extends AnalyseActivity implements View.OnClickListener,DataStreamView {
    private final String TAG = getClass().getSimpleName();
    /**
     * Filled by ViewUtils.inject in onCreate; used only to show the brand and version path.
     */
    @ViewInject(R.id.tvCbPath)
    private EllipSizeTextView cbPathText;
    private ExpandableListView expandableListView;
    private DataStreamExpandableAdapter adapter;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, never replaced,
     * so the adapter keeps the same reference.
     */
    private List<GroupInfo> groupInfos;
    private String useLabel;
    /**
     * Refresh rate passed to the presenter; readRateExtras forces it to be at least 1, with 10 as
     * the fallback.
     */
    private int readRate;
    private StepSequence functionUnit;

    private ArrayList<TreeNode> treeNodes;
    private DataStreamReader presenter;
    private IntentTitleLeader titleLeader;

    private View recordView;
    private Button recordButton;
    private ValueAnimator learningAnimator;
    private TextView dotView;

    private DataStreamDbManager dataSaver;

    /**
     * Only turned on from the learning dialog's confirm button, after learningAnimator has been
     * created, so the stop branch in onClick can pause the animator.
     */
    private boolean recording = false;
    /**
     * Frames for the "learning" label; the animator's value modulo 3 selects one.
     */
    private String[] dotFrames = {" .     ", " . .   ", " . . . "};
    /**
     * True between stopDataStream and the actual exit, and reset on each resume; while it is set,
     * the next data callback finishes the activity instead of processing data.
     */
    private boolean exiting = false;
    private QuestionDialog recordTipDialog = null;
    private QuestionDialog learningDialog = null;

    @Override
    public int getLayoutId() {
        return R.layout.data_stream;
    }

    /**
     * Final exit step: dismisses the loading spinner shown by stopDataStream, tells the presenter
     * to leave the data-stream function, then closes the activity.
     */
    private void exitDataStream() {
        LoadingDialog.dismissLoading();
        exiting = false;
        presenter.exitDataStream();
        finish();
    }

    /**
     * Builds the database name from the title map: the text before "==" in entry 1, an underscore,
     * then the last entry. For example "Brand==Series" and "Model 1" give "Brand_Model 1.db",
     * which becomes "Brand_Model_1.db" after the character replacement.
     */
    private void initDbName() {
        String dbName = null;
        try {
            int size = titleLeader.getMapLeader().size();
            String leaderBrandSeries = titleLeader.getMapLeader().get(1);
            String leaderCarModel = titleLeader.getMapLeader().get(size - 1);
            // If either entry is null or entry 1 has no "==", indexOf returns -1 and substring
            // throws, so the catch falls back to "unknown.db".
            dbName = leaderBrandSeries.substring(0, leaderBrandSeries.indexOf("==")) + "_" +
                    leaderCarModel + ".db";
            // replace characters that are not allowed in file names
            Pattern p = Pattern.compile("[\\s\\\\/:\\*\\?\\\"<>\\|]");
            Matcher m = p.matcher(dbName);
            dbName = m.replaceAll("_");
        } catch (Exception e) {
            dbName = "unknown.db";
            e.fillInStackTrace();
        } finally {
            // Runs in finally, so a database is opened whatever happened above; this requires
            // titleLeader to be set already, which initView does first.
            dataSaver = DataStreamDbManager.getInstance();
            dataSaver.openDatabase(dbName);
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        useLabel = intent.getStringExtra("UseLabel");
        String rateString = intent.getStringExtra("ReadRate");
        // Empty, missing or "0" rates, and any value of zero or below, all become 10. "25" stays
        // 25.
        if (!TextUtils.isEmpty(rateString) && !rateString.equals("0")) {
            readRate = Integer.valueOf(rateString);
            if (readRate <= 0) {
                readRate = 10;
            }
        } else {
            readRate = 10;
        }
        String functionId = intent.getStringExtra("FunctionID");
        functionUnit = FunctionList.GetFunctionUnitById(functionId);

        // Copies the nodes the presenter left in its static field, then clears that field, so this
        // activity alone holds them and a second read finds null.
        treeNodes = new ArrayList<>();
        treeNodes.addAll(DataStreamPresenter.allTreeNodes);
        DataStreamPresenter.allTreeNodes = null;
    }

    /**
     * Phase one of exiting: stops recording and the scheduler. If reading is still enabled, it
     * exits now; otherwise the pending data callback sees exiting and exits.
     */
    private void stopDataStream() {
        exiting = true;
        LoadingDialog.showLoading(getActivity(), "正在退出读数据流功能...", false, false, null);
        setRecording(false);
        presenter.stopScheduler();
        if (presenter.isReadEnabled()) {
            exitDataStream();
        }
    }

    /**
     * Updates the stored min/max values only while learning; DataStreamInfo updates arriving
     * outside learning mode are shown but not saved.
     */
    private void recordData(DataStreamInfo dataStreamInfo) {
        if (recording) {
            dataSaver.updateMinMaxValues(dataStreamInfo, treeNodes);
        }
    }


    private void initView() {
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListViewShow);
        recordView = findViewById(R.id.cv_record);
        recordView.setVisibility(View.GONE);
        recordButton = (Button) findViewById(R.id.bt_record);
        dotView = (TextView) findViewById(R.id.dot_view);
        recordView.setOnClickListener(this);
        recordButton.setOnClickListener(this);

        // The title and brand path come from the serialized "titleleader" extra, which initDbName
        // also reads, so this must run before it.
        titleLeader = (IntentTitleLeader) getIntent().getSerializableExtra("titleleader");
        mTitleBar.setTitleText(titleLeader.getTitleString());
        mTitleBar.setLeftIcon(R.drawable.back);
        mTitleBar.setRightText(getString(R.string.problem_feedback));

        CommonUtils.bindBrandVersionText(titleLeader.getMapLeader(),this,cbPathText);

        groupInfos = new ArrayList<>();
        adapter = new DataStreamExpandableAdapter(this, groupInfos);
        expandableListView.setAdapter(adapter);
        adapter.setExpandableListView(expandableListView);

        // The title bar's back icon takes the same two-phase exit path as the hardware back key.
        mTitleBar.setOnTitleBarViewClickListener(new TitleBar.OnTitleBarViewClickListener() {
            @Override
            public void onTitleBarLeftViewClickListener() {
                stopDataStream();
            }
            @Override
            public void onTitleBarTitleTextClickListener() {

            }

            @Override
            public void onTitleBarRightViewClickListener() {
                startProblemFeedBack();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
        readIntentExtras();
        initDbName();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.stopScheduler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        exiting = false;
        if (presenter == null) {
            presenter = new DataStreamReader(this, this, useLabel, functionUnit, readRate, mAnalysePresenter);
            presenter.loadDataStreams(treeNodes, FunctionList.getMapDataStreamGroup(), true);
        } else {
            presenter.readDataStream2();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            stopDataStream();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearBack:
                onBackPressed();
                stopDataStream();
                break;
            case R.id.bt_record:
            case R.id.cv_record:
                // Tapping while learning stops it: restores the label and icon, pauses the dots,
                // stops recording, copies the saved min/max values into the groups and redraws.
                // Tapping while not learning starts the two-dialog confirmation.
                if (isRecording()) {
                    dotView.setText(getActivity().getResources().getString(R.string.data_stream_record));
                    learningAnimator.pause();
                    recordButton.setBackground(getActivity().getResources().getDrawable(R.drawable.data_stream_record));
                    setRecording(false);
                    dataSaver.fillMinMaxValues(groupInfos);
                    adapter.notifyDataSetChanged();
                } else {
                    showRecordDialog(getString(R.string.data_stream_record_tip1), getString(R.string.confirm), getString(R.string.cancel));
                }
                break;
        }
    }

    @Override
    public void showDataStreamData(UiShowData showData) {
        // After stopDataStream, the first response that arrives completes the exit instead of
        // being shown.
        if (exiting) {
            exitDataStream();
        } else {
            presenter.handleDataStreamResponse(showData);
        }
    }

    @Override
    public void showDataStreamList(List<GroupInfo> groups) {
        // The list is refilled in place and the saved min/max values are merged in before
        // expanding, so earlier recordings show immediately.
        groupInfos.clear();
        groupInfos.addAll(groups);
        dataSaver.fillMinMaxValues(groupInfos);
        adapter.expandAll();
    }

    @Override
    public void updateView(DataStreamInfo dataStreamItem) {
        // Updates the child at group position 0 using the item's show number, then records it if
        // learning is active.
        adapter.updateChildText(0, dataStreamItem.getIntShowNum(), dataStreamItem.getStrValue(), dataStreamItem.getStrUnit());
        adapter.notifyDataSetChanged();
        recordData(dataStreamItem);
    }

    @Override
    public IDataSaveViewForDiagnosis getDataSaveViewForDiagnosis() {
        return null;
    }

    /**
     * Together with getTopIndex, reports the visible list range to the presenter.
     */
    @Override
    public int getBottomIndex() {
        return expandableListView.getLastVisiblePosition();
    }

    @Override
    public int getTopIndex() {
        return expandableListView.getFirstVisiblePosition();
    }

    public void showRecordDialog(String msg, String positiveString, String negativeString) {
        // Guard against stacking duplicate dialogs on repeated taps.
        if (recordTipDialog != null && recordTipDialog.isShowing()) {
            return;
        }
        QuestionDialog.Builder alertDialog = new QuestionDialog.Builder(context);
        alertDialog.setTitle(getResources().getString(R.string.str_alert_info_caption));
        alertDialog.setAlignment("left");

        alertDialog.setMessage(msg);

        // Confirming the first tip only opens the second dialog; recording starts only after that
        // one is also confirmed.
        alertDialog.setYesButton(positiveString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showLearningDialog(getString(R.string.data_stream_record_tip2), getString(R.string.confirm), null);
                dialog.dismiss();
            }
        });

        alertDialog.setNoButton(negativeString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Neither back nor an outside touch can cancel it, so it closes only through its buttons.
        recordTipDialog = alertDialog.create();
        recordTipDialog.setOwnerActivity(getActivity());
        recordTipDialog.setCancelable(false);
        recordTipDialog.setCanceledOnTouchOutside(false);
        recordTipDialog.show();
    }

    public void showLearningDialog(String msg, String positiveString, String negativeString) {
        if (learningDialog != null && learningDialog.isShowing()) {
            return;
        }
        QuestionDialog.Builder alertDialog = new QuestionDialog.Builder(context);
        alertDialog.setTitle(getResources().getString(R.string.str_alert_info_caption));
        alertDialog.setAlignment("left");

        alertDialog.setMessage(msg);

        alertDialog.setYesButton(positiveString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                recordButton.setBackground(getActivity().getResources().getDrawable(R.drawable.data_stream_recording));
                // The animator is created once and reused. It counts 0 to 3 every second and
                // repeats forever; for example, value 3 gives 3 % 3 = 0, the one-dot frame.
                if (learningAnimator == null) {
                    learningAnimator = ValueAnimator.ofInt(0, 3).setDuration(1000);
                    learningAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    learningAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();
                            dotView.setText(getString(R.string.data_stream_learning) + dotFrames[value % dotFrames.length]);
                        }
                    });
                }
                // Recording is switched on after the animation starts, so every later updateView
                // saves min/max values.
                learningAnimator.start();
                setRecording(true);
                dialog.dismiss();
            }
        });

        alertDialog.setNoButton(negativeString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        learningDialog = alertDialog.create();
        learningDialog.setOwnerActivity(getActivity());
        learningDialog.setCancelable(false);
        learningDialog.setCanceledOnTouchOutside(false);
        learningDialog.show();
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }
}
