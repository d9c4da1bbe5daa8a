/*
 * Lets the user pick data stream items from a tree and then opens ShowDataStreamDataDlg to read
 * them. onCreate injects views, reads the UiShowData extra in initView, resets the select-all
 * control and asks DataStreamPresenter to load. The presenter calls back showDataStreamList, which
 * either shows a not-supported dialog or fills a new tree adapter. The allSelected flag is shared
 * by the select-all controls, the adapter's SelectAllListener callback and leaf clicks, and
 * updateSelectAllState keeps the checkbox drawable and label in step with it. The checked leaves
 * reach the next screen through the static DataStreamPresenter.allTreeNodes rather than through
 * the intent.
 */
package com.jallalor.mds.activity.diagnosis;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.mds.adapter.DataStreamTreeAdapter;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.dialog2.InformationDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.datastream2.DataStreamListView;
import com.jallalor.mds.sdk.datastream2.DataStreamPresenter;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.model.TreeNode;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.EllipSizeTextView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class DataStreamSelectDlg extends AnalyseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        DataStreamListView, DataStreamTreeAdapter.SelectAllListener
{

    /**
     * Backing list handed to the adapter; it is cleared and refilled on each successful load, so
     * the adapter always works on this same list instance.
     */
    private ArrayList<TreeNode> nodes = new ArrayList<TreeNode>();
    @ViewInject(R.id.btn_read_stream)
    private Button readStreamButton;
    /**
     * Looked up in initView rather than injected, so it must be set before showDataStreamList
     * runs.
     */
    private ListView treeListView = null;
    @ViewInject(R.id.select_all)
    private LinearLayout selectAllLayout;

    @ViewInject(R.id.select_all_Box)
    private CheckBox selectAllBox;

    @ViewInject(R.id.groupText)
    private TextView groupText;
    @ViewInject(R.id.tvCbPath)
    private EllipSizeTextView pathText;

    /**
     * Tracks whether the select-all control shows "all checked"; flipped by the select-all
     * controls and set from the adapter's callback and from leaf clicks.
     */
    private boolean allSelected = false;
    private String functionId;
    private String useLabel;
    /**
     * Read rate from the presenter; null, empty or "0" is replaced by "10" when the next screen is
     * started.
     */
    private String readRate;
    private IntentTitleLeader titleLeader;
    private String vehicleInfo;
    private DataStreamPresenter presenter;
    private UiShowData showData;
    private DataStreamTreeAdapter treeAdapter ;

    private void dismissAnalyseDialog()
    {
        LoadingDialog.dismiss();
        // Checks for null and for showing first, so this can be called when no analyse dialog
        // exists or when it is already closed.
        if (mAnalyseDialog != null && mAnalyseDialog.isShowing())
        {
            mAnalyseDialog.dismiss();
        }
    }

    /**
     * 提示暂不支持此功能，确认后返回
     */
    private void showUnsupportedDialog()
    {
        dismissAnalyseDialog();
        InformationDialog.InformationDialogBuilder builder = new InformationDialog.InformationDialogBuilder(
                getActivity());
        builder.setTitle("提示");
        builder.setMessage("暂不支持此功能");
        builder.setOkButton(getString(R.string.bn_yes),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dismissAnalyseDialog();
                        onBackPressed();
                    }
                });
        mAnalyseDialog = builder.build();
        mAnalyseDialog.setOwnerActivity(getActivity());
        // Not cancelable, so the OK button is the only way out, and it also leaves this screen.
        mAnalyseDialog.setCancelable(false);
        mAnalyseDialog.show();
    }

    @Override
    public void showDataStreamList(ArrayList<TreeNode> list, String funcId,
            String label, String rate)
    {
        // A null or empty list takes the unsupported path, which closes the loading dialog itself;
        // otherwise the nodes and load parameters are stored and a fresh adapter is built.
        if (list == null || list.size() == 0)
        {
            showUnsupportedDialog();
        }
        else
        {
            nodes.clear();
            nodes.addAll(list);
            this.functionId = funcId;
            this.useLabel = label;
            this.readRate = rate;
            // This activity is passed as the adapter's SelectAllListener, so onAllCheckedChanged
            // receives its select-all notifications.
            treeAdapter = new DataStreamTreeAdapter(this, nodes,this);
            treeListView.setAdapter(treeAdapter);
            treeListView.setOnItemClickListener(this);
            LoadingDialog.dismiss();
        }
    }

    private void loadDataStreams()
    {
        // Not cancelable; it is closed in showDataStreamList or through dismissAnalyseDialog.
        // showData must already have been read by initView.
        LoadingDialog.show(this, R.string.wait_hint, false, false, null);
        presenter = new DataStreamPresenter(this);
        presenter.startLoading(showData);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.ds_choose;
    }

    @SuppressWarnings ("deprecation")
    private void initView()
    {
        readStreamButton.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
        selectAllBox.setOnClickListener(this);
        treeListView = (ListView) super.findViewById(R.id.treeListView);
        // Any exception while reading the extra or setting the title is caught and ignored, so
        // showData, titleLeader and vehicleInfo can stay null.
        try
        {
            showData = (UiShowData) this.getIntent().getSerializableExtra(
                    "UIShowData");
            titleLeader = showData.getTitleLeader();
            mTitleBar.setTitleText(titleLeader.getTitleString());
            mTitleBar.setLeftIcon(R.drawable.back);
            CommonUtils
                    .bindBrandVersionText(titleLeader.getMapLeader(), context, pathText);
            vehicleInfo = showData.getVehicle_info();
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onAllCheckedChanged(boolean isAllSelected)
    {
        updateSelectAllState(isAllSelected);
    }
    /**
     * Changes only the flag, drawable and label, not the adapter's check state, so callers that
     * change the selection must also update the adapter.
     */
    protected void updateSelectAllState(boolean isAllSelected){
        if (isAllSelected)
        {
            allSelected=true;
            selectAllBox
            .setBackground(getResources()
                    .getDrawable(R.drawable.data_choose));
            groupText.setText(this.getString(R.string.str_bottom_cancel));
        }
        else
        {
            allSelected=false;
            selectAllBox
            .setBackground(getResources()
                    .getDrawable(R.drawable.data_notchoose));
            groupText.setText(this.getString(R.string.str_bottom_all_selection));
        }
    }
    @SuppressWarnings ("null")
    @Override
    public void onClick(View v)
    {
        // The click is handled only when ClickFilter.check returns 1.
        if (ClickFilter.check(v, 1000) != 1)
        {
            return;
        }
        switch (v.getId())
        {
        case R.id.select_all:
        case R.id.select_all_Box:
                // Flips the flag and pushes it to both the visuals and the adapter; for example
                // false becomes true, the box gets data_choose, the label becomes the cancel text
                // and setAllChecked(true) checks every item.
                if (allSelected)
                {
                    allSelected = false;
                }
                else
                {
                    allSelected = true;
                }
                updateSelectAllState(allSelected);
                treeAdapter.setAllChecked(allSelected);
                treeAdapter.notifyDataSetChanged();
            break;
        case R.id.btn_read_stream:
                // Gathers the checked children of each root node in root order; roots with no
                // checked children add nothing.
                ArrayList<TreeNode> treeNodes = new ArrayList<TreeNode>();
                for(int i = 0;i<treeAdapter.getRootNodes().size();i++){
                    TreeNode node =treeAdapter.getRootNodes().get(i);
                    ArrayList<TreeNode> children = treeAdapter.getCheckedChildren(node);
                    if(children.size()!=0){
                        treeNodes.addAll(children);
                    }
                }
    
                if (treeNodes.size() > 0)
                {
                    // This activity's own intent is reused, so extras it already carries, such as
                    // UIShowData, travel along to the next screen.
                    DataStreamPresenter.allTreeNodes = treeNodes;
                    Intent intent = this.getIntent();
                    intent.putExtra("UseLabel", useLabel);
                    intent.putExtra("FunctionID", functionId);
                    intent.putExtra("titleleader", titleLeader);
                    if (vehicleInfo != null)
                    {
                        intent.putExtra("vehicle_info", vehicleInfo);
                    }
                    // For example readRate null, "" or "0" sends "10", while "5" sends "5".
                    if(TextUtils.isEmpty(readRate)||readRate.equals("0"))
                    {
                        intent.putExtra("ReadRate", "10");
                    }else
                    {
                        intent.putExtra("ReadRate", readRate);
                    }
                    intent.setClass(this, ShowDataStreamDataDlg.class);
                    startActivity(intent);
                    this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                }
                else
                {
                    // Nothing checked: a toast is shown and the screen stays open.
                    ToastUtil.showToastWithDuration(this,getResources().getString(
                                    R.string.str_toast_choose_datastream),Toast.LENGTH_SHORT);
                }
            break;
        case R.id.linearBack:
            onBackPressed();
            break;

        default:
            break;
        }
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Order matters: views are injected before initView wires their listeners, and initView
        // sets showData before loadDataStreams passes it to the presenter.
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
        updateSelectAllState(false);
        loadDataStreams();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        if (ClickFilter.check(parent, 500) != 1)
        {
            return;
        }
        // Only leaf nodes toggle; clicks on nodes that have children do nothing here.
        TreeNode node = (TreeNode) treeAdapter.getItem(position);
        if (!node.getHasChild())
        {
            boolean isChecked = node.getChildInfo().isbChecked();
            if (isChecked)
            {
                treeAdapter.setChecked(position, false);
            }
            else
            {
                treeAdapter.setChecked(position, true);
            }
            // Unchecking a leaf (isChecked true) always clears the select-all state; checking one
            // keeps the current allSelected value.
            updateSelectAllState(allSelected && !isChecked);
            treeAdapter.notifyDataSetChanged();
        }
    }
}
