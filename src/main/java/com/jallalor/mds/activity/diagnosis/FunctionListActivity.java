/*
 * Shows the function menu for the current vehicle and runs the entry the user picks. initView
 * reads UiShowData, binds the path text and asks MenuFilter to filter the menus; the filter calls
 * onMenusFiltered, which builds the adapter. A menu with a TPMS bin path is first checked through
 * TPMSDevice and runs only if onResult receives 0; other menus run at once. selectedMenu carries
 * the choice from the click to that callback.
 */
package com.jallalor.mds.activity.diagnosis;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallalor.mds.adapter.MDSMenuAdapter;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.menu2.MenuFilter;
import com.jallalor.mds.sdk.menu2.MenuListener;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.tpms.TPMSDevice;
import com.jallalor.mds.sdk.tpms.TpmsResultListener;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.MDSMenu;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.EllipSizeTextView;

import java.io.File;
import java.util.List;

public class FunctionListActivity extends AnalyseActivity implements AdapterView.OnItemClickListener, MenuListener, TpmsResultListener
{

    private ListView listView;
    private IntentTitleLeader titleLeader;
    private MDSMenuAdapter adapter;
    private EllipSizeTextView pathText;
    private MenuFilter menuFilter;
    private MDSMenu selectedMenu;
    private String tpmsPath;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
        // titleLeader is set in initView, so initView must run before the title bar is filled.
        mTitleBar.setTitleText(titleLeader.getTitleString());
        mTitleBar.setLeftIcon(R.drawable.back);
        mTitleBar.setRightText(getString(R.string.problem_feedback));
    }

    private void initView()
    {
        listView = (ListView) this.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        pathText = (EllipSizeTextView) this.findViewById(R.id.tvCbPath);
        UiShowData showData = (UiShowData) this.getIntent().getSerializableExtra("UIShowData");
        titleLeader = showData.getTitleLeader();
        CommonUtils.bindBrandVersionText(titleLeader.getMapLeader(), context, pathText);
        menuFilter = new MenuFilter(showData, this);
        menuFilter.filterMenus(showData, 10);
    }

    @Override
    public void onMenusFiltered(List<MDSMenu> menus)
    {
        adapter = new MDSMenuAdapter(this, menus);
        listView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.function_list;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        LoadingDialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The click is handled only when ClickFilter.check returns 1.
        if (ClickFilter.check(parent, 500) != 1)
        {
            return;
        }
        selectedMenu = adapter.getItem(position);
        if (TextUtils.isEmpty(selectedMenu.getTpmsBinPath()))
        {
            menuFilter.applyMenuFunction(selectedMenu, mAnalysePresenter);
        }
        else
        {
            startDeviceDetect(selectedMenu.getTpmsBinPath(), mAnalysePresenter.getBasePath());
        }

    }

    @Override
    public void onResult(int result)
    {
        // Any non-zero result leaves the chosen menu unrun, with no message.
        if (result == 0)
        {
            Log.i("DataTransfer", "FunctionList tpmsResult()==>> AAA:");
            menuFilter.applyMenuFunction(selectedMenu, mAnalysePresenter);
        }
    }

    private void startDeviceDetect(String binPath, String basePath)
    {
        // The bin path is joined under the presenter's base path, for example base + "/" + bin on
        // Android.
        tpmsPath = basePath + File.separator + binPath;
        TPMSDevice.getInstance().detectDeviceOnlineState(this, this, tpmsPath);

    }

    @Override
    public void onBackPressed()
    {
        // The quit function is applied before the normal back handling, and finish is called after
        // it.
        menuFilter.applyQuitFunction(mAnalysePresenter);
        super.onBackPressed();
        finish();
    }
}
