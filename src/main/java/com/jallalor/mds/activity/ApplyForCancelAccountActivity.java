/*
 * Lets a logged-in user request account cancellation by entering an SMS verification code, their
 * password and an optional reason. onCreate binds views, initData loads the current LoginUser (or
 * leaves for login when there is none), and setListener wires clicks, text watching and the
 * password eye icon before the two presenters are created. The confirm button's enabled state
 * follows the AllFilledWatcher over the code and password fields. On click, stopCan checks the
 * network and compares the password with the stored one before calling cancelPresenter. The
 * activity also serves as the IdentifyCodeView, supplying the send button and phone text to the
 * code presenter.
 */
package com.jallalor.mds.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.account.CancelAccountPresenter;
import com.jallalor.mds.sdk.account.IdentifyCodePresenter;
import com.jallalor.mds.sdk.account.LoginApi;
import com.jallalor.mds.sdk.contract.IdentifyCodeView;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.httpbean.IdentifyCode;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.input.watch.AllFilledWatcher;
import com.jallalor.mds.input.watch.FillStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 注销账号
 */

public class ApplyForCancelAccountActivity extends ActivityBase implements View.OnClickListener, IdentifyCodeView, FillStateListener {
    private LoginApi smsPresenter;
    private Button checkCodeInfoBtn;
    private EditText checkCodeEdit, passwordEdit, reasonEdit;
    private Button confirmBtn;
    private CancelAccountPresenter cancelPresenter;
    private TextView userText;
    /**
     * The logged-in user's stored password, trimmed, or empty when it is null; stopCan compares
     * the raw input against it.
     */
    private String password;
    /**
     * Starts false, so initData shows the password masked.
     */
    private boolean showPassword = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_apply_for_cancel_account;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitleText("注销账号");
        mTitleBar.setLeftIcon(R.drawable.back);
        mLead.setVisibility(View.GONE);
        initView();
        initData();
        setListener();
        smsPresenter = new IdentifyCodePresenter(this);
        cancelPresenter = new CancelAccountPresenter(this);
    }

    @Override
    public void showIdentifyCode(IdentifyCode identifyCode) {
        identifyCode.getTelcode();
    }

    @Override
    public void onFillStateChanged(boolean hasChanged, boolean isFilled) {
        // The button follows the hasChanged flag reported by AllFilledWatcher.
        if (hasChanged) {
            confirmBtn.setEnabled(true);
        } else {
            confirmBtn.setEnabled(false);
        }
    }

    @Override
    public Button getSendButton() {
        return checkCodeInfoBtn;
    }

    @Override
    public String getCodeInput() {
        return userText.getText().toString();
    }

    @Override
    public int getCountdown() {
        return 0;
    }
    @Override
    public void loginAgain() {
        mSharedFileUtils.setLoginUserName("");
        mSharedFileUtils.setLoginPassWord("");
        setCancelApp();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btConfirm://立即注销
                stopCan();
                break;
            case R.id.tvTestGetCode:
                int net = CommonUtils.getNetworkType(context);
                // A network type of 0 is treated as no connection; otherwise a code request is
                // sent through smsPresenter.
                if (net == 0) {
                    ToastUtil.showToastWithDuration(context, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
                } else {
                    smsPresenter.loginUser(AppConfig.imsClientUrl, "0180251", AppConfig.sendCodeToPhoneServiceNo, "");
                }
                break;
        }
    }

    private void stopCan() {
        // Checks run in order (network, empty password, wrong password), and each stops with a
        // toast before anything is sent.
        int net = CommonUtils.getNetworkType(context);
        if (net == 0) {
            ToastUtil.showToastWithDuration(context, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
            return;
        }
        if (passwordEdit.getText().toString().equals("")) {
            ToastUtil.showToastWithDuration(context, getResources().getString(R.string.toast_passwd_not_null), Toast.LENGTH_SHORT);
            return;
        }
        if (!passwordEdit.getText().toString().equals(password)) {
            ToastUtil.showToastWithDuration(context, getResources().getString(R.string.toast_passwd_not_correct), Toast.LENGTH_SHORT);
            return;
        }
        // An empty reason is sent as "无" rather than as an empty string.
        String info = TextUtils.isEmpty(reasonEdit.getText()) ? "无" : reasonEdit.getText().toString();
        cancelPresenter.cancelAccount(AppConfig.apiBaseUrl, info, passwordEdit.getText().toString(), checkCodeEdit.getText().toString());
    }

    private void initView() {
        checkCodeInfoBtn = findViewById(R.id.tvTestGetCode);
        checkCodeEdit = findViewById(R.id.etCheckCode);
        passwordEdit = findViewById(R.id.etPassword);
        confirmBtn = findViewById(R.id.btConfirm);
        userText = findViewById(R.id.tvPhone);
        reasonEdit = findViewById(R.id.etCancelReason);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListener() {
        checkCodeInfoBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // Only the code and password fields are watched, because the reason is optional.
        List<EditText> list = new ArrayList<>();
        list.add(checkCodeEdit);
        list.add(passwordEdit);
        AllFilledWatcher allWatcher = new AllFilledWatcher(this, list, null);
        checkCodeEdit.addTextChangedListener(allWatcher);
        passwordEdit.addTextChangedListener(allWatcher);

        // A touch ending on the right icon toggles visibility. For example, with width 600, right
        // padding 20 and a 48-wide icon, an ACTION_UP with x above 532 toggles. It returns false,
        // so the EditText still handles the touch itself.
        passwordEdit.setOnTouchListener((v, event) -> {
            Drawable drawableRight = passwordEdit.getCompoundDrawables()[2];
            if (drawableRight == null) {
                return false;
            }
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            if (event.getX() > passwordEdit.getWidth() - passwordEdit.getPaddingRight() - drawableRight.getIntrinsicWidth()) {
                togglePasswordVisible();
            }
            return false;
        });
        focusEditText(getActivity(), checkCodeEdit);

    }

    /**
     * 切换密码显示框内容并改为明文图片
     */
    private void togglePasswordVisible() {
        // The flag means "shown", but setPasswordVisible takes "hidden", so its negation is
        // passed.
        showPassword = !showPassword;
        setPasswordVisible(!showPassword);
        // Moves the cursor to the end after the transformation changes.
        if (passwordEdit.getText().toString().length() != 0) {//移动光标
            passwordEdit.setSelection(passwordEdit.getText().toString().length());
        }

    }

    /**
     * HideReturnsTransformationMethod displays plain text. Bounds are set by hand because
     * setCompoundDrawables does not size drawables, and the left drawable is kept.
     */
    private void setPasswordVisible(boolean isNotSee) {//密码是否可见标志 true不可见
        Drawable passwordDrawable = null;
        if (isNotSee) {//不可见图标
            passwordDrawable = getResources().getDrawable(R.drawable.password_notsee);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance()); // 设置密码隐藏
        } else {//可见图标
            passwordDrawable = getResources().getDrawable(R.drawable.password_see);
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 设置密码可见
        }
        passwordDrawable.setBounds(0, 0, passwordDrawable.getMinimumWidth(), passwordDrawable.getMinimumHeight());
        Drawable leftDrawable = passwordEdit.getCompoundDrawables()[0];
        if (leftDrawable != null) {
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        }
        passwordEdit.setCompoundDrawables(leftDrawable, null, passwordDrawable, null);
    }

    /**
     * 让editText自动获取焦点，并显示软键盘
     *
     * @param etName
     */
    public static void focusEditText(Activity mActivity, EditText etName) {
        // The soft-input mode asks the window to show the keyboard whenever it gains focus.
        etName.setFocusable(true);
        etName.setFocusableInTouchMode(true);
        /**请求焦点*/
        etName.requestFocus();
        /**显示软键盘*/

        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void initData() {
        // The confirm button stays disabled until the watcher reports a change.
        confirmBtn.setEnabled(false);
        setPasswordVisible(!showPassword);
        LoginUser user = C90Application.getInstance().getLoginUser();
        if (user != null) {
            password = user.getPassword() == null ? "" : user.getPassword().trim();
            userText.setText(user.getTelno());
            userText.setEnabled(false);
        } else {
            // With no logged-in user, the screen closes and the login screen opens instead.
            finish();
            toLoginActivity();
        }
    }
}
