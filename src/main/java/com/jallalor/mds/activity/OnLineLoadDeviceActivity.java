/*
 * Turns the devices in a LoadInfo passed by intent into one list row: a DownloadVehicleData whose
 * description joins the device descriptions and whose size is the sum of their file lengths.
 * Tapping that row starts a download of all the devices through DeviceDownloadHelper. The row's
 * progress is read back from the helper on resume and on every progress callback. onCreate must
 * run initView, loadData and setupList in that order, because setupList needs both the views and
 * the single-row list.
 */
package com.jallalor.mds.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jallalor.mds.adapter.DeviceListAdapter;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.httpbean.DownloadVehicleData;
import com.jallalor.mds.sdk.entity.LoadInfo;
import com.jallalor.mds.sdk.device.download.DeviceDownloadHelper;
import com.jallalor.mds.sdk.device.download.DeviceItem;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sort.WaveSideBar;

import java.util.ArrayList;
import java.util.List;

public class OnLineLoadDeviceActivity extends ActivityBase implements AdapterView.OnItemClickListener, ProgressListener {

    /**
     * Devices being downloaded; the single row in vehicleList stands for all of them.
     */
    private List<DeviceItem> deviceList = new ArrayList<>();
    private List<DownloadVehicleData> vehicleList = new ArrayList<>();
    private DeviceListAdapter adapter;
    private ListView listView;
    private DownloadVehicleData vehicle;
    private WaveSideBar sideBar;
    private FrameLayout updateContent;
    private RelativeLayout noUpdateLayout;
    private String functionName;

    private void updateProgress(Progress progress) {
        vehicle.setProgress(progress);
        adapter.notifyDataSetChanged();
    }

    /**
     * The layout is the same one the vehicle detail screen uses, so the list margins are set to
     * zero and the letter side bar is hidden.
     */
    private void initView() {
        listView = (ListView) findViewById(R.id.listViewTwo);
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lp;
        layoutParams.setMargins(0, 0, 0, 0);
        listView.setLayoutParams(layoutParams);
        sideBar = (WaveSideBar) findViewById(R.id.online_sidebar);
        sideBar.setVisibility(View.GONE);
        updateContent = (FrameLayout) findViewById(R.id.flUpdateContent);
        noUpdateLayout = (RelativeLayout) findViewById(R.id.rlNoUpdate);
    }

    /**
     * With two devices of lengths 100 and 250, the row shows a size of 350 and a description made
     * of both descriptions, each followed by a space. The row's progress starts as null until
     * refreshProgress reads it.
     */
    public void loadData() {
        Bundle extras = getIntent().getExtras();
        LoadInfo info = (LoadInfo) extras.getSerializable("loadinfo");
        deviceList.addAll(info.getListDevice());
        functionName = extras.getString("functionName");
        String version = extras.getString("version");
        long downloadLength = 0;

        String names = "";
        for (int i = 0; i < deviceList.size(); i++) {
            names += deviceList.get(i).getDescription() + " ";
            downloadLength += deviceList.get(i).getFileLength();
        }
        vehicle = new DownloadVehicleData();
        vehicle.setVehicleBrand(getString(R.string.tv_loadvci_name));
        vehicle.setMaxver(version);
        vehicle.setDesc(names);
        vehicle.setFilesize(downloadLength);
        vehicle.setClientPath("");
        vehicle.setProgress(null);
        vehicleList.clear();
        vehicleList.add(vehicle);
    }

    public void refreshProgress() {
        updateProgress(DeviceDownloadHelper.getDownloadProgress(deviceList, this));
    }

    /**
     * The list always has the one row, even with no devices; in that case only the "no update"
     * layout is shown.
     */
    public void setupList() {
        if (deviceList.size() == 0) {
            noUpdateLayout.setVisibility(View.VISIBLE);
            updateContent.setVisibility(View.GONE);
        } else {
            noUpdateLayout.setVisibility(View.GONE);
            updateContent.setVisibility(View.VISIBLE);
        }
        adapter = new DeviceListAdapter(context, vehicleList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshProgress();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        loadData();
        mTitleBar.setTitleText(functionName);
        mTitleBar.setLeftIcon(R.drawable.back);
        mLead.setVisibility(View.GONE);
        setupList();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_onlineupdate;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (NetWorkUtils.isNetworkAvailable(getActivity()) == 0) {
            ToastUtil.showToastResWithDuration(getActivity(), R.string.no_network, Toast.LENGTH_SHORT);
        } else {
            Progress progress = DeviceDownloadHelper.getDownloadProgress(deviceList, this);
            if (progress == null || progress.status != Progress.FINISH) {
                DeviceDownloadHelper helper = new DeviceDownloadHelper();
                helper.startDownload(deviceList, this);
            }
            updateProgress(progress);
        }
    }

    @Override
    public void onProgress(Progress progress) {
        refreshProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshProgress();
    }
}
