/*
 * Lets a logged-in user replace the phone number on the account. A code is requested for the
 * number being typed, and the code that comes back is kept and compared locally with what the user
 * enters. The entered password must also match the one cached from the saved login info before the
 * change request is sent. An AllFilledWatcher on the three inputs reports through
 * onFillStateChanged, which enables the two buttons, and butEnable mirrors that state so onClick
 * ignores confirm taps until the fields are filled. When hideLoading runs, the new number is
 * written into the cached LoginUser, saved and handed to the application before the screen closes.
 */
package com.jallalor.mds.activity.personal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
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
import com.jallalor.mds.dialog2.WaitDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.input.watch.AllFilledWatcher;
import com.jallalor.mds.input.watch.FillStateListener;
import com.jallalor.mds.sdk.account.IdentifyCodePresenter;
import com.jallalor.mds.sdk.account.LoginApi;
import com.jallalor.mds.sdk.account.PersonalInfoPresenter;
import com.jallalor.mds.sdk.account.RegisterApi;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.contract.ConnectionView;
import com.jallalor.mds.sdk.contract.IdentifyCodeView;
import com.jallalor.mds.sdk.httpbean.IdentifyCode;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangeTelPhoneActivity extends ActivityBase implements View.OnClickListener, IdentifyCodeView,
        ConnectionView, FillStateListener {
    private EditText           newPhoneEdit;
    private Button             getCodeButton;
    private Button             confirmButton;
    private EditText           verifyCodeEdit;
    private LoginApi           codePresenter;
    private RegisterApi        changePresenter;
    private EditText           passwordEdit;
    /**
     * Holds the code delivered to showIdentifyCode. Until one arrives it is null, and no typed
     * text equals null, so submitChange rejects every code before the first response.
     */
    private String             identifyCode;
    /**
     * Starts false, so initData calls updatePasswordVisibility(true) and the password field opens
     * masked.
     */
    private boolean            passwordVisible = false;
    /**
     * Trimmed password from the saved login info, or "" when it is absent. submitChange requires
     * the typed password to equal it exactly, with no trimming of the input.
     */
    private String             oldPassword;
    /**
     * The company, email and address are trimmed or become "" when null. They are sent back
     * unchanged alongside the new number.
     */
    private String             oldCompany;
    private String             oldEmail;
    private String             oldAddress;
    private LoginUser          userIfo;
    /**
     * Last confirmAllowed value from onFillStateChanged. onClick checks it before calling
     * submitChange.
     */
    private boolean            butEnable       = false;
    /**
     * Dialog built by showAlert. Its button listener dismisses whatever dialog this field holds at
     * click time.
     */
    private WaitDialog         confirmDialog   = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The presenters must exist before setListener attaches the watcher, because
        // onFillStateChanged reads codePresenter.getServiceNumber on every text change.
        codePresenter = new IdentifyCodePresenter(this);
        changePresenter = new PersonalInfoPresenter(this);
        mTitleBar.setTitleText(getString(R.string.call_phone));
        mTitleBar.setLeftIcon(R.drawable.back);
        initData();
        setListener();
        mLead.setVisibility(View.GONE);
        // Both buttons start disabled; only onFillStateChanged enables them.
        confirmButton.setEnabled(false);
        getCodeButton.setEnabled(false);

        // With no login user in the application, the screen closes and login opens. initData has
        // already run by then and fell back to an empty LoginUser if nothing was saved.
        if (C90Application.getInstance().getLoginUser() == null) {
            finish();
            toLoginActivity();
        }
    }

    @Override
    public void onBluetoothOn() {
    }

    /**
     * Flips the flag, then passes its negation as the hide argument. Starting from false, the
     * first tap sets it true and calls updatePasswordVisibility(false), which shows plain text.
     * Moving the selection to the end keeps the cursor from jumping back to the start after the
     * transformation method changes.
     */
    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        updatePasswordVisibility(!passwordVisible);
        if (passwordEdit.getText().toString().length() != 0) {
            passwordEdit.setSelection(passwordEdit.getText().toString().length());
        }
    }

    private void submitChange() {
        // Checked first, so an offline user sees only the no_network toast and no field is
        // validated.
        if (CommonUtils.getNetworkType(context) == 0) {
            ToastUtil.showToastWithDuration(context, getResources().getString(R.string.no_network),
                    Toast.LENGTH_SHORT);
            return;
        }

        // Checks run in this order and stop at the first failure, each with one toast: empty
        // number, number failing isMobileNumber, typed code not equal to identifyCode, empty
        // password, and password not equal to oldPassword. Only when all five pass is the request
        // sent.
        if (newPhoneEdit.getText().toString().equals("")) {
            ToastUtil.showToastWithDuration(context,
                    getResources().getString(R.string.toast_telphone_not_null), Toast.LENGTH_SHORT);
        } else if (!CommonUtils.isMobileNumber(newPhoneEdit.getText().toString())) {
            ToastUtil.showToastWithDuration(context,
                    getResources().getString(R.string.toast_set_phoneele), Toast.LENGTH_SHORT);
        } else if (!verifyCodeEdit.getText().toString().equals(identifyCode)) {
            ToastUtil.showToastWithDuration(context,
                    getResources().getString(R.string.toast_regeist_phonecode), Toast.LENGTH_SHORT);
        } else if (passwordEdit.getText().toString().equals("")) {
            ToastUtil.showToastWithDuration(context,
                    getResources().getString(R.string.toast_passwd_not_null), Toast.LENGTH_SHORT);
        } else if (!passwordEdit.getText().toString().equals(oldPassword)) {
            ToastUtil.showToastWithDuration(context,
                    getResources().getString(R.string.toast_passwd_not_correct), Toast.LENGTH_SHORT);
        } else {
            // The request carries the new number, the unchanged company, email and address, the
            // typed code and the GUID from shared settings.
            changePresenter.submitRegister(AppConfig.imsClientUrl, "0180251", mSharedFileUtils.getGuid(),
                    AppConfig.changePersonalInfoServiceNo, newPhoneEdit.getText().toString(), oldCompany, oldEmail, oldAddress,
                    verifyCodeEdit.getText().toString());
        }
    }

    /**
     * true masks the text and shows password_notsee; false shows plain text with password_see.
     * Bounds are set by hand because setCompoundDrawables does not size drawables itself. The
     * existing left drawable is re-bounded and kept, so only the right icon is replaced, while the
     * top and bottom slots are cleared.
     */
    private void updatePasswordVisibility(boolean hidePassword) {
        Drawable drawable;
        if (hidePassword) {
            drawable = getResources().getDrawable(
                    R.drawable.password_notsee);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            drawable = getResources().getDrawable(R.drawable.password_see);
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        Drawable[] drawables = passwordEdit.getCompoundDrawables();
        Drawable left = drawables[0];
        if (left != null) {
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        }
        passwordEdit.setCompoundDrawables(left, null, drawable, null);
    }

    /**
     * Must run first in onCreate, since every later step uses these fields.
     */
    private void initView() {
        newPhoneEdit = (EditText) findViewById(R.id.etNewPhone);
        getCodeButton = (Button) findViewById(R.id.tvTestGetCode);
        LinearLayout testLin = (LinearLayout) findViewById(R.id.llPhoneNum);
        verifyCodeEdit = (EditText) findViewById(R.id.etTestGetCode);
        passwordEdit = (EditText) findViewById(R.id.etPassword);
        confirmButton = (Button) findViewById(R.id.bnconfirm);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView1);
    }

    private void setListener() {
        getCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // One watcher instance is attached to all three fields, so an edit in any of them reports
        // the state of the whole list.
        List<EditText> editTexts = new ArrayList<>();
        editTexts.add(newPhoneEdit);
        editTexts.add(verifyCodeEdit);
        editTexts.add(passwordEdit);
        AllFilledWatcher filterWatcher = new AllFilledWatcher(this, editTexts, newPhoneEdit);
        newPhoneEdit.addTextChangedListener(filterWatcher);
        verifyCodeEdit.addTextChangedListener(filterWatcher);
        passwordEdit.addTextChangedListener(filterWatcher);

        // Tapping the icon on the right of the password field toggles its visibility
        passwordEdit.setOnTouchListener(new View.OnTouchListener() {

            // Only an ACTION_UP inside the right icon toggles visibility. The icon area begins at
            // width minus right padding minus icon width: for width 600, padding 20 and icon 48,
            // taps with x > 532 toggle. Returning false in every case lets the EditText still
            // handle the touch for focus and cursor placement.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable rightDrawable = passwordEdit.getCompoundDrawables()[2];
                if (rightDrawable == null) {
                    return false;
                } else if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                } else if (event.getX() > passwordEdit.getWidth() - passwordEdit.getPaddingRight()
                        - rightDrawable.getIntrinsicWidth()) {
                    togglePasswordVisibility();
                    return false;
                }
                return false;
            }
        });
    }

    @Override
    public void hideLoading() {
        // Reads the field's current text, sets it as telno on the cached LoginUser, stores that
        // user as JSON and replaces the application's login user. The screen then closes with a
        // left-to-right slide.
        userIfo.setTelno(newPhoneEdit.getText().toString());
        mSharedFileUtils.saveLoginInfo(GsonUtils.toJsonStr(userIfo));
        C90Application.getInstance().setLoginUser(userIfo);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void showConnecting() {
        // Reports, through showAlert, that the new number already belongs to a user.
        showAlert(getString(R.string.str_alert_info_new_phone_have_user));
    }

    /**
     * The dialog is centered and not cancelable, so its single confirm button is the only way to
     * close it.
     */
    public void showAlert(String logSave) {
        WaitDialog.WaitDialogBuilder builder = new WaitDialog.WaitDialogBuilder(context);
        builder.setGravity(Gravity.CENTER);
        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(logSave);
        builder.setPositiveButton(getResources().getString(R.string.str_alert_info_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog = builder.build();
        confirmDialog.setOwnerActivity(getActivity());
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    @Override
    public void showIdentifyCode(IdentifyCode code) {
        // Keeps the telcode of the response for submitChange. A later code replaces the earlier
        // one.
        identifyCode = code.getTelcode();
    }

    /**
     * confirmAllowed sets the confirm button directly. With codeAllowed true, the code button
     * stays disabled while getServiceNumber is between 1 and 59 (30 keeps it off; 0 or 60 turns it
     * on). Its text color follows codeAllowed alone.
     */
    @Override
    public void onFillStateChanged(boolean confirmAllowed, boolean codeAllowed) {
        butEnable = confirmAllowed;
        if (confirmAllowed) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
        if (codeAllowed) {
            if ((codePresenter.getServiceNumber() > 0) && (codePresenter.getServiceNumber() < 60)) {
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
    public Dialog getHttpRequestProgress() {
        return LoadingDialog.create(getActivity(),
                getString(R.string.str_alert_load_data), false, false, null);
    }

    @Override
    public Button getSendButton() {
        return getCodeButton;
    }

    @Override
    public int getCountdown() {
        return 0;
    }

    /**
     * Supplies the number typed in newPhoneEdit, not the stored telno.
     */
    @Override
    public String getCodeInput() {
        return newPhoneEdit.getText().toString();
    }

    @Override
    public void onBluetoothOff() {
    }

    /**
     * Masks the password, then loads the LoginUser from saved JSON. If nothing is saved, it keeps
     * an empty LoginUser so the getters here and setTelno in hideLoading still have an object to
     * work on.
     */
    public void initData() {
        updatePasswordVisibility(!passwordVisible);
        userIfo = new LoginUser();
        String userJson = mSharedFileUtils.getLoginInfo();
        if (!TextUtils.isEmpty(userJson)) {
            userIfo = GsonUtils.fromJson(userJson, LoginUser.class);
        } else {
            Logger.logInfo("ChangeCallNumberFragment", "loginInfo is empty!");
        }
        oldPassword = userIfo.getPassword()==null?"":userIfo.getPassword().trim();
        oldCompany =userIfo.getCompany()==null?"": userIfo.getCompany().trim();
        oldEmail =userIfo.getEmail()==null?"": userIfo.getEmail().trim();
        oldAddress = userIfo.getAddress()==null?"":userIfo.getAddress().trim();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_change_call_number;
    }

    @Override
    public void loginAgain() {
        startLoginActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTestGetCode:
                // A code is requested only when online and when the typed number passes
                // isMobileNumber; otherwise a toast explains why.
                if (CommonUtils.getNetworkType(context) == 0) {
                    ToastUtil.showToastWithDuration(context, getResources().getString(R.string.no_network),
                            Toast.LENGTH_SHORT);
                    return;
                }

                if (!CommonUtils.isMobileNumber(newPhoneEdit.getText().toString())) {
                    ToastUtil.showToastWithDuration(context, getResources().getString(R.string.toast_set_phoneele),
                            Toast.LENGTH_SHORT);
                } else {
                    codePresenter.loginUser(AppConfig.imsClientUrl, "0180251",
                            AppConfig.sendCodeToPhoneServiceNo, "");
                }
                break;
            case R.id.bnconfirm:
                // Guards against taps that arrive while the fields are reported unfilled.
                if (butEnable) {
                    submitChange();
                }
                break;
            default:
                break;
        }
    }

}
