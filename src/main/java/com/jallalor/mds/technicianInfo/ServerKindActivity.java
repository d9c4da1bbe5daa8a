/*
 * Lets the user pick any number of service kinds from a fixed list of five localized strings and
 * returns the choice as one comma-separated string. Item clicks toggle a row's checkbox and keep
 * three things in step: the adapter's static checked map, selectedKindMap from position to text
 * (or "" once unchecked), and selectedCount. On start, restoreChecked pre-checks the entries named
 * in the "server_data" extra. The title bar's confirm button joins the selected texts and posts
 * them on EventBus before closing.
 */
package com.jallalor.mds.technicianInfo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.technicalbean.Event;
import com.jallalor.mds.sdk.technicalbean.MessageEvent;
import com.jallalor.mds.view.TitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 描述：选择服务类型
 * <p>
 */
public class ServerKindActivity extends ActivityBase {

    @ViewInject(R.id.kind_listview)
    private ListView listView;

    /**
     * The five selectable texts; a row's position in this list is the key used in both maps below.
     */
    private ArrayList<String> serverKindList;

    private ServerKindAdapter adapter;

    /**
     * Position to chosen text; unchecking stores "" instead of removing the key, and the confirm
     * handler skips such entries.
     */
    private HashMap<Integer, String> selectedKindMap;

    /**
     * Initial checked state for each position, built by restoreChecked and handed to the adapter
     * as its checked map.
     */
    private HashMap<Integer, Boolean> checkedStateMap;

    /**
     * Raised on each check or restored match and lowered on each uncheck; the confirm button
     * refuses to proceed while it is zero or less.
     */
    private int selectedCount;      //已选数量

    private String[] serverDataArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        mTitleBar.setTitleText(getString(R.string.tech_item11));
        mTitleBar.setLeftIcon(R.drawable.back);
        mTitleBar.setRightText(R.string.bn_yes);
        mLead.setVisibility(View.GONE);

        setListener();
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_server_kind;
    }

    private void setListener() {
        mTitleBar.setOnTitleBarViewClickListener(new TitleBar.OnTitleBarViewClickListener() {
            @Override
            public void onTitleBarLeftViewClickListener() {
                onBackPressed();
            }

            @Override
            public void onTitleBarRightViewClickListener() {
                // Nothing selected: show a hint and stay on the screen instead of posting an empty
                // result.
                if (selectedCount <= 0) {
                    ToastUtil.showToastRes(getActivity(), R.string.tech_select_serverkind_toast);
                    return;
                }

                // Each kept text gets a leading comma and the first comma is stripped afterwards,
                // e.g. texts A and C give ",A,C" then "A,C"; the order follows the map's key
                // iteration.
                StringBuilder serverData = new StringBuilder();
                Iterator it = selectedKindMap.keySet().iterator();
                while (it.hasNext()) {
                    Integer key = (Integer) it.next();
                    if (!selectedKindMap.get(key).equals("")) {
                        serverData.append(",").append(selectedKindMap.get(key));
                    }
                }
                String serverTypeDataStr = serverData.toString();
                // Keeps substring from running on an empty string when every stored entry is "".
                if (serverTypeDataStr.length() > 0) {
                    serverTypeDataStr = serverTypeDataStr.substring(1);
                }

                // Subscribers to MessageEvent receive the joined string tagged
                // SERVER_KIND_CONFIRM; the activity then closes with a slide animation.
                EventBus.getDefault().post(new MessageEvent(serverTypeDataStr, Event.SERVER_KIND_CONFIRM));
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }

            @Override
            public void onTitleBarTitleTextClickListener() {

            }
        });
    }

    private void initData() {
        selectedKindMap = new HashMap<>();
        checkedStateMap = new HashMap<>();

        serverKindList = new ArrayList<>();
        serverKindList.add(getString(R.string.tech_server_1));
        serverKindList.add(getString(R.string.tech_server_2));
        serverKindList.add(getString(R.string.tech_server_3));
        serverKindList.add(getString(R.string.tech_server_4));
        serverKindList.add(getString(R.string.tech_server_5));

        adapter = new ServerKindAdapter(serverKindList, context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row view carries its ServerKindViewHolder as its tag, which gives direct
                // access to the row's checkbox and text.
                ServerKindAdapter.ServerKindViewHolder viewHolder = (ServerKindAdapter.ServerKindViewHolder) view.getTag();
                //改变CheckBox的状态
                viewHolder.itemCheck.toggle();
                //将CheckBox的选中状况记录下来
                ServerKindAdapter.getCheckedMap().put(position, viewHolder.itemCheck.isChecked());
                //调整选定条目
                if (viewHolder.itemCheck.isChecked()) {
                    // The stored value is the text read from the row's TextView, which is the form
                    // the confirm button joins.
                    selectedKindMap.put(position, viewHolder.itemText.getText().toString());
                    ++selectedCount;
                } else {
                    selectedKindMap.put(position, "");
                    --selectedCount;
                }
            }
        });

        // Runs after the adapter and click listener are set and replaces the adapter's static
        // checked map with the restored states.
        restoreChecked();
    }

    private void restoreChecked() {
        for (int i = 0; i < serverKindList.size(); i++) {
            checkedStateMap.put(i, false);
        }
        // The previous selection uses the same comma-separated form the confirm button produces;
        // an empty value leaves every row unchecked.
        String serverData = getIntent().getExtras().getString("server_data", "");
        if (serverData.equals("")) {
            return;
        }
        // Each token is matched by exact equality against the five list entries and tokens
        // matching none are ignored, e.g. "A,X" checks only A's row.
        serverDataArray = serverData.split(",");
        for (int i = 0; i < serverDataArray.length; i++) {
            for (int j = 0; j < serverKindList.size(); j++) {
                if (serverDataArray[i].equals(serverKindList.get(j))) {
                    selectedKindMap.put(j, serverKindList.get(j));
                    checkedStateMap.put(j, true);
                    ++selectedCount;
                    break;
                }
            }
        }
        //将CheckBox的选中状况记录下来
        ServerKindAdapter.setCheckedMap(checkedStateMap);
    }
}
