/*
 * Edits a store's service area: a province, city and area triple chosen on SelectAddressActivity,
 * plus a typed detailed address. initData prefills both from the launching intent's extras and
 * seeds storeMessageInfo. Tapping the area row opens the address picker under request code 1,
 * first requesting location permissions through PermissionRequester when fine location is not
 * held. onActivityResult copies the picked values back into the fields, the label and
 * storeMessageInfo. The right title button validates everything, posts it on EventBus as
 * STORE_SERVER_AREA_CONFIRM, hides the keyboard and closes the screen.
 */
package com.jallalor.mds.storeInfo;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.permission.PermissionCallback;
import com.jallalor.mds.sdk.permission.PermissionRequester;
import com.jallalor.mds.sdk.permission.PermissionUtils;
import com.jallalor.mds.sdk.technicalbean.Event;
import com.jallalor.mds.sdk.technicalbean.StoreMessage;
import com.jallalor.mds.sdk.technicalbean.StoreMessageInfo;
import com.jallalor.mds.view.TitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.EventBus;

/**
 * 服务区域基本信息
 */
public class ServiceAreaActivity extends ActivityBase implements View.OnClickListener, PermissionCallback {
    /**
     * Latest region values: they come from the intent extras at first and from the picker's result
     * after a pick. Any of them may be null.
     */
    private String province, city, area, addressDetail;
    @ViewInject(R.id.area_linear)
    private LinearLayout areaLinear;
    @ViewInject(R.id.multiedit)
    private MultiEditInputView multiEditView;
    @ViewInject(R.id.area_text)
    private TextView areaText;
    /**
     * Collects what the confirm button posts. The region parts are set on load and after each
     * pick; the address is set only at confirm.
     */
    private StoreMessageInfo storeMessageInfo;

    //动态申请权限的回调方法


    @Override
    public void requestPermissionsFail() {
        // Called when the location permissions are refused. It reports this with the location
        // permission tip text and two button labels.
        questionDlg(context.getString(R.string.permission_msg_tip_location), context.getString(R.string.permission_msg_get),
                context.getString(R.string.permission_msg_cancel), "left");
    }

    @Override
    public void requestPermissionsSuccess() {
        // Once the permissions are granted, the picker opens exactly as when they were already
        // held.
        startActivityForResult(SelectAddressActivity.class, 1);
    }

    @Override
    public int getPermissionsRequestCode() {
        // Code for the permission request, kept apart from the activity request codes used
        // elsewhere in this class.
        return 0;
    }

    @Override
    public String[] getPermissions() {
        // Both location permissions are requested together, while onClick only checks fine
        // location before deciding to request.
        return new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
    }

    private void initData() {
        //收集参数
        storeMessageInfo = new StoreMessageInfo();
        Bundle bundle = getIntent().getExtras();
        ServiceAreaActivity.this.province = bundle.getString("province");
        ServiceAreaActivity.this.city = bundle.getString("city");
        ServiceAreaActivity.this.area = bundle.getString("area");
        ServiceAreaActivity.this.addressDetail = bundle.getString("address_detail");
        multiEditView.setContentText(addressDetail);
        storeMessageInfo.setProvince(province);
        storeMessageInfo.setCity(city);
        storeMessageInfo.setRegion(area);
        // Null parts become empty strings, so the label always has two separating spaces. For
        // example, province "P", city null and area "A" show "P  A".
        areaText.setText((ServiceAreaActivity.this.province == null ? "" : ServiceAreaActivity.this.province) + " "
                + (ServiceAreaActivity.this.city == null ? "" : ServiceAreaActivity.this.city) + " "
                + (ServiceAreaActivity.this.area == null ? "" : ServiceAreaActivity.this.area));
        multiEditView.setContentText(addressDetail);
        // Created here so the area row's click handler can request permissions. The activity
        // itself implements PermissionCallback to receive the outcome.
        mPermissionHelper = new PermissionRequester(this, this);
    }

    private void setListener() {
        areaLinear.setOnClickListener(this);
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
                try {
                    // An empty province, city or region blocks confirmation with a hint. A null
                    // value instead makes equals throw; the catch below swallows this, so nothing
                    // is posted and the screen stays open.
                    if (storeMessageInfo.getProvince().equals("") || storeMessageInfo.getCity().equals("") || storeMessageInfo.getRegion().equals("")) {
                        ToastUtil.showToastRes(getActivity(), R.string.store_selectarea_hint);
                        return;
                    }
                    // The typed detailed address is also required. Only an exactly empty string is
                    // rejected.
                    if (multiEditView.getContentText().equals("")) {
                        ToastUtil.showToastRes(getActivity(), R.string.store_area_hint);
                        return;
                    }
                    storeMessageInfo.setAddress(multiEditView.getContentText());
                    // The address is set just before posting, so listeners get the final text
                    // together with the region parts.
                    EventBus.getDefault().post(new StoreMessage(storeMessageInfo, Event.STORE_SERVER_AREA_CONFIRM));
                    hideKeyboard();
                    finish();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 隐藏键盘
     */

    public void hideKeyboard() {
        // Hides the soft keyboard using the window token of the view that currently has focus in
        // this activity.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity()
                        .getCurrentFocus()
                        .getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mTitleBar.setTitleText(getString(R.string.tech_area_title));
        mTitleBar.setLeftIcon(R.drawable.back);
        mTitleBar.setRightText(R.string.bn_yes);
        mLead.setVisibility(View.GONE);
        initData();
        setListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the address picker's result (code 1) is handled. A pick that returns no data intent
        // changes nothing, and the settings screen's result is not handled here.
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            StringBuilder result = new StringBuilder();
            ServiceAreaActivity.this.province = bundle.getString("province");
            ServiceAreaActivity.this.city = bundle.getString("city");
            ServiceAreaActivity.this.area = bundle.getString("area");
            // The picker's result also replaces the detailed address, not just the region.
            ServiceAreaActivity.this.addressDetail = bundle.getString("address_detail");

            // Uses the same null-to-empty formatting as initData.
            result.append((ServiceAreaActivity.this.province == null ? "" : ServiceAreaActivity.this.province) + " ")
                    .append((ServiceAreaActivity.this.city == null ? "" : ServiceAreaActivity.this.city) + " ")
                    .append((ServiceAreaActivity.this.area == null ? "" : ServiceAreaActivity.this.area));
            areaText.setText(result);
            multiEditView.setContentText(addressDetail);
            // storeMessageInfo is updated too, so the confirm check sees the picked region.
            storeMessageInfo.setProvince(province);
            storeMessageInfo.setCity(city);
            storeMessageInfo.setRegion(area);
        }
    }

    /**
     * Holds the most recent dialog built by questionDlg.
     */
    private QuestionDialog alertDialog = null;

    @Override
    public void questionDlg(String message, final String btnYesText, String btnNoText) {
        QuestionDialog.Builder builderAlert = new QuestionDialog.Builder(context);
        builderAlert.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builderAlert.setMessage(message);
        builderAlert.setYesButton(btnYesText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //请求获取详细权限信息
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Targets this app's details page in system settings, where permissions can be
                // granted by hand.
                Uri uri = Uri.fromParts("package", ServiceAreaActivity.this.getPackageName(), null);
                intent.setData(uri);
                ServiceAreaActivity.this.startActivityForResult(intent, 0x1388);
                dialog.dismiss();
            }
        });
        builderAlert.setNoButton(btnNoText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alertDialog = builderAlert.create();
        alertDialog.setOwnerActivity(this);
        // The dialog can't be cancelled or closed by an outside touch, so one of its two buttons
        // must be pressed.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.area_linear:
                //地区选择
                if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    startActivityForResult(SelectAddressActivity.class, 1);
                    break;
                }
                mPermissionHelper.requestPermissions();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_service_area;
    }

}
