/*
 * Shows the VINs gathered by a scan, counts how many systems returned one, and judges whether they
 * all agree. initData reads the result list and a SHOW_RESULT flag from the intent, then computes
 * the count and the normal or abnormal state. It saves a new VincRecord unless the flag marks a
 * replay from the records list, then fills the list and the summary. initView must run first,
 * because initData uses the views it binds.
 */
package com.jallalor.mds.vinc.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util3.SpanHelper;
import com.jallalor.mds.sdk.news.DividerItemDecoration;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.vinc.DBVincRecordsManager;
import com.jallalor.mds.sdk.vinc.VincRecord;
import com.jallalor.mds.sdk.vinc.VincResult;
import com.jallalor.mds.vinc.VinResultAdapter;

import java.util.List;

public class VincScanResultActivity extends VincBaseActivity {

    private RecyclerView resultList;
    private VinResultAdapter resultAdapter;
    private List<VincResult> results;
    private TextView countText;
    private TextView stateText;

    /**
     * 保存读取记录
     */
    private void saveRecord(List<VincResult> results, String vin, String carNum, boolean resultState) {
        // The check time set here is what VincRecordsFragment sorts on. The car number is passed
        // in empty, and the upload state starts false.
        VincRecord record = new VincRecord();
        record.setCheckTime(System.currentTimeMillis());
        record.setCarNum(carNum);
        record.setVin(vin);
        record.setResultState(resultState);
        record.setUploadState(false);

        // The whole result list is stored as JSON; VincRecordsFragment turns it back into a list
        // when the record is opened.
        String json = GsonUtils.toJsonStr(results);
        record.setResultJson(json);

        // Insert failures are only printed, so the result screen is still shown.
        try {
            DBVincRecordsManager.getInstance().insertRecordData(record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示读取结果
     */
    private void showResultSummary(int count, boolean isResultNormal) {
        // 显示读取系统个数
        String matchTarget = " " + count + " ";
        SpannableString span = SpanHelper.applyClickableSpans(String.format(getResources().getString(R.string.vinc_read_vin_result_str), matchTarget),
                matchTarget, true, getResources().getColor(R.color.vinc_jbt_color), null);
        countText.setText(span);

        // 显示结果状态
        String stateStr = getResources().getString(R.string.vinc_read_vin_result_state);
        Drawable stateDrawable;
        // Normal uses vinc_jbt_color and the normal icon; abnormal uses the red text color and the
        // abnormal icon.
        if (isResultNormal) {
            String matchStatus = getString(R.string.vinc_read_vin_result_normal);
            span = SpanHelper.applyClickableSpans(String.format(stateStr, matchStatus),
                    matchStatus, true, getResources().getColor(R.color.vinc_jbt_color), null);
            stateDrawable = getResources().getDrawable(R.drawable.vinc_result_normal);
        } else {
            String matchStatus = getString(R.string.vinc_read_vin_result_abnormal);
            span = SpanHelper.applyClickableSpans(String.format(stateStr, matchStatus),
                    matchStatus, true, getResources().getColor(R.color.vinc_red_text_color), null);
            stateDrawable = getResources().getDrawable(R.drawable.vinc_result_abnormal);
        }
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first.
        stateDrawable.setBounds(0, 0, stateDrawable.getMinimumWidth(), stateDrawable.getMinimumHeight());
        stateText.setText(span);
        stateText.setCompoundDrawables(stateDrawable, null, null, null);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        boolean showResult = false;
        if (intent != null) {
            // If the extra is absent, results stays null and the loop below is skipped.
            results = intent.getParcelableArrayListExtra("VIN_RESULT");
            showResult = intent.getBooleanExtra("SHOW_RESULT", false);
        }

        int count = 0;
        boolean isResultNormal = true;
        String preVin = "";
        // preVin starts at element 0's VIN. Each non-empty VIN is counted and compared with the
        // previous non-empty one, and any mismatch marks the result abnormal; empty VINs are
        // skipped. Example: A, "", A, B gives count 3, abnormal, with preVin ending at B.
        if (results != null && results.size() > 0) {
            VincResult obdResult = results.get(0);
            preVin = obdResult.getVin();

            for (VincResult result : results) {
                if (!TextUtils.isEmpty(result.getVin())) {
                    count++;
                    // 判断读取结果正常
                    if (!TextUtils.isEmpty(preVin) && !preVin.equals(result.getVin())) {
                        isResultNormal = false;
                    }

                    preVin = result.getVin();
                }
            }

        }

        // The saved VIN is the last non-empty VIN seen, or "" if there was none.
        if (!showResult) {
            // 保存读取记录
            saveRecord(results, preVin, "", isResultNormal);
        }

        // The adapter is built even when results is null.
        resultAdapter = new VinResultAdapter(this, results, R.layout.vinc_scan_result_list_item);
        resultList.setAdapter(resultAdapter);

        // 显示读取结果
        showResultSummary(count, isResultNormal);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        resultList = findViewById(R.id.rvVincScanResultList);
        TextView resultTitle = findViewById(R.id.tvResultTitle);
        countText = findViewById(R.id.tvResultCount);
        stateText = findViewById(R.id.tvResultState);

        resultList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        resultList.addItemDecoration(new DividerItemDecoration(this));
    }

    @Override
    public void initTitle() {
        title = getString(R.string.vinc_show_result_title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vinc_scan_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates getIntent only; initData runs from onCreate alone.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
