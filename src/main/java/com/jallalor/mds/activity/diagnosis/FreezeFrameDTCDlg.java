/*
 * Lists freeze-frame trouble codes so the user can save them to a file, view repair advice, or
 * start a freeze-frame data stream for one chosen code. initView reads UiShowData, sets up the
 * title bar and list, and asks ShowDtcPresenter to parse; the presenter reports through
 * showLoading and showLoadFinish, which stores the unit id and command path and builds the
 * adapter. The data stream button depends on both selectedPosition, set by list clicks, and the
 * functionId and commandPath stored when loading finishes.
 */
package com.jallalor.mds.activity.diagnosis;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.jallalor.mds.adapter.DtcListAdapter;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.dialog2.RepairDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.diagnosis.dtc.IShowDtcView;
import com.jallalor.mds.sdk.diagnosis.dtc.ShowDtcPresenter;
import com.jallalor.mds.sdk.model.AppLanguage;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.protocol.ListResult;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.step.file.DtcFileBuilder;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.EllipSizeTextView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FreezeFrameDTCDlg extends AnalyseActivity implements
        View.OnClickListener, IShowDtcView ,DtcListAdapter.RepairClickListener,DtcListAdapter.ItemObserver
{
	private Button saveButton,dataStreamButton;
	private ListView listView;
	private UiShowData showData;
	private IntentTitleLeader titleLeader;
	private List<Object> dtcList;
	@ViewInject(R.id.tvCbPath)
    private EllipSizeTextView pathText;
	private DtcListAdapter dtcAdapter;
	private String functionId,commandPath;
	/**
	 * -1 means nothing chosen; position 0 also counts as no selection, since both list handlers
	 * skip it.
	 */
	private int selectedPosition = -1;
	private void initView()
	{
		saveButton=(Button)findViewById(R.id.btn_freeze_frame_dtc_save);
		saveButton.setText(getResources().getString(R.string.freeze_frame_dtc_save));
		saveButton.setOnClickListener(this);
		dataStreamButton=(Button)findViewById(R.id.btn_freeze_frame_data_stream);
		dataStreamButton.setOnClickListener(this);
		showData = (UiShowData) this.getIntent().getSerializableExtra("UIShowData");
        titleLeader = showData.getTitleLeader();
        mTitleBar.setTitleText(titleLeader.getTitleString());
        mTitleBar.setLeftIcon(R.drawable.back);
        mTitleBar.setRightText(getString(R.string.problem_feedback));
        CommonUtils.bindBrandVersionText(titleLeader.getMapLeader(), context, pathText);
		dtcList = new ArrayList<Object>();
		listView=(ListView)findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id)
            {
                // Position 0 is skipped, and entries whose type is PublicDtc cannot be selected.
                if(position<=0){
                    return ;
                }
                Dtc item=(Dtc)dtcAdapter.getItem(position);
                if("PublicDtc".equals(item.getType())){ //$NON-NLS-1$
                    return ;
                }
                dtcAdapter.setSelectedPosition(position);
                dtcAdapter.notifyDataSetInvalidated();
                if(selectedPosition!=position){
                    selectedPosition = position;
                }
                
            }  
        });
		// The language label comes from the saved language id, and this activity receives the
		// results as the IShowDtcView.
		new ShowDtcPresenter().startPrase(FreezeFrameDTCDlg.this,showData, AppLanguage.getAppLanguageById(mSharedFileUtils.getLanguageId()).getLabelName(),this);
	}
	@Override
	public int getLayoutId()
	{
		return R.layout.activity_freeze_frame_dtc;
	}
	@Override
	public void showLoadFinish(List<Object> dtcList, boolean isReadEcu,
			String unitId, String cmdPath,StepSequence sequence)
	{
		functionId = unitId;
        commandPath = cmdPath;
		// The adapter gets the callback's list, while this.dtcList keeps its own copy of the
		// entries, which the save button writes out.
		this.dtcList.clear();
        this.dtcList.addAll(dtcList);
        dtcAdapter = new DtcListAdapter(this, dtcList);
        listView.setAdapter(dtcAdapter);
        dtcAdapter.setListener(this);
        dtcAdapter.setObserver(this);
        dtcAdapter.notifyDataSetChanged();
        LoadingDialog.dismiss();
	}
	@Override
	public void onRepairClick(int position)
	{
		if(position==0){
            return ;
        }
        Dtc dtc=(Dtc)dtcAdapter.getItem(position);
        // The repair dialog opens only when at least one of recommendations, conditions or reasons
        // is non-empty; otherwise a toast is shown.
        if(TextUtils.isEmpty(dtc.getRecommendations()) &&  TextUtils.isEmpty(dtc.getConditions()) && TextUtils.isEmpty(dtc.getReasons())){
            ToastUtil.showToastRes(this, R.string.str_dtc_no_recommendations);
        }else{
            RepairDialog repairDialog = new RepairDialog(this, dtc);
            repairDialog.show();
        } 
	}
	@Override
	public void onClick(View v)
	{
		if (ClickFilter.check(v, 1000) != 1)
	     {
	         return;
	     }
		switch (v.getId())
		{
		case R.id.btn_freeze_frame_dtc_save:
			// The boolean from DtcFileBuilder.build only decides which toast is shown.
			if(DtcFileBuilder.build(dtcList,"freezeFrame","FREEZE_FRAME"))
            {
                ToastUtil.showToastWithDuration(this,getResources().getString(R.string.str_build_success) ,Toast.LENGTH_SHORT);
            }
            else
            {
                ToastUtil.showToastWithDuration(this,getResources().getString(R.string.str_build_failed) ,Toast.LENGTH_SHORT);
            }
			break;
		case R.id.btn_freeze_frame_data_stream:
		    if(selectedPosition<=0){
                ToastUtil.showToastWithDuration(this,getResources().getString(R.string.str_toast_choose_trouble_code) ,Toast.LENGTH_SHORT);
                return ;
            }
            // Builds a list result with the command path as its message, a count of 2 and one
            // item, the code's id minus one; for example id "3" sends "2". A non-numeric id makes
            // Integer.valueOf throw NumberFormatException.
            ListResult result = new ListResult();
            result.setMessage(commandPath);
            result.setCount(2);
            Dtc dtc = (Dtc)dtcAdapter.getItem(selectedPosition);
            Vector<String> items = new Vector<String>();
            items.add(String.valueOf(Integer.valueOf(dtc.getId())-1));
            result.setItems(items);
            // The list result is sent first, then the step sequence for functionId is looked up
            // and started.
            mAnalysePresenter.sendListResult(result);
            StepSequence stepSequence = FunctionList.GetFunctionUnitById(this.functionId);
            mAnalysePresenter.startFunction(stepSequence);
			break;
		case R.id.linearBack:
			finish();
			onBackPressed();
		default:
			break;
		}
	}
	
	@Override
    public void showLoading()
    {
        LoadingDialog.show(this, getString(R.string.wait_hint), false, false, null);
    }
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Views are injected before initView, so pathText is set when bindBrandVersionText uses
		// it.
		ViewUtils.inject(this);
		initView();
	}
}
