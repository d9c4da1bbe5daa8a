/*
 * Settings screen fragment that turns taps on its rows into either a slide-in launch of another
 * activity or a confirm-then-clear cache flow. onCreateView finds the rows, makes this fragment
 * their click listener and shows the current cache size. onClick checks each tap against a click
 * filter, then dispatches by view id. The clear-cache row opens a non-cancelable question dialog,
 * and its Yes button starts an asynchronous clear. The clear's callback refreshes the size,
 * dismisses the loading dialog and reports the outcome.
 */
package com.jallalor.mds.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallalor.mds.activity.MyDeviceActivity;
import com.jallalor.mds.activity.SystemSettingsActivity;
import com.jallalor.mds.base.BaseContentFragment;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.feedback.FeedbackActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util.CacheCleaner;
import com.jallalor.mds.sdk.util3.AppUtils;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.storeInfo.StoreDataInfoActivity;
import com.jallalor.mds.technicianInfo.TechnicianInfoActivity;

public class MySettingsFragment extends BaseContentFragment implements View.OnClickListener {

    /**
     * Row views looked up in initView; setClickListeners dereferences them, so initView has to run
     * first.
     */
    private LinearLayout personalLayout, storeInfoLayout, deviceLayout, feedbackLayout, systemSettingLayout;
    private TextView informationText;
    /**
     * Kept as a field so the button listeners can dismiss it; each call to showClearCacheDialog
     * replaces it.
     */
    private QuestionDialog dialog = null;
    /**
     * Written once when the view is built and again after a successful clear.
     */
    private TextView cacheSizeText;
    /**清除缓存*/
    private void clearCache(){
        // The loading dialog stays up across the asynchronous clear; onCacheCleared dismisses it
        // on both the success and the failure path.
        LoadingDialog.showLoading(getHostActivity(), R.string.clearing_cache, false, false, null);
        CacheCleaner.clearAll(getHostActivity(), this::onCacheCleared);
    }
    /**
     * 开启一个新的Activity
     * @param c
     */
    private void openSettingsScreen(Class<?> c) {
        Intent intent = new Intent();
        intent.setClass(getHostActivity(), c);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Called right after startActivity so the new screen slides in from the right while this
        // one leaves to the left.
        getHostActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    private void onCacheCleared(boolean successful){
        try {
            // A false result is turned into an exception so it shares the catch path: dismiss the
            // loading dialog and show the failure toast. Any exception from the steps below also
            // ends there, after whatever steps already ran.
            if (!successful) throw new IllegalStateException("cache not cleared");
            sharedFileUtils.clearAll();
            // The size is re-read so the label shows what remains after clearing.
            cacheSizeText.setText(CacheCleaner.getTotalCacheSize(getHostActivity()));
            LoadingDialog.dismissLoading();
            ToastUtil.showToastRes(getHostActivity(), R.string.clear_cache_success_hint);
            AppUtils.reset(getHostActivity());
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.dismissLoading();
            ToastUtil.showToastRes(getHostActivity(), R.string.clear_cache_fail_hint);
        }
    }
    private void initCacheView(View parent) {
        // The clear-cache row gets its listener here rather than in setClickListeners.
        parent.findViewById(R.id.llClearCache).setOnClickListener(this);
        cacheSizeText = parent.findViewById(R.id.tv_cache_file_size);
        // If the size cannot be read, the label keeps its layout text.
        try {
            String cacheSize = CacheCleaner.getTotalCacheSize(getHostActivity());
            cacheSizeText.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 方法摘要：设置监听器
     */
    private void setClickListeners() {
        personalLayout.setOnClickListener(this);
        storeInfoLayout.setOnClickListener(this);
        deviceLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        systemSettingLayout.setOnClickListener(this);
    }

    /**
     *  方法摘要：初始化view
     */
    private void initView(View parent) {
        personalLayout = parent.findViewById(R.id.llSetPersonal);
        storeInfoLayout = parent.findViewById(R.id.llStoreInfo);
        deviceLayout = parent.findViewById(R.id.llSetDevice);
        feedbackLayout = parent.findViewById(R.id.llSuggestionsAndFeedback);
        systemSettingLayout = parent.findViewById(R.id.llSystemSetting);
        informationText = parent.findViewById(R.id.tvInformation);
        initCacheView(parent);
    }
    /**
     * 显示清除缓存
     * mes 提示信息
     */
    public void showClearCacheDialog(String mes) {
        QuestionDialog.Builder builder = new QuestionDialog.Builder(getHostActivity());
        builder.setTitleRes(R.string.str_alert_info_caption);
        builder.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        builder.setMessage(mes);
        builder.setYesButton(getString(R.string.str_alert_info_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearCache();
                // The dialog parameter shadows the field, so the field is reached through the
                // outer instance. By this point clearCache has already shown the loading dialog.
                MySettingsFragment.this.dialog.dismiss();
            }
        });
        builder.setNoButton(getString(R.string.str_alert_info_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MySettingsFragment.this.dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.setOwnerActivity(getHostActivity());
        // Neither a back press nor an outside touch closes it, so only Yes or No can.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 方法摘要：点击事件
     * param：v 控件对象
     */
    public void onClick(View v) {
        // Only a filter result of 1 for this view with a 500 ms window lets the tap through; any
        // other result ends it here.
        if(ClickFilter.filterClick(v, 500) != 1){
            return;
        }
        switch (v.getId()) {
            case R.id.llSetPersonal:
                openSettingsScreen(TechnicianInfoActivity.class);
                break;
            case R.id.llStoreInfo:
                openSettingsScreen(StoreDataInfoActivity.class);
                break;
            case R.id.llSetDevice:
                openSettingsScreen(MyDeviceActivity.class);
                break;
            case R.id.llSuggestionsAndFeedback:
                openSettingsScreen(FeedbackActivity.class);
                break;
            case R.id.llSystemSetting:
                openSettingsScreen(SystemSettingsActivity.class);
                break;
            case R.id.llClearCache://清除缓存
                // The confirmation text is passed in as the dialog message; the dialog itself does
                // not start the clear until Yes is pressed.
                String str = getResources().getString(R.string.string_confirm_clear_cache);
                showClearCacheDialog(str);
                break;
            default:
                break;
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_settings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // initView must come before setClickListeners, which uses the fields it assigns. Both work
        // on the root view built by super.onCreateView.
        initView(rootView);
        setClickListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
