/*
 * Shows one level of a vehicle function menu and routes taps on its entries. FunctionMenuPresenter
 * loads the tree from the intent's paths and reports back through showLoading, showFunctionList
 * and updateFunctionList. The list is filled in place, so the adapter keeps its reference. A tap
 * either drills in through the presenter, opens BrushECUActivity, or first checks for a TPMS
 * device, whose onResult later replays the tap using selectedIndex. Back exits through the
 * presenter; in scan mode it first reads DTCs through ExitAndReadDtcPresenter and then finishes
 * from ReadDtcFinish, ReadDtcFailed or notiyQuitResult.
 */
package com.jallalor.mds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.mds.activity.diagnosis.MDSListDlgNew;
import com.jallalor.mds.adapter.OutlineAdapter;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.b.vciload.AnalysePresenter;
import com.jallalor.mds.sdk.function.menu.FunctionMenuPresenter;
import com.jallalor.mds.sdk.function.menu.FunctionMenuView;
import com.jallalor.mds.sdk.function.menu.FunctionTreeNode;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.ListResult;
import com.jallalor.mds.sdk.protocol.ProtocolLibLoader;
import com.jallalor.mds.sdk.scan.presenter.ExitAndReadDtcPresenter;
import com.jallalor.mds.sdk.scan.presenter.IExitAndReadDtcCallback;
import com.jallalor.mds.sdk.tpms.TPMSDevice;
import com.jallalor.mds.sdk.tpms.TpmsResultListener;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.BrushAndWriteEcuInfo;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.EllipSizeTextView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChooseFunctionActivity extends AnalyseActivity implements FunctionMenuView, AdapterView.OnItemClickListener, IExitAndReadDtcCallback, TpmsResultListener {

    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.tvCbPath)
    private EllipSizeTextView tvCbPath;
    @ViewInject(R.id.vehicle_info)
    private TextView vehicleInfo;
    @ViewInject(R.id.linear_vin)
    private LinearLayout linearVin;

    /**
     * Wraps functionList, which is only cleared and refilled and never reassigned, so this adapter
     * always sees the current entries.
     */
    private OutlineAdapter functionAdapter = null;
    private IntentTitleLeader titleLeader;
    private List<FunctionTreeNode> functionList = new ArrayList<>();
    private FunctionMenuPresenter functionPresenter;
    /**
     * Position of the last accepted tap. onResult and showMeasuredupdate read it later to know
     * which node to act on.
     */
    private int selectedIndex = 0;
    private String programPath;
    private boolean manualMode = false;
    /**
     * Stays null until ReadDtcFinish fills it with the DTC list; notiyQuitResult returns it as the
     * result data.
     */
    private Intent resultIntent;
    private boolean isScan = false;
    private boolean isEncryption = false;
    private ExitAndReadDtcPresenter dtcPresenter;
    private List<BrushAndWriteEcuInfo> brushWriteEcuList;
    private String tpmsBinPath;


    /**
     * Joins the directory and the file name. For example, directory "/p" and name "t.bin" give
     * "/p/t.bin". The caller passes the node's bin path as the name and the program path as the
     * directory. The outcome arrives later through onResult.
     */
    private void startTpmsDetect(String tpmsBinName, String tpmsBinPath) {
        this.tpmsBinPath = tpmsBinPath + File.separator + tpmsBinName;
        TPMSDevice.getInstance().detectDeviceOnlineState(this, this, this.tpmsBinPath);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_function;
    }

    private void initView() {
        DataCache.clearByteCache();
        // isEncryption below defaults to true when the extra is absent, while the other flags
        // default to false.
        manualMode = getIntent().getBooleanExtra("Manual", false);
        String systemPath = getIntent().getStringExtra("SystemPath");
        String quitFunction = getIntent().getStringExtra("QuitFuntion");
        String activeName = getIntent().getStringExtra("activeName");
        isScan = getIntent().getBooleanExtra("isScan", false);
        // Unchecked cast; this is null when the extra is missing, and the brush branch in
        // onItemClick checks for that.
        brushWriteEcuList = (List<BrushAndWriteEcuInfo>) getIntent().getSerializableExtra("brushWriteECUList");
        programPath = getIntent().getStringExtra("ProgramPath");
        isEncryption = getIntent().getBooleanExtra("isEncryption", true);
        // 获取titleLeader
        titleLeader = (IntentTitleLeader) getIntent().getSerializableExtra("titleleader");

        //标题栏
        mTitleBar.setLeftIcon(R.drawable.back);
        mTitleBar.setRightText(getString(R.string.problem_feedback));
        // The active name is added under key size(). For example, a map holding keys 0 to 2 gets
        // it as key 3, extending the title path. titleLeader must be non-null here.
        if (!TextUtils.isEmpty(activeName)) {
            mTitleBar.setTitleText(activeName);
            titleLeader.getMapLeader().put(titleLeader.getMapLeader().size(), activeName);
        }
        // A failure while rendering the title path is only printed, so the menu still loads.
        try {
            CommonUtils.bindBrandVersionText(titleLeader.getMapLeader(), this, tvCbPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        functionAdapter = new OutlineAdapter(this, functionList);
        listView.setAdapter(functionAdapter);
        listView.setOnItemClickListener(this);

        dtcPresenter = new ExitAndReadDtcPresenter(this, "IMS_HJG_C60", this, mSharedFileUtils, false);

        // startLoading runs after the adapter is attached because the presenter's callbacks notify
        // that adapter.
        functionPresenter = new FunctionMenuPresenter(programPath, isEncryption, systemPath, quitFunction, manualMode, this);
        functionPresenter.startLoading();
    }

    @Override
    public void showFunctionList(List<FunctionTreeNode> functionList, String binVin) {
        LoadingDialog.dismiss();
        if (TextUtils.isEmpty(binVin)) {
            linearVin.setVisibility(View.GONE);
        } else {
            linearVin.setVisibility(View.VISIBLE);
            vehicleInfo.setText(binVin);
        }
        this.functionList.clear();
        this.functionList.addAll(functionList);
        functionAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        LoadingDialog.showWithResId(this, R.string.wait_hint, false, false, null);
    }

    @Override
    public void updateFunctionList(List<FunctionTreeNode> childs) {
        functionList.clear();
        functionList.addAll(childs);
        functionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Only a result of 1 lets the tap through; any other result drops it.
        int result = ClickFilter.checkClick(parent, 1000L);
        if (result != 1) return;

        selectedIndex = pos;
        titleLeader.setTitleString(functionList.get(pos).getStrCaption());
        mAnalysePresenter.setDataListener(null);

        FunctionTreeNode treeNode = functionList.get(pos);
        // A node with children goes to the presenter. A leaf with ID_MENU_ECU_BRUSH opens the
        // brush screen. A leaf with a TPMS bin path waits for device detection. Any other leaf, or
        // a null node, goes to the presenter.
        if (treeNode != null) {
            if (treeNode.isMhasChild()) {
                functionPresenter.onItemClick(pos, vehicleInfo.getText().toString(), titleLeader, mAnalysePresenter);
            } else {
                if ("ID_MENU_ECU_BRUSH".equals(treeNode.getStrID())) {
                    // A missing or empty ECU list shows a toast instead of opening the brush
                    // screen.
                    if (brushWriteEcuList != null && brushWriteEcuList.size() > 0) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("titleLeader", titleLeader);
                        bundle.putSerializable("brushWriteECUList", (Serializable) brushWriteEcuList);
                        bundle.putSerializable("myTreeElement", treeNode);
                        intent.putExtras(bundle);
                        startActivity(intent, BrushECUActivity.class);
                    } else {
                        ToastUtil.showToastWithDuration(context, getResources().getString(R.string.ecu_brush_write_related_parameters), Toast.LENGTH_SHORT);
                    }
                } else {
                    if (TextUtils.isEmpty(treeNode.getTpmsBinPath())) {
                        functionPresenter.onItemClick(pos, vehicleInfo.getText().toString(), titleLeader, mAnalysePresenter);
                    } else {
                        // The presenter call is deferred; onResult repeats it with selectedIndex
                        // if detection reports 0.
                        startTpmsDetect(treeNode.getTpmsBinPath(), mAnalysePresenter.getProgramPath());
                    }
                }
            }
        } else {
            functionPresenter.onItemClick(pos, vehicleInfo.getText().toString(), titleLeader, mAnalysePresenter);
        }
    }

    @Override //胎压Bin检测成功与失败回调
    public void onResult(int i) {
        Log.i("DataTransfer", "ChooseFunction tpmsResult()==>> tpmsBinPath:" + tpmsBinPath);
        if (i == 0) {
            Log.i("DataTransfer", "FunctionList tpmsResult()==>> AAA:");
            functionPresenter.onItemClick(selectedIndex, vehicleInfo.getText().toString(), titleLeader, mAnalysePresenter);
        }
    }

    @Override
    public void getUiShowDataText(UiShowData data) {
        ListResult listResultData = MDSListDlgNew.activeInstance.buildUiData(data);
        if (listResultData != null) {
            mAnalysePresenter.sendListResult(listResultData);
        }
    }

    @Override
    public void onBackPressed() {
        LoadingDialog.show(this, this.getResources().getString(R.string.quit_function), false, false, null);
        if (isScan) {
            dtcPresenter.readDtc();
        } else {
            if (functionPresenter.openFunctionUnit(this, mAnalysePresenter)) {
                LoadingDialog.dismiss();
                finish();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are injected before initView because initView uses the injected fields.
        ViewUtils.inject(this);//注入view
        initView();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true stops the default back handling from also finishing the activity after
        // onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
            onBackPressed();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override //退出功能回调
    public void notiyQuitResult(int condition) {
        if (isScan) {
            //退出功能处理
            mAnalysePresenter.setRunning(false);
            LoadingDialog.dismiss();
            if (condition == 16) {
                mAnalysePresenter.reset();
                goBackActivity(new ChooseFunctionActivity());
            } else {
                setResult(400, resultIntent);
                finish();
            }
            ProtocolLibLoader.getInstance().deleteLibrary();
        } else {
            super.notiyQuitResult(condition);
        }
    }

    @Override
    public void showMeasuredupdate(UiShowData data) {
        super.showMeasuredupdate(data);
        if (data == null)
            return;
        // After the base handling, non-null data refreshes the title path and inserts child nodes
        // under the entry at selectedIndex.
        CommonUtils.bindBrandVersionText(data.getTitleLeader().getMapLeader(), context, tvCbPath);
        functionPresenter.insertChildNodes(data, selectedIndex);
    }

    @Override
    public void ReadDtcFinish(ArrayList<? extends Parcelable> result) {
        resultIntent = new Intent();
        resultIntent.putParcelableArrayListExtra("read_dtc_info", result);
        mAnalysePresenter = AnalysePresenter.getInstance();
        mAnalysePresenter.attachView(this);
        if (functionPresenter.openFunctionUnit(this, mAnalysePresenter)) {
            LoadingDialog.dismiss();
            finish();
        }
    }

    @Override
    public void ReadDtcFailed() {
        mAnalysePresenter = AnalysePresenter.getInstance();
        mAnalysePresenter.attachView(this);
        if (functionPresenter.openFunctionUnit(this, mAnalysePresenter)) {
            LoadingDialog.dismiss();
            finish();
        }
    }

}
