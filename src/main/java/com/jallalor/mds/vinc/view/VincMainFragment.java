/*
 * Entry screen of the VIN check: shows whether the Bluetooth VCI link is up and enables a start
 * button that opens VincScanActivity. refresh reads the state from the BluetoothConnector
 * singleton and updates both the button and the status text. It runs once after the views are
 * bound in onCreateView, and it overrides the base fragment's refresh.
 */
package com.jallalor.mds.vinc.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jallalor.mds.base.BaseContentFragment;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.ble.BluetoothConnector;

public class VincMainFragment extends BaseContentFragment {

    private Button btnStartDetection;
    private TextView tvConnectState;

    /**
     * 跳转页面
     */
    private void startActivityByClass(Class<?> targetClass) {
        Intent intent = new Intent();
        intent.setClass(getHostActivity(), targetClass);
        // NEW_TASK together with SINGLE_TOP means an instance already on top is reused and gets
        // onNewIntent instead of a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void initView(View view) {
        btnStartDetection = view.findViewById(R.id.btStartDetection);
        btnStartDetection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityByClass(VincScanActivity.class);
            }
        });

        tvConnectState = view.findViewById(R.id.tvVciConnectState);

        // Must come after both findViewById calls, because refresh dereferences both views.
        refresh();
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
    public void refresh() {
        // The start button is enabled only while isConnecting reports true, so a scan cannot be
        // launched from here without a link.
        if (BluetoothConnector.getInstance().isConnecting()) {
            btnStartDetection.setEnabled(true);
            tvConnectState.setText(R.string.vinc_vci_is_connected_hint);
            tvConnectState.setTextColor(getResources().getColor(R.color.vinc_green_text_color));
        } else {
            btnStartDetection.setEnabled(false);
            tvConnectState.setText(R.string.vinc_vci_is_unconnected_hint);
            tvConnectState.setTextColor(getResources().getColor(R.color.vinc_gray_text_color));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vinc_main;
    }

}
