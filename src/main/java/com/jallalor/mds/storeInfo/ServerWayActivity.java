/*
 * Lets the user tick service ways from a fixed list of two string resources and returns them as
 * one comma-separated string. initData builds the list, attaches ServerKindAdapter and then calls
 * restoreSelection, which pre-ticks the ways named in the "server_way" extra. Row clicks toggle
 * the row's CheckBox and keep selectedWays, selectedCount and the adapter's static checked map in
 * step. The title bar's right button joins the ticked ways, posts them on EventBus as
 * STORE_SERVER_WAY_CONFIRM and closes the screen.
 */
package com.jallalor.mds.storeInfo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.technicalbean.Event;
import com.jallalor.mds.sdk.technicalbean.StoreMessage;
import com.jallalor.mds.sdk.technicalbean.StoreMessageInfo;
import com.jallalor.mds.technicianInfo.ServerKindAdapter;
import com.jallalor.mds.view.TitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 服务方式
 */

public class ServerWayActivity extends ActivityBase {
    @ViewInject(R.id.kind_listview)
    private ListView kindListView;
    private ServerKindAdapter kindAdapter;
    private ArrayList<String> serverWays;//服务方式
    /**
     * Keyed by list position. An unticked row keeps its key with an empty string instead of being
     * removed, so readers must skip empty values.
     */
    private HashMap<Integer, String> selectedWays;//选择方式
    private HashMap<Integer, Boolean> checkedStates;//记录选择状态的列表
    /**
     * Number of ticked rows. It is only used to decide whether confirming is allowed.
     */
    private int selectedCount;
    private String[] selectedArray;

    /**
     * 恢复选择
     */

    private void restoreSelection() {
        //置空选项
        for (int i = 0; i < serverWays.size(); i++) {
            // Every row starts unticked, so the map has an entry for each position even when no
            // ways are passed in.
            checkedStates.put(i, false);
        }
        //获取选项
        Bundle bundle = getIntent().getExtras();
        String ways = bundle.getString("server_way", "");
        if (!ways.equals("")) {
            // Each comma-separated token is matched by exact string equality. A token with no
            // equal entry, such as one with surrounding spaces, ticks nothing.
            selectedArray = ways.split(",");
            for (int i = 0; i < selectedArray.length; i++) {
                for (int j = 0; j < serverWays.size(); j++) {
                    if (selectedArray[i].equals(serverWays.get(j))) {
                        selectedWays.put(j, serverWays.get(j));
                        checkedStates.put(j, true);
                        selectedCount++;
                        // Stop at the first equal entry so that one token ticks at most one row.
                        break;
                    }
                }
            }
            // The adapter's checked map is only replaced when some ways were passed in; otherwise
            // it keeps what it already held.
            ServerKindAdapter.setCheckedMap(checkedStates);
        }

    }

    private void initData() {
        selectedWays = new HashMap<>();
        checkedStates = new HashMap<>();
        //服务方式选项
        serverWays = new ArrayList<>();
        serverWays.add(getString(R.string.store_server_1));
        serverWays.add(getString(R.string.store_server_2));
        // The adapter gets the same list instance that restoreSelection searches, so the positions
        // in both maps match the adapter's positions.
        kindAdapter = new ServerKindAdapter(serverWays, context);
        kindListView.setAdapter(kindAdapter);
        kindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on the adapter having stored its view holder as each row's tag.
                ServerKindAdapter.ServerKindViewHolder holder = (ServerKindAdapter.ServerKindViewHolder) view.getTag();
                //改变CheckBox的状态
                holder.itemCheck.toggle();
                //将CheckBox的选中状况记录下来
                ServerKindAdapter.getCheckedMap().put(position, holder.itemCheck.isChecked());
                if (holder.itemCheck.isChecked()) {
                    selectedWays.put(position, holder.itemText.getText().toString());
                    selectedCount++;
                } else {
                    selectedWays.put(position, "");
                    selectedCount--;
                }


            }
        });
        //恢复选择
        restoreSelection();
    }

    private void setListener() {
        mTitleBar.setOnTitleBarViewClickListener(new TitleBar.OnTitleBarViewClickListener() {
            @Override
            public void onTitleBarLeftViewClickListener() {
                onBackPressed();
            }

            @Override
            public void onTitleBarTitleTextClickListener() {

            }

            @Override
            public void onTitleBarRightViewClickListener() {
                String temp = "";
                // With nothing ticked the user gets a toast and the screen stays open.
                if (selectedCount > 0) {
                    for (Integer key : selectedWays.keySet()) {
                        if (!selectedWays.get(key).equals("")) {
                            // Each non-empty value gets a leading comma. For example, two ticked
                            // ways A and B give ",A,B", and the substring below trims this to
                            // "A,B".
                            temp += "," + selectedWays.get(key);
                        }
                    }
                } else {
                    ToastUtil.showToastRes(getActivity(), R.string.store_selectserver_toast);
                    return;
                }
                if (temp.length() > 0) {
                    //去掉开头的,号
                    temp = temp.substring(1);
                }
                StoreMessageInfo storeMessageInfo = new StoreMessageInfo();
                storeMessageInfo.setMessage(temp);
                // Subscribers to STORE_SERVER_WAY_CONFIRM receive the joined string before this
                // screen finishes.
                EventBus.getDefault().post(new StoreMessage(storeMessageInfo, Event.STORE_SERVER_WAY_CONFIRM));
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initData, which uses the injected kindListView.
        ViewUtils.inject(this);
        mTitleBar.setTitleText(getString(R.string.store_item9));
        mTitleBar.setLeftIcon(R.drawable.back);
        mTitleBar.setRightText(R.string.bn_yes);
        mLead.setVisibility(View.GONE);
        initData();
        setListener();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_server_kind;
    }
}
