/*
 * Gives its subclasses a shared title bar and refreshes the Bluetooth status on each resume.
 * onCreate styles the bar and fills the title, which the subclass supplies through initTitle.
 * onResume updates the connection icon from the shared BluetoothConnector.
 */
package com.jallalor.mds.vinc.view;

import android.os.Bundle;
import android.view.View;

import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.ble.BluetoothConnector;

public abstract class VincBaseActivity extends AnalyseActivity {

    protected String title;


    private void initTitleBar() {
        mTitleBar.setRightIconVisibility(View.GONE);
        mTitleBar.setLeftIconVisibility(View.GONE);
        mTitleBar.setVciConnectIconVisibility(View.VISIBLE);
        setDividerLineVisibility(View.VISIBLE);
        mLead.setVisibility(View.GONE);
        // The subclass must fill title here, since it is read just below; if it leaves title null,
        // the bar shows an empty string.
        initTitle();
        if (title != null){
            mTitleBar.setTitleText(title);
        }else {
            mTitleBar.setTitleText("");
        }
        setTitleBarBackgroud(getResources().getDrawable(R.color.vinc_white_color));
        mTitleBar.setTitleTextColor(getResources().getColor(R.color.vinc_master_text_color));
    }

    public abstract void initTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the icon also reflects connection changes made while another
        // screen was in front.
        updateBluetoothConnectState(BluetoothConnector.getInstance().isConnecting());
    }
}
