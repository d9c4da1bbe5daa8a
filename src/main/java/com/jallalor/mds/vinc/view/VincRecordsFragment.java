/*
 * Lists stored VIN check records, newest first, and reopens a stored result in
 * VincScanResultActivity. Records are loaded from DBVincRecordsManager when the view is created
 * and sorted by check time. The same list instance backs the adapter, so the positions passed to
 * onLookUpClick index into records. A null or empty list hides the search bar and the list and
 * shows a no-records note instead.
 */
package com.jallalor.mds.vinc.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.base.BaseContentFragment;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.vinc.DBVincRecordsManager;
import com.jallalor.mds.sdk.vinc.VincRecord;
import com.jallalor.mds.sdk.vinc.VincResult;
import com.jallalor.mds.vinc.RecordActionListener;
import com.jallalor.mds.vinc.VincRecordAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class VincRecordsFragment extends BaseContentFragment implements RecordActionListener {

    private RecyclerView rvResults;
    private TextView tvNoRecordNote;
    private List<VincRecord> records;
    private VincRecordAdapter recordsAdapter;

    private void sortRecords(List<VincRecord> list) {
        // Returns 1 when record1 is older, which puts later check times first; e.g. times 1000 and
        // 2000 end up ordered 2000, 1000.
        Collections.sort(list, new Comparator<VincRecord>() {
            @Override
            public int compare(VincRecord record1, VincRecord record2) {
                Date date1 = toDate(record1.getCheckTime());
                Date date2 = toDate(record2.getCheckTime());

                // 按检测时间倒序排列
                return date1.before(date2) ? 1 : -1;
            }
        });
    }

    /**
     * Wraps epoch milliseconds in a Date for the comparator.
     */
    public static Date toDate(long millis){
        return new Date(millis);
    }

    private void initView(View v) {

        EditText etSearch = (EditText)v.findViewById(R.id.etSearch);
        rvResults = (RecyclerView) v.findViewById(R.id.rvResultList);
        tvNoRecordNote = v.findViewById(R.id.tvNoRecordNote);

        // Loading must come before the visibility choice below, since that choice depends on
        // whether records came back non-empty.
        loadRecords();
        if (records != null && records.size() > 0) {
            v.findViewById(R.id.searchView).setVisibility(View.VISIBLE);
            rvResults.setVisibility(View.VISIBLE);
            tvNoRecordNote.setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.searchView).setVisibility(View.GONE);
            rvResults.setVisibility(View.GONE);
            tvNoRecordNote.setVisibility(View.VISIBLE);
        }
        // The adapter is built even when records is null or empty, and it shares this fragment's
        // list.
        recordsAdapter = new VincRecordAdapter(getHostActivity(), records, this);
        rvResults.setAdapter(recordsAdapter);
        rvResults.setLayoutManager(new LinearLayoutManager(getHostActivity(), RecyclerView.VERTICAL, false));
    }

    private void loadRecords() {
        records = DBVincRecordsManager.getInstance().getVincRecordData();
        // With zero or one record there is nothing to reorder, so sorting is skipped.
        if (records != null && records.size() > 1) {
            sortRecords(records);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        initView(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vinc_records;
    }

    @Override
    public void onLookUpClick(int position) {
        // 查看读取结果
        String json = records.get(position).getResultJson();
        // The TypeToken keeps the generic element type, so Gson can rebuild List<VincResult> from
        // the JSON that VincScanResultActivity.saveRecord stored.
        Type type = new TypeToken<List<VincResult>>(){}.getType();
        ArrayList<VincResult> result = (ArrayList<VincResult>) GsonUtils.fromJson(json, type);

        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("VIN_RESULT", result);
        // SHOW_RESULT true marks this as a replay, so VincScanResultActivity shows the stored list
        // without saving another record.
        intent.putExtra("SHOW_RESULT", true);
        intent.setClass(getContext(), VincScanResultActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

    }

    @Override
    public void onUploadClick(int position) {

    }
}
