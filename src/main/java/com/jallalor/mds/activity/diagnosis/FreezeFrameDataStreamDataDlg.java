/*
 * Shows freeze-frame data stream values. initView binds an adapter to an empty list, then
 * loadDataStreamData reads UiShowData, sets the title bar and asks FreezeFrameDataLoader to build
 * the list. The loader reports back through onDataStreamsLoaded. initView must run first, because
 * the callback fills dataList and notifies dataAdapter.
 */
package com.jallalor.mds.activity.diagnosis;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jallalor.mds.adapter.DataStreamListAdapter;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.datastream2.DataStreamListListener;
import com.jallalor.mds.sdk.datastream2.FreezeFrameDataLoader;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.EllipSizeTextView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class FreezeFrameDataStreamDataDlg extends AnalyseActivity implements View.OnClickListener,DataStreamListListener
{
	@ViewInject(R.id.tvCbPath)
	private EllipSizeTextView pathText;
	private ListView listView;
	private List<Object> dataList;
	private DataStreamListAdapter dataAdapter;
	
	private void initView()
	{
		listView = (ListView) this.findViewById(R.id.listview_data_stream);
		dataList = new ArrayList<Object>();
		dataAdapter = new DataStreamListAdapter(this,dataList);
		listView.setAdapter(dataAdapter);
	}
	
	private void loadDataStreamData()
	{
		UiShowData showData = (UiShowData) this.getIntent().getSerializableExtra(
                "UIShowData");
		IntentTitleLeader titleLeader = showData.getTitleLeader();
		mTitleBar.setTitleText(titleLeader.getTitleString());
		mTitleBar.setLeftIcon(R.drawable.back);
		mTitleBar.setRightText(getString(R.string.problem_feedback));
        CommonUtils.bindBrandVersionText(titleLeader.getMapLeader(), context, pathText);
        FreezeFrameDataLoader freezeFrameDataLoader = new FreezeFrameDataLoader(this,this);
        freezeFrameDataLoader.buildFreezeFrameList(showData);
	}
	
	@Override
    public int getLayoutId()
    {
        return R.layout.activity_freezeframedatastream;
    }

	@Override
	public void onDataStreamsLoaded(List<DataStreamInfo> datas)
	{
		// The list is cleared and refilled in place, so the adapter built in initView keeps
		// showing the same list object.
		dataList.clear();
		dataList.addAll(datas);
        dataAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the back control is handled; other ids do nothing.
		switch (v.getId())
		{ 
			case R.id.linearBack:
            {
            	finish();
                onBackPressed();
                break;
            }
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
        loadDataStreamData();
    }
	
	
}
