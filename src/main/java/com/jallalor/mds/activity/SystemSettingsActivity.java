/*
 * Shows the settings screen and routes each tap to another screen or to a login or logout step.
 * onCreate finds the views and attaches listeners in initView, then labels the login button from
 * the stored token and sets the honor-wall checkbox from stored settings. Every tap enters
 * onClick, which first passes ClickFilter. The three account entries (cancel account, unbind
 * phone, change user name) must pass checkPhoneBound before their screens open. The loggedIn flag,
 * set by updateLoginButton, decides whether logout asks for confirmation. A RESULT_OK from any
 * screen started for a result rebuilds the home screen through returnToHome.
 */
package com.jallalor.mds.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.activity.personal.ChangePassWordActivity;
import com.jallalor.mds.activity.personal.ChangeTelPhoneActivity;
import com.jallalor.mds.activity.personal.ChangeUserNameActivity;
import com.jallalor.mds.activity.personal.UnbindPhoneActivity;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.dialog2.WaitDialog;
import com.jallalor.mds.dialog.SelectLanguageDialog;
import com.jallalor.mds.feedback.FeedbackActivity;
import com.jallalor.mds.feedback.LogUploadOneKeyDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.model.AppLanguage;

/**
 * 系统设置
 */
public class SystemSettingsActivity extends ActivityBase implements View.OnClickListener {

    private LinearLayout updateSetLayout;
    private CheckBox honorWallCheckBox;
    private LinearLayout systemLanguageLayout;
    private TextView systemLanguageText;
    private LinearLayout passwordLayout;
    private LinearLayout phoneLayout;
    private LinearLayout aboutLayout;
    private Button cancelLoginButton;
    private View problemFeedbackView;
    /**
     * Written only by updateLoginButton and read by onClick: true sends the login button to the
     * confirmation dialog, false leaves at once.
     */
    private boolean loggedIn = false;
    /**
     * Kept in a field so the button listeners can dismiss the dialog they belong to; each call to
     * showConfirmExitDialog replaces it.
     */
    private QuestionDialog confirmDialog = null;
    /**
     * Kept in a field for the same reason as confirmDialog: the confirm listener dismisses it
     * through this reference.
     */
    private WaitDialog alertDialog = null;
    private LinearLayout logUploadLayout;
    private LinearLayout cancelAccountLayout;
    private LinearLayout unbindPhoneLayout;
    private LinearLayout changeUserNameLayout;

    /**
     * Saves the flag first and then sets the checkbox to match it, so the box always shows the
     * stored value and not just its own toggled state.
     */
    private void saveHonorWall(boolean value) {
        mSharedFileUtils.setShowHonorWall(value);
        setHonorWallChecked(value);
    }

    /**
     * Returns true only when a user is logged in and has a non-empty phone number. With no user,
     * this screen closes and login opens. With no number, the given message is shown in an info
     * dialog. Callers stop handling the click when this returns false.
     */
    private boolean checkPhoneBound(LoginUser loginUser, String message) {
        if (loginUser == null) {
            finish();
            toLoginActivity();
            return false;
        }
        String tel = loginUser.getTelno();
        if (TextUtils.isEmpty(tel)) {
            showInfoDialog(message);
            return false;
        }
        return true;
    }

    //返回主页
    private void returnToHome() {
        // Both branches end with a new HomeActivity start. If context is the home activity, that
        // activity finishes and is relaunched with its own intent. Otherwise the application
        // finishes every activity and starts a fresh HomeActivity.
        if (context instanceof HomeActivity) {
            Intent intent = ((HomeActivity) context).getIntent();
            ((HomeActivity) context).finish();
            context.startActivity(intent);
        } else {
            C90Application application = C90Application.getInstance();
            application.finishAllActivities();
            Intent restart = new Intent();
            restart.setClass(context, HomeActivity.class);
            context.startActivity(restart);
        }
    }

    /**
     * 根据登录状态设置按钮文字
     */
    private void updateLoginButton() {
        // Any non-empty guid counts as logged in, and both null and "" give the login label. The
        // flag and the label are always set together here.
        String accessToken = mSharedFileUtils.getGuid();
        if (accessToken != null && !TextUtils.isEmpty(accessToken)) {
            loggedIn = true;
            cancelLoginButton.setText(getString(R.string.cancel_login));
        } else {
            loggedIn = false;
            cancelLoginButton.setText("登录");
        }
    }

    /**
     * 图标显示选择
     */
    private void setHonorWallChecked(boolean value) {
        if (value){
            honorWallCheckBox.setChecked(true);
        }else {
            honorWallCheckBox.setChecked(false);
        }
    }

    /**
     * 布局初始化
     */
    private void initView() {
        // Every view that onClick handles is found and wired here, so this must run before
        // anything touches these fields.
        updateSetLayout = (LinearLayout) findViewById(R.id.llUpdateSet);
        honorWallCheckBox = (CheckBox) findViewById(R.id.cbHonorWall);
        LinearLayout honorLayout = (LinearLayout) findViewById(R.id.llHonorWall);
        systemLanguageText = (TextView) findViewById(R.id.tvSystemLanguage);
        systemLanguageLayout = (LinearLayout) findViewById(R.id.llSystemLanguage);
        passwordLayout =  findViewById(R.id.ll_password);
        phoneLayout = findViewById(R.id.ll_phone);
        aboutLayout = (LinearLayout) findViewById(R.id.llSetAbout);
        cancelLoginButton = (Button) findViewById(R.id.btCancel_login);
        problemFeedbackView = findViewById(R.id.llProblemFeedback);
        cancelAccountLayout = findViewById(R.id.llCancelAccount);
        unbindPhoneLayout = (LinearLayout) findViewById(R.id.ll_unbind_phone);
        changeUserNameLayout = (LinearLayout) findViewById(R.id.ll_change_user_name);

        unbindPhoneLayout.setOnClickListener(this);
        problemFeedbackView.setOnClickListener(this);
        updateSetLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        cancelLoginButton.setOnClickListener(this);
        honorWallCheckBox.setOnClickListener(this);
        systemLanguageLayout.setOnClickListener(this);
        cancelAccountLayout.setOnClickListener(this);
        changeUserNameLayout.setOnClickListener(this);

        // The update entry keeps its click listener but is hidden, so its onClick case cannot be
        // reached from this layout.
        updateSetLayout.setVisibility(View.GONE);
        int languageId = mSharedFileUtils.getLanguageId();
        // The stored language id is mapped to an AppLanguage, and its display name labels the
        // language row.
        AppLanguage language = AppLanguage.getAppLanguageById(languageId);
        systemLanguageText.setText(language.getShowName());

        logUploadLayout = (LinearLayout) findViewById(R.id.llLogUploadOneKey);
        logUploadLayout.setOnClickListener(this);
    }

    /**
     * 退出登录确认对话框
     */
    public void showConfirmExitDialog(String message) {
        // Yes dismisses the dialog, closes this screen and calls setCancelApp. No only dismisses
        // it. Back and outside touches are disabled, so only the two buttons can close it.
        QuestionDialog.Builder builder = new QuestionDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(this
                .getString(R.string.str_alert_info_yes), new android.content.DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                confirmDialog.dismiss();
                SystemSettingsActivity.this.finish();
                setCancelApp();
            }
        });
        builder.setNegativeButton(this
                .getString(R.string.str_alert_info_no), new android.content.DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog = builder.create();
        confirmDialog.setOwnerActivity(getActivity());
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    /**
     * 提示对话框
     */
    public void showInfoDialog(String message) {
        // A single-button dialog with a centred title and message. It cannot be cancelled, so only
        // the confirm button dismisses it.
        WaitDialog.WaitDialogBuilder builder = new WaitDialog.WaitDialogBuilder(context);
        builder.setGravity(Gravity.CENTER);
        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.str_alert_info_confirm),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog = builder.create();
        alertDialog.setOwnerActivity(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any screen started for a result that returns
        // RESULT_OK triggers a home rebuild. Here that screen is the language dialog, started with
        // request 0.
        if (resultCode == RESULT_OK) {
            returnToHome();
        }
    }

    @Override
    public void onClick(View v) {
        // Work goes on only when ClickFilter.checkClick returns 1 for this view and the 500 ms
        // window. Any other result drops the click before any state changes.
        if (ClickFilter.checkClick(v, 500L) != 1) return;
        // Read once per click, but only the three phone-bound cases use it.
        LoginUser loginUser = C90Application.getInstance().getLoginUser();
        switch (v.getId()) {
            case R.id.llUpdateSet:
                startActivity(UpdateSettingsActivity.class);
                break;
            case R.id.cbHonorWall:
                // The new value is the inverse of the stored flag, not the checkbox state. For
                // example, a stored true becomes false, and saveHonorWall then forces the box to
                // unchecked.
                boolean value = !mSharedFileUtils.isShowHonorWall();
                saveHonorWall(value);
                break;
            case R.id.llSystemLanguage:
                startActivityForResult(SelectLanguageDialog.class, 0);
                break;
            case R.id.ll_password:
                startActivity(ChangePassWordActivity.class);
                break;
            case R.id.ll_phone:
                startActivity(ChangeTelPhoneActivity.class);
                break;
            case R.id.llSetAbout:
                startActivity(AboutActivity.class);
                break;
            case R.id.btCancel_login:
                if (loggedIn) {
                    showConfirmExitDialog(getResources().getString(R.string.string_confirm_exit_login));
                } else {
                    finish();
                    setCancelApp();
                }
                break;
            case R.id.llProblemFeedback:
                Intent intent = new Intent();
                // Tells the feedback screen it was opened from settings with the value "set".
                intent.putExtra("InType","set");
                startActivity(intent,FeedbackActivity.class);
                break;
            case R.id.llLogUploadOneKey:
                Intent logUploadIntent = new Intent();
                logUploadIntent.setClass(getActivity(), LogUploadOneKeyDialog.class);
                startActivity(logUploadIntent);
                break;
            case R.id.llCancelAccount:
                // On false, checkPhoneBound has already shown a dialog or sent the user to login,
                // so the click ends here.
                if (!checkPhoneBound(loginUser, getString(R.string.str_not_has_phone_mun_tips2))) {
                    return;
                }
                startActivity(CancelAccountActivity.class);
                break;
            case R.id.ll_unbind_phone:
                if (!checkPhoneBound(loginUser, getString(R.string.str_not_has_phone_mun_tips1))) {
                    return;
                }
                startActivity(UnbindPhoneActivity.class);
                break;
            case R.id.ll_change_user_name:
                if (!checkPhoneBound(loginUser, getString(R.string.str_not_has_phone_mun_tips3))) {
                    return;
                }
                startActivity(ChangeUserNameActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first, because updateLoginButton and setHonorWallChecked use views it
        // looks up.
        initView();
        updateLoginButton();
        mTitleBar.setTitleText(getString(R.string.settings_system_settings));
        mTitleBar.setLeftIcon(R.drawable.back);
        setHonorWallChecked(mSharedFileUtils.isShowHonorWall());
        mLead.setVisibility(View.GONE);
        C90Application.getInstance().getLoginUser();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_system_settings;
    }
}
