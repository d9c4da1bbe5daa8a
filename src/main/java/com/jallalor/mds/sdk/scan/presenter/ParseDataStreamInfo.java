/*
 * Collects one reading for each checked data-stream item of a function and hands the list to
 * IParseFunctionDataCallback. parseDataStream resets the list and cursor and starts a
 * DataStreamPresenter. The item tree then arrives in showDataStreamList, which checks every node,
 * flattens the checked ones into mDataTreeNode and creates a DataStreamReader to load them. Values
 * come in through updateView and are kept unless they read N/A, while showDataStreamData moves
 * READ_LAST_INDEX one step per response and hands each response to the reader on mThreadPool. When
 * the cursor reaches the node count, scanFinish exits the reader and the handler delivers the list
 * 500 ms later.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jallalor.mds.sdk.base.BasePresenter2;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.datasave.views.IDataSaveViewForDiagnosis;
import com.jallalor.mds.sdk.datastream2.DataStreamListView;
import com.jallalor.mds.sdk.datastream2.DataStreamPresenter;
import com.jallalor.mds.sdk.datastream2.DataStreamReader;
import com.jallalor.mds.sdk.datastream2.DataStreamView;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.GroupInfo;
import com.jallalor.mds.sdk.model.TreeNode;
import com.jallalor.mds.sdk.xml.model.FunctionList;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析数据流
 */

public class ParseDataStreamInfo extends BasePresenter2 implements DataStreamListView, DataStreamView {

    protected IParseFunctionDataCallback mCallback;
    protected List<DataStreamInfo> mDataStreamInfoList;
    protected ArrayList<TreeNode> mDataTreeNode;
    /**
     * Shared cursor into mDataTreeNode: getBottomIndex moves it in steps of up to SINGLE_COUNT and
     * showDataStreamData moves it by one; parseDataStream sets it back to 0.
     */
    protected int READ_LAST_INDEX = 0; //最后读取到的角标

    private static final int PARSE_DARA_STREAM_FINISH = 1;
    private static final int READ_RATE_FAULT = 10;
    private static final int SINGLE_COUNT = 5;
    private Handler mHandler = new ParseHandler(this);
    private Activity mActivity;
    private DataStreamReader mShowDataStreamPresenter;
    private UiShowData mUIShowData;

    public ParseDataStreamInfo(Activity activity, IParseFunctionDataCallback parseFunctionDataCallback) {
        this.mActivity = activity;
        this.mCallback = parseFunctionDataCallback;
    }


    /**
     * Delivers the collected list on the handler's thread when the finish message arrives; the
     * list is read at that moment, so values saved during the 500 ms delay are included.
     */
    private static class ParseHandler extends WeakRefHandler<ParseDataStreamInfo> {
        private ParseDataStreamInfo mParseDataStreamInfo;

        ParseHandler(ParseDataStreamInfo handler) {
            super(handler);
            mParseDataStreamInfo = getRef();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PARSE_DARA_STREAM_FINISH:
                    mParseDataStreamInfo.mCallback.parseDataStreamInfoSuccess(mParseDataStreamInfo.mDataStreamInfoList);
            }
        }
    }

    /**
     * 滚动的节点是否选中
     *
     * @param mTreeNode 选中的节点，滚动的节点
     * @return 返回滚动的节点
     */
    private ArrayList<TreeNode> getRollCheckedNode(TreeNode mTreeNode) {
        // For a group, returns the group followed by the result for each child, so each non-empty
        // subgroup appears before its items; for a leaf, returns the leaf only if its ChildInfo is
        // checked. Example: group G with leaf a checked and leaf b unchecked gives [G, a].
        boolean bHasCheckedNode;
        ArrayList<TreeNode> mCheckedNodeList = new ArrayList<>();
        if (mTreeNode.getHasChild()) {
            bHasCheckedNode = false;
            mCheckedNodeList.add(mTreeNode);
            ArrayList<TreeNode> mTreeNodeList = mTreeNode.getChildNodes();
            for (int i = 0; i < mTreeNodeList.size(); i++) {
                ArrayList<TreeNode> mTempList = getRollCheckedNode(mTreeNodeList.get(i));
                if (mTempList.size() == 0)
                    continue;
                mCheckedNodeList.addAll(mTempList);
            }
        } else {
            bHasCheckedNode = mTreeNode.getChildInfo() != null && mTreeNode.getChildInfo().isbChecked();
        }
        if (bHasCheckedNode)
            mCheckedNodeList.add(mTreeNode);
        // A group whose list holds only itself had nothing checked below it and is dropped, so an
        // empty group gives an empty list.
        if (mCheckedNodeList.size() == 1 && mTreeNode.getHasChild()) {
            mCheckedNodeList.remove(mCheckedNodeList.size() - 1);
        }
        return mCheckedNodeList;
    }

    /**
     * 全选
     *
     * @param mTreeNodeList 父节点
     */
    private void setAllChecked(ArrayList<TreeNode> mTreeNodeList) {
        for (int i = 0; i < mTreeNodeList.size(); i++) {
            setGroupChecked(mTreeNodeList.get(i));
        }
    }

    /**
     * 设置所有选中
     *
     * @param mTreeNode 节点
     */
    private void setGroupChecked(TreeNode mTreeNode) {
        setRollChecked(mTreeNode, true);
    }

    /**
     * 滚动选中
     *
     * @param mTreeNode  选中的节点
     * @param bIsChecked 是否选中
     */
    private void setRollChecked(TreeNode mTreeNode, boolean bIsChecked) {
        // Groups set their own flag and recurse; a leaf without ChildInfo is left as is.
        if (mTreeNode.getHasChild()) {
            mTreeNode.getGroupInfo().setbChecked(bIsChecked);
            ArrayList<TreeNode> mTreeNodeList = mTreeNode.getChildNodes();
            for (int i = 0; i < mTreeNodeList.size(); i++) {
                setRollChecked(mTreeNodeList.get(i), bIsChecked);
            }
        } else {
            if (mTreeNode.getChildInfo() != null) {
                mTreeNode.getChildInfo().setbChecked(bIsChecked);
            }
        }
    }

    @Override
    public int getBottomIndex() {
        // Advances the cursor by up to five and returns it, or returns -1 when the cursor already
        // lies past the last index, as with an empty list. Example with 12 nodes starting from 0:
        // 5, 10, 11, then 11 again, since a remaining count of 0 adds nothing.
        int remainingNodeSize = (mDataTreeNode.size() - 1) - READ_LAST_INDEX;
        if (remainingNodeSize > -1) {
            if (remainingNodeSize >= SINGLE_COUNT) {
                READ_LAST_INDEX = READ_LAST_INDEX + SINGLE_COUNT;
                return READ_LAST_INDEX;
            } else {
                READ_LAST_INDEX = READ_LAST_INDEX + remainingNodeSize;
                return READ_LAST_INDEX;
            }
        } else {
            return -1;
        }
    }

    @Override
    public int getTopIndex() {
        return READ_LAST_INDEX;
    }

    public void parseDataStream(UiShowData uiUIShowData) {
        // Uses a fresh list per run, so the list handed over by an earlier run is not added to.
        mDataStreamInfoList = new ArrayList<>();
        this.READ_LAST_INDEX = 0;
        this.mUIShowData = uiUIShowData;
        DataStreamPresenter dataStreamPresenter = new DataStreamPresenter(this);
        dataStreamPresenter.startLoading(this.mUIShowData);
    }

    protected void saveDataStream(DataStreamInfo mDataStreamInfo) {
        // Readings shown as N/A are not passed on; getStrValue must not return null.
        if (mDataStreamInfo.getStrValue().equals("N/A")) {
            return;
        }
        mDataStreamInfoList.add(mDataStreamInfo);
    }

    /**
     * The reader is null when no node was checked, hence the check; the finish message is posted
     * either way.
     */
    protected void scanFinish() {
        if (mShowDataStreamPresenter != null) {
            mShowDataStreamPresenter.exitDataStream();
        }
        mHandler.sendEmptyMessageDelayed(PARSE_DARA_STREAM_FINISH, 500);
    }

    @Override
    public void showDataStreamList(ArrayList<TreeNode> mDataStreamNodeBeanList, String strUUID, String strFunctionScript, String mReadRate) {

        // Checks every node first, so the flattening below keeps every leaf that has ChildInfo,
        // together with the groups above it.
        setAllChecked(mDataStreamNodeBeanList);

        ArrayList<TreeNode> mCheckedNodeBeanList = new ArrayList<>();
        for (int l = 0; l < mDataStreamNodeBeanList.size(); l++) {
            ArrayList<TreeNode> checkedNode = getRollCheckedNode(mDataStreamNodeBeanList.get(l));
            if (checkedNode.size() == 0) {
                continue;
            }
            mCheckedNodeBeanList.addAll(checkedNode);
        }
        mDataTreeNode = mCheckedNodeBeanList;
        if (mDataTreeNode.size() > 0) {
            StepSequence mStepSequence = FunctionList.GetFunctionUnitById(strUUID);
            // Falls back to 10 when the rate is empty, "0" or not positive; for example "25" gives
            // 25 and "-3" keeps 10.
            int readRate = 10;
            // 读取速率为空、为0或不大于0时使用默认值
            if (!TextUtils.isEmpty(mReadRate) && !mReadRate.equals("0")) {
                int readRateTemp = Integer.valueOf(mReadRate);
                if (readRateTemp > 0) {
                    readRate = readRateTemp;
                }
            }
            mShowDataStreamPresenter = new DataStreamReader(mActivity, this, strFunctionScript, mStepSequence, readRate, mAnalysePresenter);
            // A single top node without children finishes at once without loading, and scanFinish
            // exits the reader created just above.
            if (mDataStreamNodeBeanList.size() == 1 && (mDataStreamNodeBeanList.get(0).getChildNodes() == null || mDataStreamNodeBeanList.get(0).getChildNodes().size() == 0)) { //点击没有子节点的父节点
                scanFinish();
                return;
            }
            mShowDataStreamPresenter.loadDataStreams(mDataTreeNode, FunctionList.getMapDataStreamGroup(), false);
        } else {
            scanFinish();
        }
    }

    @Override
    public void showDataStreamList(List<GroupInfo> group) {

    }

    @Override
    public void updateView(DataStreamInfo data) {
        saveDataStream(data);
    }

    @Override
    public IDataSaveViewForDiagnosis getDataSaveViewForDiagnosis() {
        return null;
    }

    public void showDataStreamData(final UiShowData uiShowData) {
        this.mUIShowData = uiShowData;
        // Each response advances the cursor by one; when it equals the node count the run
        // finishes, and responses arriving after the cursor has passed the count are ignored.
        if (READ_LAST_INDEX == mDataTreeNode.size()) {
            scanFinish();
            return;
        }
        if (READ_LAST_INDEX > mDataTreeNode.size()) {
            return;
        }
        READ_LAST_INDEX++;
        // The reader handles the response on the inherited thread pool, off the caller's thread;
        // uiShowData is final so the task can capture it.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                mShowDataStreamPresenter.handleDataStreamResponse(uiShowData);
            }
        });
    }
}
