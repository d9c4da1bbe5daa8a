/*
 * Shows and edits two stored update settings, one for diagnosis and one for the menu: an update
 * period (0 every day, 1 every week, 2 every month) and a WiFi auto-update flag. onCreate reads
 * the stored values from mSharedFileUtils and only renders them. Each set* method writes the store
 * first and then refreshes its view, so the screen and the store match. Every click, including the
 * period dialog's option rows, goes through the single onClick, and updateType records which
 * section opened the dialog.
 */
package com.jallalor.mds.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.dialog2.UpdatePeriodDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util3.ClickFilter;

/**
 * <p>
 * 描述：更新设置，包括诊断语言包、菜单语言包的更新周期以及WiFi下自动更新开关。
 */
public class UpdateSettingsActivity extends ActivityBase implements View.OnClickListener {

    private CheckBox diagnosisWifiAutoUpdateCheckBox;
    private CheckBox menuWifiAutoUpdateCheckBox;
    private LinearLayout diagnosisUpdateSetLayout;
    private LinearLayout menuUpdateSetLayout;

    private TextView diagnosisUpdatePeriodText;
    private TextView menuUpdatePeriodText;

    private LinearLayout diagnosisWifiAutoUpdateLayout;
    private LinearLayout menuWifiAutoUpdateLayout;

    /**
     * Holds the most recently built dialog so that the option-row clicks in onClick can dismiss
     * it; it stays null until showUpdatePeriodDialog first runs.
     */
    private UpdatePeriodDialog updatePeriodDialog = null;
    /**
     * Written in onClick just before the dialog opens and read when a period row is picked; a
     * value other than 0 or 1 makes setUpdatePeriod do nothing.
     */
    private int updateType = 0; // 0,diagnosis; 1,menu

    /*
        设置诊断语言更新周期
     */
    private void setDiagnosisUpdatePeriod(int period) {
        // The store is written before the text is refreshed, so the label always shows the value
        // just saved.
        mSharedFileUtils.setDiagnosisUpdatePeriod(period);
        showDiagnosisUpdatePeriod(period);
    }

    /*
        设置诊断语言包wifi下自动更新
     */
    private void setDiagnosisWifiAutoUpdate(boolean enable) {
        mSharedFileUtils.setDiagnosisWifiAutoUpdate(enable);
        showDiagnosisWifiAutoUpdate(enable);
    }

    /*
        设置菜单语言更新周期
     */
    private void setMenuUpdatePeriod(int period) {
        mSharedFileUtils.setMenuUpdatePeriod(period);
        showMenuUpdatePeriod(period);
    }

    /*
         设置菜单语言包wifi下自动更新
     */
    private void setMenuWifiAutoUpdate(boolean enable) {
        mSharedFileUtils.setMenuWifiAutoUpdate(enable);
        showMenuWifiAutoUpdate(enable);
    }

    /*
        设置更新周期
     */
    private void setUpdatePeriod(int type, int period) {
        // Routes a picked period to the section recorded in updateType, for example type 1 with
        // period 2 stores a monthly menu period.
        if(type == 0){
            setDiagnosisUpdatePeriod(period);
        }else if(type == 1){
            setMenuUpdatePeriod(period);
        }
    }

    /*
        显示诊断语言更新周期
     */
    private void showDiagnosisUpdatePeriod(int period) {
        // Any period other than 0, 1 or 2 matches no case and leaves the label's current text
        // unchanged.
        switch (period) {
            case 0:
                diagnosisUpdatePeriodText.setText(R.string.update_every_date);
                break;
            case 1:
                diagnosisUpdatePeriodText.setText(R.string.update_every_week);
                break;
            case 2:
                diagnosisUpdatePeriodText.setText(R.string.update_every_month);
                break;
        }
    }

    /*
        显示诊断语言wifi下自动更新
     */
    private void showDiagnosisWifiAutoUpdate(boolean enable) {
        diagnosisWifiAutoUpdateCheckBox.setChecked(enable);
    }

    /*
        显示菜单语言更新周期
     */
    private void showMenuUpdatePeriod(int period) {
        switch (period) {
            case 0:
                menuUpdatePeriodText.setText(R.string.update_every_date);
                break;
            case 1:
                menuUpdatePeriodText.setText(R.string.update_every_week);
                break;
            case 2:
                menuUpdatePeriodText.setText(R.string.update_every_month);
                break;
        }
    }

    /*
        显示菜单语言包wifi下自动更新
     */
    private void showMenuWifiAutoUpdate(boolean enable) {
        menuWifiAutoUpdateCheckBox.setChecked(enable);
    }

    /*
        初始化View
     */
    private void initView() {
        // These fields must be bound before onCreate calls the show* methods, which dereference
        // them.
        diagnosisUpdatePeriodText = findViewById(R.id.tvDiagnosisUpdatePeriod);
        diagnosisUpdateSetLayout = findViewById(R.id.diagnosisUpdateSet);
        diagnosisWifiAutoUpdateCheckBox = findViewById(R.id.cbDiagnosisWifiAutoUpdate);
        diagnosisWifiAutoUpdateLayout = findViewById(R.id.diagnosisWifiAutoUpdate);

        menuUpdatePeriodText = findViewById(R.id.tvMenuUpdatePeriod);
        menuUpdateSetLayout = findViewById(R.id.menuUpdateSet);
        menuWifiAutoUpdateCheckBox = findViewById(R.id.cbMenuWifiAutoUpdate);
        menuWifiAutoUpdateLayout = findViewById(R.id.menuWifiAutoUpdate);


        // The checkbox and its surrounding row share one listener and one case in onClick, so
        // tapping either one toggles the same stored flag.
        diagnosisUpdateSetLayout.setOnClickListener(this);
        diagnosisWifiAutoUpdateCheckBox.setOnClickListener(this);
        diagnosisWifiAutoUpdateLayout.setOnClickListener(this);

        menuUpdateSetLayout.setOnClickListener(this);
        menuWifiAutoUpdateCheckBox.setOnClickListener(this);
        menuWifiAutoUpdateLayout.setOnClickListener(this);
    }

    /*
        显示更新周期对话框
     */
    public void showUpdatePeriodDialog(int titleResId) {
        // A new dialog is built on every call, and this activity is its click listener, so clicks
        // on its llUpdateEvery* rows reach onClick below.
        UpdatePeriodDialog.UpdatePeriodDialogBuilder builder = new UpdatePeriodDialog.UpdatePeriodDialogBuilder(context);
        builder.setTitle(titleResId);
        builder.setClickListener(this);
        updatePeriodDialog = builder.build();
        updatePeriodDialog.setOwnerActivity(getActivity());
        updatePeriodDialog.setCancelable(false);
        updatePeriodDialog.setCanceledOnTouchOutside(true);
        updatePeriodDialog.show();
    }

    @Override
    public void onClick(View v) {
        // A click is handled only when ClickFilter.checkClick with a 500 ms window returns 1;
        // otherwise it is dropped.
        if (ClickFilter.checkClick(v, 500L) != 1) {
            return;
        }

        switch (v.getId()){
            case R.id.diagnosisUpdateSet:
                // updateType must be set before the dialog appears, because the row handlers below
                // read it to pick the setting.
                updateType = 0;
                showUpdatePeriodDialog(R.string.diagnosis_update_period);
                break;
            case R.id.diagnosisWifiAutoUpdate:
            case R.id.cbDiagnosisWifiAutoUpdate:
                // The new value is the negation of the stored isDiagnosisWifiAutoUpdate() flag,
                // not the checkbox's own state. Clicking the checkbox has already flipped it, and
                // setDiagnosisWifiAutoUpdate then sets it explicitly, so the checkbox and row stay
                // in step.
                boolean isEnable = mSharedFileUtils.isDiagnosisWifiAutoUpdate();
                setDiagnosisWifiAutoUpdate(!isEnable);
                break;
            case R.id.menuUpdateSet:
                updateType = 1;
                showUpdatePeriodDialog(R.string.menu_update_period);
                break;
            case R.id.menuWifiAutoUpdate:
            case R.id.cbMenuWifiAutoUpdate:
                // Reuses the isEnable variable declared in the diagnosis case, which is in scope
                // across the whole switch, and flips the stored menu flag the same way.
                isEnable = mSharedFileUtils.isMenuWifiAutoUpdate();
                setMenuWifiAutoUpdate(!isEnable);
                break;

            case R.id.llUpdateEveryDate:
                // Row clicks come from the dialog built in showUpdatePeriodDialog, so
                // updatePeriodDialog has been assigned by the time they arrive.
                updatePeriodDialog.dismiss();
                // Example: after tapping menuUpdateSet, updateType is 1, so this row calls
                // setMenuUpdatePeriod(0), which stores 0 and shows the every-day text.
                setUpdatePeriod(updateType, 0);
                break;

            case R.id.llUpdateEveryWeek:
                updatePeriodDialog.dismiss();
                setUpdatePeriod(updateType, 1);
                break;

            case R.id.llUpdateEveryMonth:
                updatePeriodDialog.dismiss();
                setUpdatePeriod(updateType,2);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        // The stored values are read and passed straight to the show* methods rather than the set*
        // methods, so opening the screen writes nothing back.
        boolean menuAutoUpdate = mSharedFileUtils.isMenuWifiAutoUpdate();
        boolean diagnosisAutoUpdate = mSharedFileUtils.isDiagnosisWifiAutoUpdate();
        int diagnosisUpdatePeriod = mSharedFileUtils.getDiagnosisUpdatePeriod();
        int menuUpdatePeriod = mSharedFileUtils.getMenuUpdatePeriod();


        showMenuWifiAutoUpdate(menuAutoUpdate);
        showDiagnosisWifiAutoUpdate(diagnosisAutoUpdate);
        showDiagnosisUpdatePeriod(diagnosisUpdatePeriod);
        showMenuUpdatePeriod(menuUpdatePeriod);

        // 设置标题
        mTitleBar.setTitleText(getString(R.string.update_setting));
        // mTitleBar and mLead are fields that this class uses without declaring them.
        mTitleBar.setLeftIcon(R.drawable.back);
        mLead.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_update_settings;
    }
}
