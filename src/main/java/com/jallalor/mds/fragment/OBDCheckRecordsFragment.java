/*
 * Lists stored OBD check reports newest first in a single-column RecyclerView and filters them as
 * the user types. setupRecords fetches the reports from the uploader singleton and hands one list
 * to the adapter. The search watcher later refills that same list in place, so the adapter keeps
 * pointing at current data. Tapping a row's button calls back into onCheckRecordsButtonClick,
 * which opens the detail activity for that report.
 */
package com.jallalor.mds.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.adapter.CheckRecordsAdapter;
import com.jallalor.mds.callback.CheckRecordsButtonListener;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.obdproject.OBDBaseFragment;
import com.jallalor.mds.obdproject.OBDCheckRecordsActivity;
import com.jallalor.mds.sdk.nmobd.NmobdReport;
import com.jallalor.mds.sdk.nmobd.NmobdUploader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OBDCheckRecordsFragment extends OBDBaseFragment implements View.OnClickListener, CheckRecordsButtonListener {

    private RecyclerView recordsRecyclerView;
    private EditText searchEditText;
    private CheckRecordsAdapter recordsAdapter;
    /**
     * The list the adapter was built with; search updates clear and refill it instead of replacing
     * it, because the adapter keeps the instance it was given.
     */
    private List<NmobdReport> records;

    private void openRecordDetail(NmobdReport nmobdReport) {
        Intent intent = new Intent(getContext(), OBDCheckRecordsActivity.class);
        // The whole report travels in the intent under the key check_records.
        intent.putExtra("check_records", nmobdReport);
        startActivity(intent);
    }

    private void setupRecords() {
        records = NmobdUploader.getInstance().getRecords();
        // A missing list becomes an empty one, so the adapter and the later clear and addAll calls
        // always have a list.
        if (records == null) {
            records = new ArrayList<>();
        } else {
            // 倒序输出
            Collections.reverse(records);
        }
        recordsAdapter = new CheckRecordsAdapter(getContext(), records, this);
        // A one-column grid lays the rows out like a vertical list.
        recordsRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recordsRecyclerView.setAdapter(recordsAdapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = s.toString();
                // Empty text is handled by afterTextChanged, which runs after this callback for
                // the same edit.
                if (!TextUtils.isEmpty(keyword)) {
                    //根据搜索字符串搜索文件
                    List<NmobdReport> records = NmobdUploader.getInstance().searchRecords(keyword);
                    // No match leaves the previous contents on screen. For example, a keyword that
                    // matches nothing, typed after one that matched two reports, keeps those two
                    // reports shown.
                    if (records == null || records.size() == 0) {
                        return;
                    }
                    //把搜索到的文件加入到显示列表
                    OBDCheckRecordsFragment.this.records.clear();
                    OBDCheckRecordsFragment.this.records.addAll(records);
                    recordsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box reloads all stored reports and reverses them again so the order
                // matches setupRecords. If none are stored, the list is left unchanged.
                if (TextUtils.isEmpty(s.toString())) {
                    //如果搜索框为空，获取存储文件
                    List<NmobdReport> records = NmobdUploader.getInstance().getRecords();
                    if (records == null || records.size() == 0) {
                        return;
                    }
                    Collections.reverse(records);
                    OBDCheckRecordsFragment.this.records.clear();
                    OBDCheckRecordsFragment.this.records.addAll(records);
                    recordsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 初始化UI
     */
    private void initView(View parent) {
        searchEditText = parent.findViewById(R.id.etSearch);
        recordsRecyclerView = parent.findViewById(R.id.rvCheckRecords);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_obd_check_records;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        initView(rootView);
        setupRecords();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCheckRecordsButtonClick(@NotNull NmobdReport record) {
        openRecordDetail(record);
    }
}
