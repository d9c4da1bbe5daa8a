/*
 * Hosts the vehicle inspection flow: it opens on VehicleInfoFragment and tracks the current
 * fragment, which the title bar's finish button and the back key branch on. Fragments drive the
 * title text and the finish button through EventBus Messages handled in onEvent and keyed by what
 * codes; code 110, posted by OBDCheckFinishFragment, returns to vehicle info. The server icon
 * starts the AnChe socket connection from the stored address and port. The back key lets each
 * step's fragment handle it first and resets the title when the fragment consumes it.
 */
package com.jallalor.mds.obdproject;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSocket;

import org.greenrobot.eventbus.EventBus;

public class OBDWriteInforActivity extends OBDBaseActivity implements View.OnClickListener {

    /**
     * Each call makes a new VehicleInfoFragment, records it as the current fragment and pushes it;
     * the title is set here because no event code in onEvent covers this step.
     */
    private void showVehicleInfo() {
        popFragment();
        mTitleBar.setTitleText("登记车辆信息");
        VehicleInfoFragment fragment = instantiateFragment(VehicleInfoFragment.class, null);
        setCurrentFragment(fragment);
        pushFragment(fragment, true);
    }

    private void initView() {
        findViewById(R.id.btFinish).setVisibility(View.VISIBLE);
        findViewById(R.id.ivServer).setVisibility(View.VISIBLE);
        findViewById(R.id.ivBluetooth).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.ivServer)).setOnClickListener(this);
        // The icons start from the Bluetooth connecting state and the socket state as they are
        // now.
        boolean bluetoothState = BluetoothConnector.getInstance().isConnecting();
        updateBluetoothConnectState(bluetoothState);
        int state = AnCheSocket.getInstance().getConnectState();
        updateOBDSocketConnectState(state);
        mLead.setVisibility(View.GONE);
        findViewById(R.id.btFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From vehicle info the activity finishes; from any of the seven listed step
                // fragments it returns to vehicle info; with any other current fragment the button
                // does nothing.
                if (getCurrentFragment() instanceof VehicleInfoFragment) {
                    finish();
                } else if (getCurrentFragment() instanceof ObdSelectFragment) {
                    showVehicleInfo();
                } else if (getCurrentFragment() instanceof OBDIndicatorFragment) {
                    showVehicleInfo();
                } else if (getCurrentFragment() instanceof OBDConnectFragment) {
                    showVehicleInfo();
                } else if (getCurrentFragment() instanceof OBDCheckFinishFragment) {
                    showVehicleInfo();
                } else if (getCurrentFragment() instanceof AppearanceTestFragment) {
                    showVehicleInfo();
                } else if (getCurrentFragment() instanceof OBDUploadPhotoFragment) {
                    showVehicleInfo();
                } else if (getCurrentFragment() instanceof OBDCheckResultFragment) {
                    showVehicleInfo();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivServer:
                // 1002: already connected to the server
                if (AnCheSocket.getInstance().getConnectState() == AnCheSocket.ANCHE_SOCKET_CONNECTED) {
                    break;
                }
                // Both values come from preferences; an empty address or port 0 counts as not
                // configured and only shows a toast.
                String socketIP = mSharedFileUtils.getAncheSocketAddr();
                int socketPort = mSharedFileUtils.getAncheSocketPort();
                if (!TextUtils.isEmpty(socketIP) && socketPort != 0) {
                    AnCheSocket.getInstance().startConnect(socketIP, socketPort);
                } else {
                    ToastUtil.showToastWithDuration(getApplicationContext(), getString(R.string.an_che_str_server_not_set), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    @Override
    protected int getContainerId() {
        return R.id.rlContent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_obd_infor_null_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        showVehicleInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEvent(Message message) {
        // The base handler runs first for every message; the codes below only adjust the title and
        // the finish button.
        super.onEvent(message);
        switch (message.what) {
            case 102:
                mTitleBar.setTitleText("选择检测项目");
                break;
            case 103:
                mTitleBar.setTitleText("观察故障指示器");
                break;
            case 104:
                mTitleBar.setTitleText("连接车辆OBD");
                break;
            case 105:
                mTitleBar.setTitleText("OBD数据");
                // Once hidden by 105 or 107, the button comes back only with code 106 carrying
                // true or with code 113.
                findViewById(R.id.btFinish).setVisibility(View.GONE);
                break;
            case 106:
                mTitleBar.setTitleText("检测报告");
                // Obj must be a Boolean: unboxing a null throws NullPointerException and another
                // type throws ClassCastException.
                if ((boolean) message.obj) {
                    findViewById(R.id.btFinish).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.btFinish).setVisibility(View.GONE);
                }
                break;
            case 107:
                mTitleBar.setTitleText("环保排放检测");
                findViewById(R.id.btFinish).setVisibility(View.GONE);
                break;
            case 108:
                mTitleBar.setTitleText("外观检测");
                break;
            case 110:
                // Posted by OBDCheckFinishFragment's finish button.
                showVehicleInfo();
                break;
            case 113:
                mTitleBar.setTitleText("检测结束");
                findViewById(R.id.btFinish).setVisibility(View.VISIBLE);
                break;
        }
        // Runs for every code, handled or not, and stops EventBus from delivering the message to
        // lower-priority subscribers.
        EventBus.getDefault().cancelEventDelivery(message);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of back is handled here; every other key and action goes to the
        // default handling at the end.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (getCurrentFragment() instanceof VehicleInfoFragment) {
                finish();
                return true;
            } else if (getCurrentFragment() instanceof ObdSelectFragment) {
                // Each step fragment decides first: true falls through to the default back
                // handling, false means it handled back itself and the title is reset to the step
                // before it.
                if (((ObdSelectFragment) getCurrentFragment()).handleBack()) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    mTitleBar.setTitleText("登记车辆信息");
                    return true;
                }
            } else if (getCurrentFragment() instanceof OBDIndicatorFragment) {
                if (((OBDIndicatorFragment) getCurrentFragment()).handleBackPressed()) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    // Matches the title set for event code 102, the select step.
                    mTitleBar.setTitleText("选择检测项目");
                    return true;
                }
            } else if (getCurrentFragment() instanceof OBDConnectFragment) {
                if (((OBDConnectFragment) getCurrentFragment()).handleBackPressed()) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    mTitleBar.setTitleText("观察故障指示器");
                    return true;
                }
            } else if (getCurrentFragment() instanceof AppearanceTestFragment) {
                if (((AppearanceTestFragment) getCurrentFragment()).handleBackPress()) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    mTitleBar.setTitleText("选择检测项目");
                    return true;
                }
            } else if (getCurrentFragment() instanceof OBDUploadPhotoFragment) {
                if (((OBDUploadPhotoFragment) getCurrentFragment()).handleBackPressed()) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    mTitleBar.setTitleText("选择检测项目");
                    return true;
                }
            } else {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
