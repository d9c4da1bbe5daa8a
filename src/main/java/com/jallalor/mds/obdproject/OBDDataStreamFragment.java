/*
 * Shows the live OBD data stream as a list and finishes the inspection on request. initDate builds
 * one list: a group header row, a caption row, then the entries parsed from the JSON "data_stream"
 * argument. That same list goes to both the adapter and OBDDataStreamAndDTCPresenter, so the
 * presenter changes rows in place and calls updateView to redraw them. The finish button asks the
 * presenter to quit, and its OBDQuitSystemSuccess callback opens the success finish screen. A
 * local broadcast receiver is registered in onResume and unregistered in onPause, in onDestroyView
 * and on quit.
 */
package com.jallalor.mds.obdproject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.adapter.DataStreamRecyclerAdapter;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.obdproject.OBDParametersList;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton;
import com.jallalor.mds.sdk.obdproject.obdpresenter.OBDDataStreamAndDTCPresenter;
import com.jallalor.mds.sdk.obdproject.view.IOBDDataStreamAndDTCView;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc obd实时数据流模式
 */
public class OBDDataStreamFragment extends OBDBaseFragment implements IOBDDataStreamAndDTCView {
    //车辆燃料;sn号;软件版本;诊断版本;车辆车牌号;
    private TextView sucessFuel,snText, appVersionText,
            diagnosisVersionText, sucessLicensePlate;
    //数据列表布局
    private RecyclerView dataStreamList;
    private Button finishButton;
    //适配器
    private DataStreamRecyclerAdapter dataStreamAdapter;
    /**
     * Shared list: index 0 is the group header and index 1 the caption row, followed by the stream
     * entries. The adapter and presenter both hold this same instance.
     */
    private ArrayList<DataStreamInfo> dataStreamInfos = new ArrayList<>();
    private View rootView;
    /**
     * Created in initDate; onClick relies on it having been created there.
     */
    private OBDDataStreamAndDTCPresenter presenter;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_obd_data_stream;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field as well as returned.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        initView(rootView);
        initDate();
        return rootView;
    }

    /**
     * 接收数据流请求广播
     */
    private BroadcastReceiver dataStreamReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the single action that registerReceiver adds to the filter.
            if (intent.getAction().equals("DATA_STREAM_REQUEST")) {
                byte[] buf = intent.getByteArrayExtra("data");
            }
        }
    };

    /**
     * 成功数据流模式
     */
    private void navigateToSuccess() {
        // Posts a Message with what 113, then opens OBDCheckFinishFragment with is_success true.
        Message message = new Message();
        message.what = 113;
        EventBus.getDefault().post(message);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_success", true);
        addFragment(newFragment(OBDCheckFinishFragment.class, bundle), false);
    }

    /**
     * 显示车辆燃料和车辆车牌号
     */
    private void showFuelAndPlate(){
        // Fuel comes from AnCheSingleton and the plate number from OBDParametersList's vehicle
        // data.
        sucessFuel.setText(AnCheSingleton.getInstance().getFuel());
        sucessLicensePlate.setText(OBDParametersList.getVehicleData().getPlateNum());
    }

    /**
     * 显示解码板兼容性信息
     */
    private void showVersionInfo() {
        snText.setText(AnCheSingleton.getInstance().getVciSn());
        appVersionText.setText(AnCheSingleton.getInstance().getSoftVersion());
        diagnosisVersionText.setText(AnCheSingleton.getInstance().getHardVersion());
    }

    private void initDate() {
        // The header row is marked by the id "group"; DataStreamRecyclerAdapter receives rows of
        // both marker kinds mixed with data rows.
        DataStreamInfo dataGroupInfo = new DataStreamInfo();
        dataGroupInfo.setStrID("group");
        dataGroupInfo.setStrGroup("OBD实时数据流");
        dataStreamInfos.add(dataGroupInfo);
        // The caption row, with id "title", carries the column titles for name and value.
        DataStreamInfo captionInfo = new DataStreamInfo();
        captionInfo.setStrID("title");
        captionInfo.setStrCaption("名称");
        captionInfo.setStrValue("值");
        dataStreamInfos.add(captionInfo);
        // The parsed entries are appended after the two fixed rows. For example, a JSON array of 5
        // items yields 7 rows, and an empty array leaves only the header and caption.
        ArrayList<DataStreamInfo> streamInfos = (ArrayList<DataStreamInfo>) GsonUtils.fromJson(getArguments().getString("data_stream"), new TypeToken<List<DataStreamInfo>>() {
        }.getType());
        dataStreamInfos.addAll(streamInfos);
        dataStreamAdapter = new DataStreamRecyclerAdapter(getContext(), dataStreamInfos);
        dataStreamList.setLayoutManager(new LinearLayoutManager(getContext()));
        dataStreamList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        dataStreamList.setAdapter(dataStreamAdapter);
        String obdType = "IMS_HJG_C60";
        // The presenter is built after the adapter is attached, so the updateView calls it
        // triggers always find an adapter. It gets the shared list, the fixed type string,
        // sharedFileUtils and this fragment as its view.
        presenter = new OBDDataStreamAndDTCPresenter(getContext(), dataStreamInfos, obdType, sharedFileUtils, this);
        presenter.startReadDataStream();
        showVersionInfo();
        showFuelAndPlate();
    }


    private void initView(View rootView) {
        dataStreamList = rootView.findViewById(R.id.rvDataStream);
        finishButton = rootView.findViewById(R.id.btFinishCheck);
        finishButton.setOnClickListener(this);
        //SN号
        snText = rootView.findViewById(R.id.tvSN);
        //软件版本
        appVersionText = rootView.findViewById(R.id.tvAPPVersion);
        //诊断版本
        diagnosisVersionText = rootView.findViewById(R.id.tvDiagnosisVersion);
        //车牌号
        sucessLicensePlate = rootView.findViewById(R.id.tvLicensePlate);
        //燃料
        sucessFuel = rootView.findViewById(R.id.tvFuel);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and balanced by the unregister in onPause.
        registerReceiver();
    }

    public void registerReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getHostActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DATA_STREAM_REQUEST");
        broadcastManager.registerReceiver(dataStreamReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dataStreamReceiver != null) {
            LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(dataStreamReceiver);
        }
    }

    @Override
    public void OBDQuitSystemSuccess(String allFault, int currentProgress) {
        if (dataStreamReceiver != null) {
            // Unregistered before navigating, so no broadcast reaches the receiver after the
            // finish screen is added.
            LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(dataStreamReceiver);
        }
        //跳转到检测完成界面
        navigateToSuccess();
    }

    @Override
    public void updateView() {
        // Called by the presenter after it changes rows in the shared list; redraws the whole
        // list.
        dataStreamAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateTextView(int currentProgress, int x) {
    }

    @Override
    public void isHaveDataStream(boolean isHave) {
    }

    @Override
    public void onClick(View v) {
        // Clicks go through ClickFilter with a 4000 ms interval, and only a result of 1 lets the
        // click continue.
        if (ClickFilter.checkInterval(getHostActivity(), 4000L) != 1) {
            return;
        }
        switch (v.getId()) {
            case R.id.btFinishCheck:
                //断开数据流连接
                presenter.onClickQuit();
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dataStreamReceiver != null) {
            LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(dataStreamReceiver);
        }

        // Closes a loading dialog that is still shown when the view goes away.
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
    }
}
