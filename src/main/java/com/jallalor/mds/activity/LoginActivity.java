/*
 * Drives the sign-in screen in two modes, account-and-password and phone-and-code, switched by the
 * btnPhoneLogin toggle and tracked in passwordLoginMode. onCreate binds the views, wires the
 * listeners, prefills credentials from the launching intent or shared preferences, then creates
 * the presenters, which receive this activity through the view interfaces it implements. A login
 * attempt stores the device ANDROID_ID in AppConfig.userToken and hands off to LoginPresenter.
 * onLoginSuccess shows a user picker, and onLoginResult records the chosen user, requests status
 * and then either finishes or first requests restriction types. The exits after login run through
 * finishWithResult, which reads loginFrom to choose between opening the home screen and returning
 * a result code.
 */
package com.jallalor.mds.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.activity.register.RegisterPhoneActivity;
import com.jallalor.mds.adapter.OptionItemAdapter;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.dialog2.SelectUserDialog;
import com.jallalor.mds.dialog2.WaitDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.httpbean.IdentifyCode;
import com.jallalor.mds.sdk.httpbean.LoginBean;
import com.jallalor.mds.sdk.account.IdentifyCodePresenter;
import com.jallalor.mds.sdk.account.LoginApi;
import com.jallalor.mds.sdk.account.LoginPresenter;
import com.jallalor.mds.sdk.account.SettingsPresenter;
import com.jallalor.mds.sdk.account.VehicleAuthPresenter;
import com.jallalor.mds.sdk.contract.BaseContractView;
import com.jallalor.mds.sdk.contract.IdentifyCodeView;
import com.jallalor.mds.sdk.contract.LoginView;
import com.jallalor.mds.sdk.contract.ProgressView;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.vci.request.RestrictTypeRequest;
import com.jallalor.mds.sdk.vci.request.StatusRequest;
import com.jallalor.mds.sdk.device.view.ConnectStateView;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.input.watch.AllFilledWatcher;
import com.jallalor.mds.input.watch.FillStateListener;
import com.jallalor.mds.view.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>登录主界面</p>
 */
public class LoginActivity extends ActivityBase implements View.OnClickListener, LoginView, BaseContractView, ProgressView, FillStateListener, ConnectStateView, IdentifyCodeView {

    /**
     * Set once in onCreate; attemptPasswordLogin and attemptPhoneLogin call it with the device
     * token.
     */
    private LoginPresenter loginPresenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_new;
    }

    /**
     * Hands the get-code button to the code contract; it is the same view that the etPhone watcher
     * enables and disables.
     */
    @Override
    public Button getSendButton() {
        return getCodeB;
    }

    /**
     * Returns the phone field untrimmed, while getServerUrl returns the same field trimmed.
     */
    @Override
    public String getCodeInput() {
        return etPhone.getText().toString();
    }

    @Override
    public int getCountdown() {
        return 0;
    }

    /**
     * A result code of "0000" counts as success; telcode is read but its value is not kept. Any
     * other code shows the login-failed dialog. Because equals is called on the returned result
     * code, a null code throws.
     */
    @Override
    public void showIdentifyCode(IdentifyCode identifyCode) {
        if (identifyCode.getResultcode().equals("0000")) {
            identifyCode.getTelcode();
        } else {
            showLoginFailedDialog();
        }
    }

    /**
     * Used only in onLoginResult, and only when stored VCI data is present.
     */
    private  RestrictTypeRequest infoPresenter;

    /**
     * Asked for status once for each login result, before the restriction check.
     */
    private StatusRequest sessionPresenter;

    /**
     * The visible flag is not read, so any call dismisses the shared loading dialog and leaves
     * through finishWithResult.
     */
    @Override
    public void setProgressVisible(boolean visible) {
        LoadingDialog.dismissDialog();
        finishWithResult();

    }

    /**
     * Reports the remember box; setListener checks it, and phone mode hides it without changing
     * its checked state.
     */
    @Override
    public boolean isAutoLogin() {
        return checkBox.isChecked();
    }

    /**
     * Shows a new loading dialog with the logging-in text and returns it; setProgressVisible
     * closes it through LoadingDialog.dismissDialog.
     */
    @Override
    public Dialog getHttpRequestProgress() {
        return LoadingDialog.showDialog(getActivity(), getString(R.string.str_login_ing), false, false, null);
    }

    private EditText etUsername;
    private EditText etPassword;

    /**
     * Phone-mode inputs: getCodeInput and getServerUrl read etPhone, and getPassword2 reads
     * etTestGetCode.
     */
    private EditText etPhone;
    private EditText etTestGetCode;

    private Button btLogin;
    private Button getCodeB;
    private TextView tvRegisterImmediately;
    private TextView tvForgetPsw;
    private CheckBox checkBox;
    private TextView btnPhoneLogin;
    /**
     * Swapped by showPhoneLogin and showPasswordLogin, which keep exactly one of the two visible.
     */
    private RelativeLayout layoutPassword;
    private RelativeLayout layoutPhone;

    /**
     * Must run before setListener and initData, because both dereference the fields bound here.
     */
    private void initView() {
        etUsername = findViewById(R.id.etUsername);
        ListView loginList = findViewById(R.id.loginList);
        etPassword = findViewById(R.id.etPassword);
        btLogin = findViewById(R.id.btLogin);
        tvRegisterImmediately = findViewById(R.id.tvRegisterImmediately);
        tvForgetPsw = findViewById(R.id.tvForgetPsw);
        checkBox = findViewById(R.id.ckRememberPassword);
        etPhone = findViewById(R.id.etPhone);
        etTestGetCode = findViewById(R.id.etTestGetCode);
        getCodeB = findViewById(R.id.tvTestGetCode);
        btnPhoneLogin = findViewById(R.id.btnPhoneLogin);
        layoutPassword = findViewById(R.id.layout_password);
        layoutPhone = findViewById(R.id.layout_phone);

        // Builds the dropdown list here so that optionsView exists before a touch on etUsername
        // can reach showAccountPopup.
        initAccountList();

        // Together these three steps keep the password field from offering text selection, the
        // full-screen extract editor, or the cut/copy/paste bar. The callback's onCreateActionMode
        // returns false, which cancels any action mode before it starts.
        etPassword.setTextIsSelectable(false);
        etPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etPassword.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        // The right title view opens the help text and the left one cancels. The title-text
        // callback is empty.
        mTitleBar.setOnTitleBarViewClickListener(new TitleBar.OnTitleBarViewClickListener() {

            @Override
            public void onTitleBarTitleTextClickListener() {

            }

            @Override
            public void onTitleBarRightViewClickListener() {

                // Builds the help as a label followed by four bold headings, with a plain body
                // after each of the first three. Each span runs from 0 to the heading's own
                // length, so only the heading's characters are bold.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(getString(R.string.str_login_help_label));
                String txt1 = getString(R.string.str_login_help_1);
                SpannableString s1 = new SpannableString(txt1);
                //粗体
                s1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, txt1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(s1);
                builder.append(getString(R.string.str_login_help_1_1));
                String txt2 = getString(R.string.str_login_help_2);
                SpannableString s2 = new SpannableString(txt2);
                //粗体
                s2.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, txt2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(s2);
                builder.append(getString(R.string.str_login_help_2_1));

                String txt3 = getString(R.string.str_login_help_3);
                SpannableString s3 = new SpannableString(txt3);
                //粗体
                s3.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, txt3.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(s3);
                builder.append(getString(R.string.str_login_help_3_1));

                String txt4 = getString(R.string.str_login_help_4);
                SpannableString s4 = new SpannableString(txt4);
                //粗体
                s4.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, txt4.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(s4);

                // Shows the help left-aligned and passes 0.68 through to tipDialog unchanged.
                tipDialog("登录提示", builder, Gravity.LEFT,0.68);
            }

            @Override
            public void onTitleBarLeftViewClickListener() {
                // Hides the keyboard, then closes with the same slide-right animation that the
                // back key uses in onKeyDown.
                CommonUtils.hideKeyboardForFocus(context);
                getActivity().finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
    }

    /**
     * Runs after initView. It makes this activity the click handler for the five clickable views
     * and installs the field watchers and touch handlers.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setListener() {
        btLogin.setOnClickListener(this);
        tvForgetPsw.setOnClickListener(this);
        tvRegisterImmediately.setOnClickListener(this);
        btnPhoneLogin.setOnClickListener(this);
        getCodeB.setOnClickListener(this);

        // Checked by default. initData runs afterwards and can only check it again, never clear
        // it.
        checkBox.setChecked(true);

        List<EditText> items = new ArrayList<>();
        items.add(etUsername);
        items.add(etPassword);
        // The watcher reports through onFillStateChanged, which sets btLogin's enabled state from
        // whether both fields are filled.
        AllFilledWatcher watcher = new AllFilledWatcher(this, items, null);
        etUsername.addTextChangedListener(watcher);
        etPassword.addTextChangedListener(watcher);

        etUsername.setFocusable(true);
        etUsername.setFocusableInTouchMode(true);

        // An ACTION_UP whose x falls within the right drawable's width of the right padding edge
        // counts as a tap on the eye icon. For example, a width of 600, padding of 20 and an icon
        // of 48 give a hit zone of x > 532. Returning false leaves the touch for the EditText's
        // own handling.
        etPassword.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable pswDrawalRight = etPassword.getCompoundDrawables()[2];
                if (pswDrawalRight == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }

                if (event.getX() > etPassword.getWidth() - etPassword.getPaddingRight() - pswDrawalRight.getIntrinsicWidth()) {
                    togglePasswordVisibility();
                }
                return false;
            }

        });
        etUsername.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no saved accounts the dropdown is never offered.
                if (savedAccounts.size()==0){
                    return false;
                }
                // Index 2 of getCompoundDrawables is the right drawable, in the order left, top,
                // right, bottom.
                Drawable pswDrawalRight = etUsername.getCompoundDrawables()[2];
                if (pswDrawalRight == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }

                if (event.getX() > etUsername.getWidth() - etUsername.getPaddingRight() - pswDrawalRight.getIntrinsicWidth()) {
                    showAccountPopup();
                }
                return false;
            }

        });

        // Enables the get-code button only while the phone field is non-empty, and sets its colour
        // to match.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    getCodeB.setEnabled(false);
                    getCodeB.setTextColor(getResources().getColor(R.color.color_bright_button_disable));
                } else {
                    getCodeB.setEnabled(true);
                    getCodeB.setTextColor(getResources().getColor(R.color.color_bright_button_enable));
                }
            }
        });
        // This watcher and the AllFilledWatcher both write btLogin's enabled state, so whichever
        // watched field changed last decides it.
        etTestGetCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    btLogin.setEnabled(false);
                } else {
                    btLogin.setEnabled(true);
                }
            }
        });
    }


    /**
     * Read from the LOGIN_FROM extra in onCreate; finishWithResult branches on it.
     */
    private int loginFrom ;

    /**
     * The order of steps matters. initView binds the views, setListener wires them, and btLogin is
     * then disabled before initData, which may enable it again when the intent carries a Username.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setListener();
        {
            btLogin.setEnabled(false);
            initData();
            // With no LOGIN_FROM extra, the value 1 makes finishWithResult open the home.
            loginFrom = getIntent().getIntExtra("LOGIN_FROM", 1);

        }
        loginPresenter = new LoginPresenter(this, this);
        new SettingsPresenter(this,this);
        infoPresenter = new RestrictTypeRequest(this);
        new VehicleAuthPresenter(this);
        sessionPresenter = new StatusRequest(this);
        // Declared as LoginApi but holds an IdentifyCodePresenter; onClick calls loginUser on it
        // to request a code.
        codeController = new IdentifyCodePresenter(this);

        mTitleBar.setTitleText(R.string.bn_login);
        mTitleBar.setLeftText(R.string.str_alert_info_cacel);
        mTitleBar.setLeftIconVisibility(View.GONE);
        mLead.setVisibility(View.GONE);
        mTitleBar.setRightText(R.string.help);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Consumes the back key's down event and finishes without setting a result, so a caller that
     * started this screen for a result gets RESULT_CANCELED.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            getActivity().finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideBluetoothConnectStateView();
    }


    private  List<String> uUserList = new ArrayList<>();
    private View optionsView;
    ListView accountListView;
    /**
     * Usernames for the dropdown, persisted as a JSON string array through saveAccountList. The
     * adapter is built on this same list object.
     */
    private List<String> savedAccounts = new ArrayList<>();
    private PopupWindow accountPopup;
    private OptionItemAdapter accountAdapter = null;
    /**
     * Recomputed at the start of each attemptPasswordLogin.
     */
    private boolean accountNotSaved = true;

    /**
     * True shows the password layout. Only showPhoneLogin and showPasswordLogin change it, and
     * onClick reads it to choose the login call.
     */
    private   boolean passwordLoginMode = true;

    /**
     * loadSavedAccounts must run before the adapter is built, because it can replace savedAccounts
     * with a new list object that the adapter then shares.
     */
    private void initAccountList() {
        loadSavedAccounts();
        optionsView = getLayoutInflater().inflate(R.layout.options, null);
        accountListView = optionsView.findViewById(R.id.list);
        // messageHandler is a field initializer, so it already exists when onCreate reaches this
        // line.
        accountAdapter = new OptionItemAdapter(this, messageHandler, savedAccounts);
        accountListView.setAdapter(accountAdapter);

    }

    /**
     * Clears the list first. If stored JSON exists, the field is then replaced by the parsed list;
     * otherwise the list stays empty.
     */
    private void loadSavedAccounts() {
        savedAccounts.clear();
        String accounts = mSharedFileUtils.getAccountList();
        if (!TextUtils.isEmpty(accounts)) {
            savedAccounts = GsonUtils.fromJson(accounts, new TypeToken<List<String>>() {
            }.getType());
        }
    }

    /**
     * Message codes the adapter's handler receives. The row index arrives in the bundle under
     * "selIndex" or "delIndex".
     */
    private static final int MSG_SEL = 0x01;
    private static final int MSG_DEL = 0x02;

    /**
     * Stored credentials, loaded only when the intent supplies no Username. In that case they stay
     * null.
     */
    private String account;
    private String password;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            int index = 0;
            switch (msg.what) {
                case MSG_SEL:
                    index = bundle.getInt("selIndex");
                    // Choosing the remembered account restores its stored password; any other
                    // account fills in only the name and clears the password. When account is
                    // null, equals returns false and the password is cleared.
                    if (savedAccounts.get(index).equals(account)) {
                        etUsername.setText(account);
                        etPassword.setText(password);
                    } else {
                        etUsername.setText(savedAccounts.get(index));
                        etPassword.setText("");
                    }

                    dismissAccountPopup();
                    break;
                case MSG_DEL:
                    index = bundle.getInt("delIndex");
                    // Removes the row, persists the new list, refreshes the adapter and closes the
                    // popup. An index out of range makes remove throw.
                    savedAccounts.remove(index);
                    mSharedFileUtils.saveAccountList(GsonUtils.toJsonStr(savedAccounts));
                    accountAdapter.notifyDataSetChanged();
                    dismissAccountPopup();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Forces the visibility flag to false and passes its negation, true, as masked, so the field
     * always starts masked.
     */
    private void initData() {

        mSharedFileUtils.setLoginPswState(false);
        setPasswordVisible(!mSharedFileUtils.isLoginPswState());

        Intent intent = getIntent();
        String userName = "";
        String psw = "";
        if (intent != null) {
            userName = intent.getStringExtra("Username");
            psw = intent.getStringExtra("Password");

            // Any Username extra, even an empty one, enables btLogin; without the extra, btLogin
            // stays disabled from onCreate.
            if (userName != null) {
                btLogin.setEnabled(true);
            }
        }

        // An empty or absent Username falls back to stored credentials, and the stored password is
        // filled in only when isPasswordStatus is set.
        if (TextUtils.isEmpty(userName)) {

            account = mSharedFileUtils.getLoginUserName();
            password = mSharedFileUtils.getLoginPassWord();
            boolean autoLogin = mSharedFileUtils.isPasswordStatus();
            if (!TextUtils.isEmpty(account)) {
                etUsername.setText(account);
                // Puts the cursor after the last character of the name.
                etUsername.setSelection(account.length());
                if (autoLogin) {
                    etPassword.setText(password);
                    checkBox.setChecked(true);
                }

            }

        } else {
            etUsername.setText(userName);
            etPassword.setText(psw);
            etUsername.setSelection(userName.length());
        }

        // A SpecialFunction directory under the diagnosis program dir brings up the notice, whose
        // confirm button tries to delete that directory.
        File sDir = new File(StoragePaths.diagnosisProgramDir + "SpecialFunction");
        if (sDir.exists() && sDir.isDirectory()) {
            showSpecialFunctionDialog();
        }

    }

    private WaitDialog specialFunctionDialog = null;
    private WaitDialog loginFailedDialog = null;

    /**
     * loginFrom 1 opens the home of the launcher entry (SplashActivity.getHomeClass). Values 2, 3 and 5 return result codes 205, 206 and 200 to
     * the caller. Any other value finishes without setting a result, so the caller receives
     * RESULT_CANCELED.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        if (loginFrom == 1) {
            startActivity(intent, SplashActivity.getHomeClass(mSharedFileUtils));
            this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        } else if (loginFrom == 2) {
            setResult(205, intent);
        } else if (loginFrom == 3) {
            setResult(206, intent);
        }else if (loginFrom == 5) {
            setResult(200, intent);
        }
        // Every branch, including the ones that set no result, ends here.
        CommonUtils.hideKeyboardForFocus(context);
        finish();
    }


    /**
     * The dialog cannot be cancelled, so only its confirm button closes it.
     */
    private void showSpecialFunctionDialog() {
        WaitDialog.WaitDialogBuilder builder = new WaitDialog.WaitDialogBuilder(this);

        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(getResources().getString(R.string.tips_frist_login_old_a90));
        builder.setPositiveButton(getResources().getString(R.string.str_alert_info_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File sDir = new File(StoragePaths.diagnosisProgramDir + "SpecialFunction");
                if (sDir.exists() && sDir.isDirectory()) {
                    sDir.delete();
                }
                specialFunctionDialog.dismiss();
            }
        });
        specialFunctionDialog = builder.build();
        specialFunctionDialog.setOwnerActivity(this);
        specialFunctionDialog.setCancelable(false);
        specialFunctionDialog.show();
    }

    /**
     * Shown when showIdentifyCode gets a code other than "0000". It cannot be cancelled, and only
     * the confirm button closes it.
     */
    private void showLoginFailedDialog() {
        WaitDialog.WaitDialogBuilder builder = new WaitDialog.WaitDialogBuilder(context);
        builder.setGravity(Gravity.LEFT);
        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(getResources().getString(R.string.str_alert_info_message_faile));
        builder.setPositiveButton(getResources().getString(R.string.str_alert_info_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loginFailedDialog.dismiss();
            }
        });
        loginFailedDialog = builder.build();
        loginFailedDialog.setOwnerActivity(getActivity());
        loginFailedDialog.setCancelable(false);
        loginFailedDialog.show();
    }

    private LoginApi codeController;

    /**
     * The flag is not read, so any call finishes through finishWithResult.
     */
    @Override
    public void setConnected(boolean b) {
        finishWithResult();
    }

    /**
     * Trimmed verification code from the phone-mode code field.
     */
    @Override
    public String getPassword2() {
        return etTestGetCode.getText().toString().trim();
    }

    /**
     * Returns the trimmed phone number under this contract method.
     */
    @Override
    public String getServerUrl() {
        return etPhone.getText().toString().trim();
    }

    /**
     * btLogin picks the login call by mode. Forget-password and register open their screens with
     * NEW_TASK and SINGLE_TOP and finish this one without setting a result.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btLogin:

                if (!passwordLoginMode){
                    attemptPhoneLogin();
                }else {
                    attemptPasswordLogin();
                }
                break;
            case R.id.tvForgetPsw:
                intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Bundle bundle = new Bundle();
                // Carries the current username text under the "username" key.
                bundle.putString("username", etUsername.getText().toString());
                intent.putExtras(bundle);
                startActivity(intent, AuthUserActivity.class);
                finish();
                break;
            case R.id.tvRegisterImmediately:
                intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent, RegisterPhoneActivity.class);
                finish();
                break;
            case R.id.tvTestGetCode:

                // After the code request, control falls into default, whose break ends the switch,
                // so the btnPhoneLogin case is not reached.
                codeController.loginUser(AppConfig.imsClientUrl, "0180251", AppConfig.sendCodeToPhoneServiceNo, "");
            default:
                break;

            case R.id.btnPhoneLogin:

                if (passwordLoginMode){
                    showPhoneLogin();
                }else {
                    showPasswordLogin();
                }

                break;
        }
    }

    @Override
    public void setAccount(String account) {

    }

    /**
     * Returns the username field untrimmed, unlike the trimmed phone-mode getters.
     */
    @Override
    public String getAccount() {
        return etUsername.getText().toString();
    }

    /**
     * Returns the password field's text, untrimmed.
     */
    @Override
    public String getLoginType() {
        return etPassword.getText().toString();
    }

    /**
     * Each field needs at least 6 characters, and an empty field or a short one shows the same
     * hint. For example, the username "abc12" has length 5, so it shows hint_register_username and
     * stops.
     */
    private void attemptPasswordLogin() {

        String username = etUsername.getText().toString();
        String password = etPassword.getText().toString();
        if (!"".equals(username)) {
            if (username.length() < 6) {
                ToastUtil.showToastResWithDuration(getApplicationContext(), R.string.hint_register_username, Toast.LENGTH_SHORT);
                return;
            }
        } else {
            ToastUtil.showToastResWithDuration(getApplicationContext(), R.string.hint_register_username, Toast.LENGTH_SHORT);
            return;
        }

        if (!"".equals(password)) {
            if (password.length() < 6) {
                ToastUtil.showToastResWithDuration(getApplicationContext(), R.string.hint_register_password, Toast.LENGTH_SHORT);
                return;
            }
        } else {
            ToastUtil.showToastResWithDuration(getApplicationContext(), R.string.hint_register_password, Toast.LENGTH_SHORT);
            return;
        }


        //是否保存了帐号密码
        accountNotSaved = true;
        for (int i = 0; i < savedAccounts.size(); i++) {
            if (username.equals(savedAccounts.get(i))) {
                accountNotSaved = false;
                break;
            }
        }
        if (accountNotSaved) {   //没有保存，则新保存，保存的帐号保持唯一
            savedAccounts.add(username);  //加入list
            mSharedFileUtils.saveAccountList(GsonUtils.toJsonStr(savedAccounts));
        }
        // ANDROID_ID becomes the user token sent to the presenter. The username is added to the
        // saved list before this call, so it is kept even if the login fails.
        AppConfig.userToken = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        loginPresenter.loginByPassword(AppConfig.imsClientNewUrl,"0180251",AppConfig.passwordLoginServiceNo,AppConfig.userToken);

    }

    /**
     * Does no local check; btLogin reaches this method only when the code watcher or the fill
     * watcher has enabled it.
     */
    private void attemptPhoneLogin() {

        AppConfig.userToken = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        loginPresenter.loginByPhone(AppConfig.imsClientNewUrl,"0180251",AppConfig.phoneLoginServiceNo,AppConfig.userToken);
    }


    /**
     * The changed flag is not read; btLogin simply follows allFilled.
     */
    @Override
    public void onFillStateChanged(boolean allFilled, boolean changed) {
        if (allFilled) {
            btLogin.setEnabled(true);
        } else {
            btLogin.setEnabled(false);
        }
    }

    /**
     * Stores the inverted flag and passes that same new value to setPasswordVisible as masked.
     */
    private void togglePasswordVisibility() {
        boolean saw = mSharedFileUtils.isLoginPswState();
        mSharedFileUtils.setLoginPswState(!saw);
        setPasswordVisible(!saw);
        // Puts the cursor after the last character once the display mode changes; an empty field
        // is skipped.
        if (etPassword.getText().toString().length() != 0) {
            etPassword.setSelection(etPassword.getText().toString().length());
        }
    }

    // masked 为 true 时以密文显示密码
    private void setPasswordVisible(boolean masked) {
        Drawable drawable;
        if (masked) {
            drawable = getResources().getDrawable(R.drawable.password_notsee);
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            drawable = getResources().getDrawable(R.drawable.password_see);
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // setCompoundDrawables draws nothing unless bounds are set. For that reason the eye icon
        // and any existing start drawable both get bounds from their minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        Drawable drawableStart = etPassword.getCompoundDrawables()[0];
        if (drawableStart != null) {
            drawableStart.setBounds(0, 0, drawableStart.getMinimumWidth(), drawableStart.getMinimumHeight());
        }
        // Keeps the start drawable, clears top and bottom, and puts the eye icon at index 2, where
        // the touch listener looks for it.
        etPassword.setCompoundDrawables(drawableStart, null, drawable, null);
    }

    /**
     * Built once, at the width etUsername has on the first show. Setting a background while the
     * popup is outside-touchable lets a touch outside close it. The -3 offset lifts it 3 pixels
     * over the field's bottom edge.
     */
    public void showAccountPopup() {
        if (accountPopup == null) {
            accountPopup = new PopupWindow(optionsView, etUsername.getWidth(), LayoutParams.WRAP_CONTENT, true);
        }
        accountPopup.setOutsideTouchable(true);
        accountPopup.setBackgroundDrawable(new BitmapDrawable());
        accountPopup.showAsDropDown(etUsername, 0, -3);
    }

    /**
     * Requires that showAccountPopup has run; before that, accountPopup is null.
     */
    public void dismissAccountPopup() {
        accountPopup.dismiss();
    }

    /**
     * Hides the remember box and relabels the toggle so that it names the other mode. btLogin's
     * enabled state is left as it was.
     */
    private void showPhoneLogin() {
        passwordLoginMode = false;
        layoutPassword.setVisibility(View.GONE);
        layoutPhone.setVisibility(View.VISIBLE);
        checkBox.setVisibility(View.GONE);
        btnPhoneLogin.setText(getString(R.string.password_login));
    }

    /**
     * Restores the password layout and the remember box, and relabels the toggle for phone mode.
     */
    private void showPasswordLogin() {
        passwordLoginMode = true;
        layoutPassword.setVisibility(View.VISIBLE);
        layoutPhone.setVisibility(View.GONE);
        checkBox.setVisibility(View.VISIBLE);
        btnPhoneLogin.setText(getString(R.string.phone_login));
    }

    /**
     * Lets the user pick an account from the login response, and the chosen one continues in
     * onLoginResult.
     */
    @Override
    public void onLoginSuccess(LoginBean loginBean) {
        SelectUserDialog dialog = new SelectUserDialog(context,loginBean,mSharedFileUtils);
        dialog.setUserSelectedListener(new SelectUserDialog.UserSelectedListener() {
            @Override
            public void onUserSelected(String uid, LoginBean mUser) {
                onLoginResult(uid,mUser);
            }
        });
        dialog.show();

    }

    /**
     * Stores the user in the application, then requests status. An empty or "[]" stored VCI string
     * finishes at once; otherwise this method only starts the restriction request and does not
     * finish.
     */
    @Override
    public void onLoginResult(String account, LoginBean loginBean) {
        C90Application.getInstance().setLoginUser(loginBean);


        sessionPresenter.requestStatus(AppConfig.apiBaseUrl);

        String cookieStr = mSharedFileUtils.getVciImpose();
        if (TextUtils.isEmpty(cookieStr) || cookieStr.equals("[]")) {
            finishWithResult();
        } else {
            // Queries restriction types for the user id held in shared preferences.
            infoPresenter.requestRestrictTypes(AppConfig.apiBaseUrl,"0180251",mSharedFileUtils.getUserId());
        }

    }
}
