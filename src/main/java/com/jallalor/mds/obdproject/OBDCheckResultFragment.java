/*
 * onCreateView inflates through the base fragment, fills the header from AnCheSingleton and the
 * vehicle data, then builds the report and shows it. initView must run before showReport, because
 * showReport writes into the result views that initView looks up. The data-stream button is the
 * only view wired to onClick. Its click opens the data stream fragment with this fragment's own
 * arguments.
 */
package com.jallalor.mds.obdproject;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.nmobd.NmobdReport;
import com.jallalor.mds.sdk.obdproject.OBDParametersList;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSocket;
import com.jallalor.mds.sdk.obdproject.anche.bean.JBTCheckResultBean;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.presenter.FormatObdScanResultDataPresenter;
import com.jallalor.mds.sdk.util3.ClickFilter;

/**
 * 检测报告：判定本次检测结果并存入检测记录。"is_upload" 为 true 时把报告发给上位机，
 * "button_visible" 为 true 时可进入数据流界面（参数原样交给 OBDDataStreamFragment）。
 */
public class OBDCheckResultFragment extends OBDBaseFragment {
    private TextView resultText;
    private TextView reCheckText;
    private Button dataStreamButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_obd_check_result_layout;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        initView(parent);
        // The report comes from FormatObdScanResultDataPresenter.initDate; the result views have
        // to be found already.
        showReport(new FormatObdScanResultDataPresenter().initDate());
        return parent;
    }

    private void initView(View parent) {
        ((TextView) parent.findViewById(R.id.tvSN)).setText(AnCheSingleton.getInstance().getVciSn());
        ((TextView) parent.findViewById(R.id.tvAPPVersion)).setText(AnCheSingleton.getInstance().getSoftVersion());
        ((TextView) parent.findViewById(R.id.tvDiagnosisVersion)).setText(AnCheSingleton.getInstance().getHardVersion());
        ((TextView) parent.findViewById(R.id.tvLicensePlate)).setText(OBDParametersList.getVehicleData().getPlateNum());
        ((TextView) parent.findViewById(R.id.tvFuel)).setText(AnCheSingleton.getInstance().getFuel());
        resultText = (TextView) parent.findViewById(R.id.tvResult);
        reCheckText = (TextView) parent.findViewById(R.id.tvCheckContent);
        dataStreamButton = (Button) parent.findViewById(R.id.btNextView);
        dataStreamButton.setOnClickListener(this);
        // Visible only when the caller asked for it and also passed a data_stream text; a missing
        // flag means hidden.
        dataStreamButton.setVisibility(getArguments().getBoolean("button_visible", false)
                && getArguments().getString("data_stream") != null ? View.VISIBLE : View.GONE);
    }

    private void showReport(NmobdReport report) {
        // The check-result JSON is parsed here only for display; the upload below sends the raw
        // text unchanged.
        JBTCheckResultBean result = GsonUtils.fromJson(report.getCheckResultsJson(), JBTCheckResultBean.class);
        // getJcjg fills the result line and getRedetterm fills the re-check line.
        resultText.setText(result.getJcjg());
        reCheckText.setText(result.getRedetterm());
        // Runs from onCreateView, so each creation of the view sends the report once more when the
        // flag is set.
        if (getArguments().getBoolean("is_upload", false)) {
            AnCheSocket.getInstance().sendJbtResultData(report.getCheckResultsJson());
        }
    }

    @Override
    public void onClick(View v) {
        // The click goes on only when ClickFilter.check returns 1; any other value drops it.
        if (ClickFilter.check(getActivity(), 500L) != 1) {
            return;
        }
        if (v.getId() == R.id.btNextView) {
            // The same arguments bundle is passed on, so the data stream fragment gets data_stream
            // and the flags unchanged.
            addFragment(newFragment(OBDDataStreamFragment.class, getArguments()), false);
        }
    }
}
