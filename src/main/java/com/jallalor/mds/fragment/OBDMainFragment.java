/*
 * Start screen of an OBD check. The start button opens a socket connection to a configured server
 * and shows a popup for choosing the person doing the check. The list of names is loaded as JSON
 * from sharedFileUtils when the view is created. When the popup reports a name through onMessage,
 * that name is added to the stored list if it is new and saved to the singleton, and the
 * info-entry activity is opened.
 */
package com.jallalor.mds.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.callback.MessageCallback;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.obdproject.OBDBaseFragment;
import com.jallalor.mds.obdproject.OBDWriteInforActivity;
import com.jallalor.mds.obdwait.TestPersonPopup;
import com.jallalor.mds.sdk.obdproject.OBDParametersList;
import com.jallalor.mds.sdk.obdproject.anche.AnCheReportData;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSocket;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.util3.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class OBDMainFragment extends OBDBaseFragment implements View.OnClickListener, MessageCallback {
    private Button startCheckButton;
    private List<String> checkPeople;
    private TestPersonPopup checkPopup;
    /**
     * Kept so the popup can be shown centred over this fragment's view.
     */
    private View rootView;

    private void openWriteInfo() {
        startActivityOfClass(OBDWriteInforActivity.class);
    }

    /**
     * 加载检测人员列表
     */
    private void loadCheckPeople() {
        // With no stored JSON the list stays empty rather than null, so the popup and onMessage
        // get a list to work with.
        checkPeople = new ArrayList<>();
        String peopleJson = sharedFileUtils.getTestPerson();
        if (!TextUtils.isEmpty(peopleJson)) {
            checkPeople = GsonUtils.fromJson(peopleJson, new TypeToken<List<String>>(){}.getType());
        }
    }

    /**
     * 初始化UI
     */
    private void initView(View parent) {
        startCheckButton = parent.findViewById(R.id.btStartCheck);
        startCheckButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_obd_main;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        initView(rootView);
        loadCheckPeople();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Only a filter result of 1 for the host activity with a 1000 ms window lets the tap
        // continue.
        if(ClickFilter.filterClick(getHostActivity(), 1000) != 1){
            return;
        }
        // Runs for every accepted tap, before the view id is checked.
        AnCheReportData.getInstance().setStartTime(null);
        switch (view.getId()) {
            case R.id.btStartCheck:
                // Parameters are reset and any previous socket is closed before a new connection
                // is started, so each start begins from a fresh socket.
                OBDParametersList.jbtInit();
                //操作
                AnCheSocket.getInstance().closeSocket();
                //启动连接服务器
                String address = sharedFileUtils.getAncheSocketAddr();
                int port = sharedFileUtils.getAncheSocketPort();
                // An unset address or a port of 0 only shows a long toast; the popup below is
                // still shown, with no connection started.
                if(TextUtils.isEmpty(address) || port == 0){
                    ToastUtil.showToastWithDuration(getContext(), getString(R.string.an_che_str_server_not_set), Toast.LENGTH_LONG);
                }else{
                    AnCheSocket.getInstance().startConnect(address, port);
                }
                checkPopup = new TestPersonPopup(getContext(), checkPeople, sharedFileUtils, this);
                checkPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                break;
        }
    }

    @Override
    public void onMessage(String people) {
        // The popup is closed first, then the picked name is merged into the stored list.
        checkPopup.dismiss();
        checkPeople.clear();
        // The list is re-read from storage and a name already present is not added twice. For
        // example, stored [A, B] with B picked stays [A, B], while picking C gives [A, B, C].
        String peopleJson = sharedFileUtils.getTestPerson();
        if (!TextUtils.isEmpty(peopleJson)) {
            checkPeople = GsonUtils.fromJson(peopleJson, new TypeToken<List<String>>(){}.getType());
            boolean isNewName = true;
            for (String s : checkPeople) {
                if (s.equals(people)) {
                    isNewName = false;
                    break;
                }
            }
            if (isNewName) {
                checkPeople.add(people);
            }
        } else {
            // With nothing stored, the cleared list ends up holding just the picked name.
            checkPeople.add(people);
        }
        // The updated list is written back as JSON before the next activity opens.
        sharedFileUtils.setTestPerson(GsonUtils.toJsonStr(checkPeople));

        //保存姓名到单例
        AnCheSingleton.getInstance().setCheckPeople(people);

        openWriteInfo();
    }
}
