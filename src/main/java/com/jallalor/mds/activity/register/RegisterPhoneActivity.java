/*
 * Runs the phone registration screen, where the user enters a name, password, phone and check
 * code, ticks an agreement box, requests a code and then submits. Text changes in the four fields
 * go through an AllFilledWatcher, which calls back onFillStateChanged. That callback and the
 * checkbox listener both keep the register button enabled only when every field has text and the
 * box is checked. Taps reach onClick, which checks the network and hands the request to the code
 * presenter or the register presenter; results come back through the IdentifyCodeView and
 * RegisterView methods. The password visibility flag lives in mSharedFileUtils and is reset on
 * create, and cancel, back and a reported registration all return to LoginActivity.
 */
package com.jallalor.mds.activity.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jallalor.mds.activity.LoginActivity;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.dialog2.WaitDialog;
import com.jallalor.mds.dialog.AgreeMentActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.input.watch.AllFilledWatcher;
import com.jallalor.mds.input.watch.FillStateListener;
import com.jallalor.mds.sdk.account.IdentifyCodePresenter;
import com.jallalor.mds.sdk.account.LoginApi;
import com.jallalor.mds.sdk.account.RegisterPresenter2;
import com.jallalor.mds.sdk.account.RegisterRequestApi;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.contract.IdentifyCodeView;
import com.jallalor.mds.sdk.contract.RegisterView;
import com.jallalor.mds.sdk.system.locale.LanguageConfig;
import com.jallalor.mds.sdk.httpbean.IdentifyCode;
import com.jallalor.mds.sdk.httpbean.LoginBean;
import com.jallalor.mds.sdk.util3.SpanHelper;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class RegisterPhoneActivity extends ActivityBase implements View.OnClickListener, IdentifyCodeView, RegisterView, FillStateListener {
    private EditText phoneEdit;
    private Button getCodeButton;
    private EditText checkCodeEdit;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private Button registerButton;
    private CheckBox agreementCheckBox;
    /**
     * Set by showFailDialog and kept as a field so the dialog's own confirm listener can dismiss
     * it.
     */
    private WaitDialog alertDialog = null;
    /**
     * Both presenters are created in onCreate after the listeners are attached, and stay null
     * until then; onFillStateChanged reads codePresenter, so no fill callback with countdown set
     * may arrive before onCreate ends.
     */
    private LoginApi codePresenter;
    private RegisterRequestApi registerPresenter;

    /**
     * Must run before setListener, because every listener below dereferences these view fields.
     */
    private void initView() {
        phoneEdit = (EditText) findViewById(R.id.etPhoneNum);
        getCodeButton = (Button) findViewById(R.id.btGetCheckCode);
        LinearLayout rlPhoneNum = (LinearLayout) findViewById(R.id.llPhoneNum);
        checkCodeEdit = (EditText) findViewById(R.id.etCheckCode);
        userNameEdit = (EditText) findViewById(R.id.etUserName);
        passwordEdit = (EditText) findViewById(R.id.etPassword);
        registerButton = (Button) findViewById(R.id.btRegisterLogin);
        agreementCheckBox = (CheckBox) findViewById(R.id.tvAgreementHint);
        // The checkbox label is built from two clickable spans: the read-and-agree string with its
        // agreement link, then " 和 隐私政策" appended with the policy link. Each span opens
        // AgreeMentActivity with an ExplainInfo code (1001 or 1004) and a title under
        // server_or_help.
        SpannableString spannableString = SpanHelper.applyClickableSpans(getString(R.string.str_read_and_agree), "用户协议", true, getResources().getColor(R.color.jbt_color), new SpanHelper.ClickCallback() {
            @Override
            public void onClicked() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("ExplainInfo", 1001);
                bundle.putString("server_or_help", "用户协议");
                intent.putExtras(bundle);
                startActivity(intent, AgreeMentActivity.class);
            }
        });
        SpannableString policy = SpanHelper.applyClickableSpans(" 和 隐私政策", "隐私政策", true, getResources().getColor(R.color.jbt_color), new SpanHelper.ClickCallback() {
            @Override
            public void onClicked() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("ExplainInfo", 1004);
                bundle.putString("server_or_help", "隐私政策");
                intent.putExtras(bundle);
                startActivity(intent, AgreeMentActivity.class);
            }
        });
        agreementCheckBox.setText(spannableString);
        agreementCheckBox.append(policy);
        // Without LinkMovementMethod the spans render but taps on them are not delivered to
        // onClicked.
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setListener() {
        registerButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);

        // The same list is used by the watcher and by the checkbox listener below, so both judge
        // "all filled" over the same four fields.
        List<EditText> watchedFields = new ArrayList<>();
        watchedFields.add(userNameEdit);
        watchedFields.add(passwordEdit);
        watchedFields.add(phoneEdit);
        watchedFields.add(checkCodeEdit);
        // One watcher instance is attached to all four fields, so an edit in any of them
        // re-evaluates the whole set and ends in onFillStateChanged.
        AllFilledWatcher watcher = new AllFilledWatcher(this, watchedFields, phoneEdit);
        userNameEdit.addTextChangedListener(watcher);
        passwordEdit.addTextChangedListener(watcher);
        phoneEdit.addTextChangedListener(watcher);
        checkCodeEdit.addTextChangedListener(watcher);

        // Tapping the right-hand drawable toggles password visibility
        passwordEdit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable; with none set, the
                // touch is ignored.
                Drawable drawable = passwordEdit.getCompoundDrawables()[2];
                if (drawable == null) return false;
                if (event.getAction() != MotionEvent.ACTION_UP) return false;
                // The hit zone is the strip covered by the right drawable inside the padding. For
                // example, width 600, right padding 20 and drawable width 48 toggle only when x >
                // 532. Returning false lets the EditText still handle the touch for focus and
                // cursor placement.
                if (event.getX() > passwordEdit.getWidth() - passwordEdit.getPaddingRight() - drawable.getIntrinsicWidth()) {
                    togglePasswordVisibility();
                }
                return false;
            }
        });
        mTitleBar.setOnTitleBarViewClickListener(new TitleBar.OnTitleBarViewClickListener() {
            @Override
            public void onTitleBarLeftViewClickListener() {
                    // Same path as the back key in onKeyDown: open LoginActivity, close this
                    // screen and play the left-slide transition.
                    Intent intent = new Intent();
                    intent.setClass(RegisterPhoneActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }

            @Override
            public void onTitleBarTitleTextClickListener() {

            }

            @Override
            public void onTitleBarRightViewClickListener() {
                openAgreement();
            }
        });
        // Mirrors the button rule in onFillStateChanged, so checking or unchecking the box updates
        // the button without waiting for a text change.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean allFilled = false;
                // allFilled ends true only if every field has text. For example, name "a",
                // password "b", phone "" stops at the phone with false, and the check code is
                // never looked at.
                for (EditText editText : watchedFields) {
                    if (editText.getText().length() <= 0) {
                        allFilled = false;
                        break;
                    }
                    allFilled = true;
                }

                if (isChecked && allFilled) {
                    registerButton.setEnabled(true);
                } else {
                    registerButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Flips the flag stored in mSharedFileUtils and passes the new value to setPasswordVisible, so
     * the stored flag and the field's display change together.
     */
    private void togglePasswordVisibility() {
        boolean curResult = mSharedFileUtils.isLoginPswState();
        mSharedFileUtils.setLoginPswState(!curResult);
        setPasswordVisible(!curResult);
        // Changing the transformation method resets the cursor, so it is moved back to the end of
        // any existing text.
        if (passwordEdit.getText().toString().length() != 0) {
            passwordEdit.setSelection(passwordEdit.getText().toString().length());
        }
    }

    /**
     * Reached from the title bar's right text; opens AgreeMentActivity with ExplainInfo 1002 and
     * the help string as title.
     */
    private void openAgreement() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("ExplainInfo", 1002);
        bundle.putString("server_or_help", getResources().getString(R.string.help));
        intent.putExtras(bundle);
        startActivity(intent, AgreeMentActivity.class);
    }

    /**
     * Hands the trimmed user name and password, plus RELATE_DEVICE 3, to LoginActivity, then
     * finishes so this screen is not left on the back stack.
     */
    private void jumpToLogin() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), LoginActivity.class);
        intent.putExtra("RELATE_DEVICE", 3);
        intent.putExtra("Username", userNameEdit.getText().toString().trim());
        intent.putExtra("Password", passwordEdit.getText().toString().trim());
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * The dialog is not cancelable, so back or an outside tap won't close it and only the confirm
     * button dismisses it. The field is assigned before show(), so the listener finds it set when
     * tapped.
     */
    private void showFailDialog() {
        WaitDialog.WaitDialogBuilder builder = new WaitDialog.WaitDialogBuilder(this);
        builder.setGravity(3);
        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(getResources().getString(R.string.str_alert_info_message_faile));
        builder.setPositiveButton(getResources().getString(R.string.str_alert_info_confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog = builder.create();
        alertDialog.setOwnerActivity(this);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btGetCheckCode:
                //发送验证码
                int networkType = CommonUtils.getNetworkType(this);
                if (networkType == 0) {
                    ToastUtil.showToastWithDuration(getApplicationContext(), getResources().getString(R.string.no_network),
                            Toast.LENGTH_SHORT);
                } else {
                    codePresenter.loginUser(AppConfig.imsClientUrl,"0180251", AppConfig.sendCodeToPhoneServiceNo, "");
                }
                break;
            case R.id.btRegisterLogin:
                //注册
                networkType = CommonUtils.getNetworkType(this);
                if (networkType == 0) {
                    ToastUtil.showToastWithDuration(getApplicationContext(), getResources().getString(R.string.no_network),
                            Toast.LENGTH_SHORT);
                } else {
                    reportRegisterClick();
                }
        }
    }

    private void reportRegisterClick() {
        registerPresenter.register(AppConfig.imsClientUrl,"0180251", AppConfig.registerServiceNo, "");
    }

    /**
     * A true argument applies PasswordTransformationMethod with the password_notsee icon; false
     * applies HideReturnsTransformationMethod with password_see. The left drawable is re-bounded
     * and kept, because setCompoundDrawables draws only drawables whose bounds are set.
     */
    private void setPasswordVisible(boolean visible) {
        Drawable drawableRight;
        if (visible) {
            drawableRight = getResources().getDrawable(R.drawable.password_notsee);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            drawableRight = getResources().getDrawable(R.drawable.password_see);
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        Drawable[] drawables = passwordEdit.getCompoundDrawables();
        Drawable leftDrawable = drawables[0];
        if (leftDrawable != null) {
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        }
        passwordEdit.setCompoundDrawables(leftDrawable, null, drawableRight, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setListener();
        // The stored flag is cleared on every create, so the field starts with
        // setPasswordVisible(true), the masked state, whatever an earlier session left.
        mSharedFileUtils.setLoginPswState(false);
        setPasswordVisible(!mSharedFileUtils.isLoginPswState());
        this.codePresenter = new IdentifyCodePresenter(this);
        this.registerPresenter = new RegisterPresenter2(this);
        mTitleBar.setTitleText(R.string.title_activity_register_account);
        // For en_US the right-hand help text is hidden, so openAgreement can't be reached from the
        // title bar in that language.
        if (LanguageConfig.language.equals("en_US")) {
            mTitleBar.setRightTextVisibility(View.GONE);
        } else {
            mTitleBar.setRightText(R.string.help);
        }
        mTitleBar.setLeftText(R.string.str_alert_info_cacel);
        mLead.setVisibility(View.GONE);

        // Starts disabled until the fill watcher reports a state that enables it.
        getCodeButton.setEnabled(false);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only ACTION_DOWN of back is handled here, returning true to consume it; the
                // return to LoginActivity matches the title bar's left action.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Intent intent = new Intent();
                    intent.setClass(RegisterPhoneActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideBluetoothConnectStateView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register_phone_new;
    }

    @Override
    public void showIdentifyCode(IdentifyCode identifyCode) {
        // A result code of "0000" shows no dialog; any other code opens the failure dialog.
        if (identifyCode.getResultcode().equals("0000")) {
            identifyCode.getTelcode();
        }
        else {
            showFailDialog();
        }
    }

    @Override
    public int getCountdown() {
        return 0;
    }


    @Override
    public Button getSendButton() {
        // Gives the code presenter this screen's get-code button.
        return getCodeButton;
    }

    @Override
    public void onRegisterResult(String code, LoginBean result) {
        onRegisterSuccess();
    }

    /**
     * Shows a short toast, then goes to LoginActivity with the entered credentials through
     * jumpToLogin.
     */
    private void onRegisterSuccess() {
        ToastUtil.showToastWithDuration(context, getResources().getString(R.string.title_relate_info),
                Toast.LENGTH_SHORT);
        jumpToLogin();
    }

    @Override
    public String getName() {
        return userNameEdit.getText().toString();
    }

    @Override
    public String getEmail() {
        return checkCodeEdit.getText().toString();
    }

    /**
     * The register button follows the same rule as the checkbox listener: enabled only when
     * allFilled is true and the box is checked.
     */
    @Override
    public void onFillStateChanged(boolean allFilled, boolean countdown) {
        if (allFilled) {
            if (agreementCheckBox.isChecked()) {
                registerButton.setEnabled(true);
            } else {
                registerButton.setEnabled(false);
            }
        } else {
            registerButton.setEnabled(false);
        }
        if (countdown) {
            // When countdown is set, the get-code button is enabled only for a service number
            // below 0 or exactly 60. For example, 45 disables it, while 60 or -1 enables it;
            // either way it takes the verification colour.
            if (codePresenter.getServiceNumber() >= 0 && codePresenter.getServiceNumber() != 60) {
                getCodeButton.setEnabled(false);
            } else {
                getCodeButton.setEnabled(true);
            }
            getCodeButton.setTextColor(getResources().getColor(R.color.verification_code_color));

        } else {
            // Without countdown the button is disabled and greyed with the table title colour.
            getCodeButton.setEnabled(false);
            getCodeButton.setTextColor(getResources().getColor(R.color.table_title_color));
        }
    }

    @Override
    public String getPhone() {
        return passwordEdit.getText().toString();
    }

    @Override
    public String getCodeInput() {
        return phoneEdit.getText().toString();
    }

    @Override
    public String getVerifyCode() {
        return phoneEdit.getText().toString();
    }
}
