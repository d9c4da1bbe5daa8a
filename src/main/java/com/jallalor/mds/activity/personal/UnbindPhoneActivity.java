/*
 * A form to unbind the user's phone number from the account: phone, SMS verification code and
 * account password. The phone field starts with the stored number, the get-code button asks
 * IdentifyCodePresenter to send a code, and showIdentifyCode keeps the code that comes back.
 * AllFilledWatcher reports through onFillStateChanged, which turns the confirm and get-code
 * buttons on and off. On confirm, submitUnbind checks network, phone format, code and password on
 * the device and then calls PersonalInfoPresenter.checkCode; onBluetoothOff then clears the phone
 * number in storage and in the application and closes the screen.
 */
package com.jallalor.mds.activity.personal;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.account.IdentifyCodePresenter;
import com.jallalor.mds.sdk.account.LoginApi;
import com.jallalor.mds.sdk.account.PersonalInfoPresenter;
import com.jallalor.mds.sdk.account.RegisterApi;
import com.jallalor.mds.sdk.contract.ConnectionView;
import com.jallalor.mds.sdk.contract.IdentifyCodeView;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.httpbean.IdentifyCode;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.input.watch.AllFilledWatcher;
import com.jallalor.mds.input.watch.FillStateListener;

import java.util.ArrayList;
import java.util.List;

public class UnbindPhoneActivity extends ActivityBase implements View.OnClickListener, IdentifyCodeView,
        ConnectionView, FillStateListener {
    private EditText phoneEdit;
    private Button getCodeButton;
    private EditText codeEdit;
    private EditText passwordEdit;
    private Button confirmButton;
    private LoginApi codeRequester;
    /**
     * Holds a PersonalInfoPresenter, created in onCreate with this activity as its view;
     * submitUnbind sends the request through it.
     */
    private RegisterApi unbindPresenter;
    /**
     * Trimmed password from the stored login info, set in initData; submitUnbind compares the
     * typed password against it.
     */
    private String password;

    /**
     * Set only by showIdentifyCode; until a code has arrived it is null, so the code check in
     * submitUnbind fails for any input.
     */
    private String verifyCode;
    private boolean isPasswordVisible = false;
    /**
     * Mirrors the last "all filled" state from onFillStateChanged; onClick also checks it before
     * submitting.
     */
    private boolean btnConfirmEnable = false;

    /**
     * Sets the telephone number of the cached loginUser to an empty string, saves the JSON back to
     * shared storage, gives the same object to the application singleton, then finishes with a
     * left-to-right slide.
     */
    @Override
    public void onBluetoothOff() {
        loginUser.setTelno("");
        mSharedFileUtils.saveLoginInfo(GsonUtils.toJsonStr(loginUser));
        C90Application.getInstance().setLoginUser(loginUser);
        finish();
        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
    }


    @Override
    public void onBluetoothOn() {

    }

    private void initView() {
        phoneEdit = (EditText) findViewById(R.id.etNewPhone);
        getCodeButton = (Button) findViewById(R.id.tvTestGetCode);
        LinearLayout llPhoneNum = (LinearLayout) findViewById(R.id.llPhoneNum);
        codeEdit = (EditText) findViewById(R.id.etTestGetCode);
        passwordEdit = (EditText) findViewById(R.id.etPassword);
        confirmButton = (Button) findViewById(R.id.bnconfirm);
        ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
        phoneEdit.setHint(R.string.hint_register_input_phone_name);
    }

    /**
     * Switches the password field between masked (true) and plain text (false).
     */
    private void setPasswordVisible(boolean visible) {
        Drawable right;
        if (visible) {
            right = getResources().getDrawable(R.drawable.password_notsee);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            right = getResources().getDrawable(R.drawable.password_see);
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // The right icon needs explicit bounds because setCompoundDrawables, unlike the
        // intrinsic-bounds variant, draws with whatever bounds each drawable already has.
        right.setBounds(0, 0, right.getMinimumWidth(),
                right.getMinimumHeight());

        // The left icon from the layout is kept and given its own bounds, so that only the right
        // eye icon changes.
        Drawable leftIcon = passwordEdit.getCompoundDrawables()[0];
        if (leftIcon != null) {
            leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(),
                    leftIcon.getMinimumHeight());
        }

        passwordEdit.setCompoundDrawables(leftIcon, null, right, null);

    }

    /**
     * Must run after initData: the watchers are attached after the phone field has been filled in,
     * so setting that text does not fire onFillStateChanged.
     */
    private void setListener() {
        getCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        List<EditText> editTextList = new ArrayList<EditText>();
        editTextList.add(phoneEdit);
        editTextList.add(codeEdit);
        editTextList.add(passwordEdit);
        // One watcher covers all three fields; phoneEdit is also passed separately so it can
        // report the phone state on its own.
        AllFilledWatcher watcher = new AllFilledWatcher(this, editTextList, phoneEdit);
        phoneEdit.addTextChangedListener(watcher);
        codeEdit.addTextChangedListener(watcher);
        passwordEdit.addTextChangedListener(watcher);
        // Acts as a tap target for the right-hand eye icon; the field has no separate button.
        passwordEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Drawable drawable = passwordEdit.getCompoundDrawables()[2];
                if (drawable == null)
                    return false;
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;

                // A finger lifted inside the icon area on the right edge counts as a toggle, e.g.
                // width 600, right padding 20, icon 48 gives x > 532.
                if (event.getX() > passwordEdit.getWidth()
                        - passwordEdit.getPaddingRight()
                        - drawable.getIntrinsicWidth()) {
                    togglePasswordVisibility();
                }

                // Always returns false, so the EditText still handles the touch normally (focus,
                // cursor) after a toggle.
                return false;
            }
        });
    }

    /**
     * Flips the flag and passes its negation, because setPasswordVisible(true) masks; after a
     * toggle the cursor goes to the end of any text.
     */
    private void togglePasswordVisibility() {
        isPasswordVisible = !isPasswordVisible;
        setPasswordVisible(!isPasswordVisible);
        final String passwordStr = passwordEdit.getText().toString();
        if (passwordStr.length() != 0) {
            passwordEdit.setSelection(passwordEdit.getText().toString().length());
        }
    }

    /**
     * Stores the code the server sent so that submitUnbind can compare it with what the user
     * typed.
     */
    @Override
    public void showIdentifyCode(IdentifyCode identifyCode) {
        verifyCode = identifyCode.getTelcode();
    }

    @Override
    public Dialog getHttpRequestProgress() {
        return LoadingDialog.create(getActivity(),
                getString(R.string.str_alert_load_data), false, false, null);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public int getCountdown() {
        return 0;
    }

    /**
     * Gives the presenter the phone number as typed, not the stored one.
     */
    @Override
    public String getCodeInput() {
        return phoneEdit.getText().toString();
    }

    @Override
    public void showConnecting() {

    }

    /**
     * submit unbind
     */
    private void submitUnbind() {
        // A network type of 0 stops the submit at once, before any field is checked.
        int networkType = CommonUtils.getNetworkType(context);
        if (networkType == 0) {
            ToastUtil.showToastWithDuration(context,
                    getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
            return;
        }

        if (phoneEdit.getText().toString().equals("")) {
            ToastUtil.showToastWithDuration(context,
                    getResources().getString(R.string.toast_telphone_not_null), Toast.LENGTH_SHORT);
            return;
        }

        if (!CommonUtils.isMobileNumber(phoneEdit.getText().toString())) {
            ToastUtil.showToastWithDuration(context,
                    getResources().getString(R.string.toast_set_phoneele), Toast.LENGTH_SHORT);
            return;
        }

        // An exact string match against the code from the server; surrounding spaces or an unset
        // verifyCode both fail here.
        if (!codeEdit.getText().toString().equals(verifyCode)) {
            {
                ToastUtil.showToastWithDuration(context, getResources()
                        .getString(R.string.toast_regeist_phonecode), Toast.LENGTH_SHORT);
                return;
            }

        }
        if (passwordEdit.getText().toString().equals("")) {
            ToastUtil.showToastWithDuration(context,
                    getResources().getString(R.string.toast_passwd_not_null),
                    Toast.LENGTH_SHORT);
            return;
        }

        // The password is checked on the device against the stored one; the presenter call that
        // follows is given only the base URL and the user token.
        if (!passwordEdit.getText().toString().equals(password)) {
            ToastUtil.showToastWithDuration(context,
                    getResources().getString(R.string.toast_passwd_not_correct),
                    Toast.LENGTH_SHORT);
            return;
        }

        unbindPresenter.checkCode(AppConfig.kingboxBaseUrl, mSharedFileUtils.getUserToken());
    }

    private LoginUser loginUser;
    public void initData() {
        // isPasswordVisible starts false, so this passes true and the field starts masked with the
        // closed-eye icon.
        setPasswordVisible(!isPasswordVisible);
        loginUser = new LoginUser();
        String loginInfo = mSharedFileUtils.getLoginInfo();
        if (!TextUtils.isEmpty(loginInfo)) {
            loginUser = GsonUtils.fromJson(loginInfo, LoginUser.class);
        } else {
            Logger.logInfo("ChangeCallNumberFragment", "loginInfo is empty!");
        }
        // Each stored field is trimmed and a null becomes an empty string; only the password is
        // kept in a field, for submitUnbind.
        password = loginUser.getPassword() == null ? "" : loginUser.getPassword().trim();
        String company = loginUser.getCompany() == null ? "" : loginUser.getCompany().trim();
        String email = loginUser.getEmail() == null ? "" : loginUser.getEmail().trim();
        String address = loginUser.getAddress() == null ? "" : loginUser.getAddress().trim();
        phoneEdit.setText(loginUser.getTelno());
        // The get-code button is enabled here only when a number was stored; onCreate disables it
        // just before this call.
        if (!TextUtils.isEmpty(loginUser.getTelno())) {
            getCodeButton.setEnabled(true);
            getCodeButton.setTextColor(getResources().getColor(R.color.jbt_color));
        }
    }

    @Override
    public void loginAgain() {
            startLoginActivity();
    }

    /**
     * Both paths check the network first; the get-code path also needs a valid mobile format
     * before the presenter sends a request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTestGetCode:
                int network = CommonUtils.getNetworkType(context);
                if (network == 0) {
                    ToastUtil.showToastWithDuration(context,
                            getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
                    return;
                }
                String telphone = phoneEdit.getText().toString();
                if (CommonUtils.isMobileNumber(telphone)) {
                    // The phone number is not passed here; the presenter reads it back through
                    // getCodeInput.
                    codeRequester.loginUser(AppConfig.imsClientUrl, "0180251", AppConfig.sendCodeToPhoneServiceNo, "");
                } else {
                    ToastUtil.showToastWithDuration(context,
                            getResources().getString(R.string.toast_set_phoneele), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.bnconfirm:
                // Checked as well as the button's enabled state, using the last state the fill
                // watcher reported.
                if (btnConfirmEnable) {
                    submitUnbind();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Views come first, then the presenters, because initData and setListener use both; buttons
     * start disabled until data or the fill watcher enables them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        codeRequester = new IdentifyCodePresenter(this);
        unbindPresenter = new PersonalInfoPresenter(this);
        mTitleBar.setTitleText(getString(R.string.Unbind_phone));
        mTitleBar.setLeftIcon(R.drawable.back);
        confirmButton.setEnabled(false);
        getCodeButton.setEnabled(false);
        initData();
        setListener();
        mLead.setVisibility(View.GONE);
        // Without a login user in the application singleton, the screen closes and goes to login,
        // even after the setup above has run.
        LoginUser loginUser = C90Application.getInstance().getLoginUser();
        if (loginUser == null) {
            finish();
            toLoginActivity();
        }
    }

    /**
     * emptyState true means every field has text and the confirm button is enabled; phoneState
     * controls the get-code button.
     */
    @Override
    public void onFillStateChanged(boolean emptyState, boolean phoneState) {
        btnConfirmEnable = emptyState;
        if (!emptyState) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }

        if (phoneState) {
            // A service number strictly between 0 and 60 (e.g. 30) keeps get-code disabled; 0 or
            // 60 and above let it be pressed again.
            if (codeRequester.getServiceNumber() > 0 && codeRequester.getServiceNumber() < 60) {
                getCodeButton.setEnabled(false);
            } else {
                getCodeButton.setEnabled(true);
            }
            getCodeButton.setTextColor(getResources().getColor(R.color.jbt_color));
        } else {
            getCodeButton.setEnabled(false);
            getCodeButton.setTextColor(getResources().getColor(R.color.table_title_color));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_change_call_number;
    }

    /**
     * Gives the presenter the get-code button it works with.
     */
    @Override
    public Button getSendButton() {
        return getCodeButton;
    }
}
