/*
 * Changes the account user name. A code is requested for the stored phone number, and the new
 * name, old name, phone and typed code are then sent in one request. An AllFilledWatcher over the
 * code and new-name fields drives onFillStateChanged, which enables the buttons and caches both
 * flags so onResume can reapply them. When onBluetoothOn runs, the new name is stored in the
 * cached LoginUser and in shared settings along with the password, set on the application, and
 * setCancelApp is called.
 */
package com.jallalor.mds.activity.personal;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.ActivityBase;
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

import java.util.ArrayList;
import java.util.List;

public class ChangeUserNameActivity extends ActivityBase implements  FillStateListener
        , IdentifyCodeView, ConnectionView,  View.OnClickListener {
    private TextView    userNameText;
    private EditText    newUserNameEdit;
    private Button      getCodeButton;
    private Button      confirmButton;
    private EditText    verifyCodeEdit;
    private LoginUser   userIfo;
    private LoginApi    codePresenter;
    private RegisterApi changePresenter;
    /**
     * Last flags from onFillStateChanged. onResume feeds them back in, and confirmEnabled gates
     * submitNewName.
     */
    private boolean     confirmEnabled = false;
    private boolean     codeEnabled    = false;

    @Override
    public int getCountdown() {
        return 0;
    }

    // 发送HTTP去实现 修改用户名
    private void submitNewName() {
        // The trimmed name must be 6 to 20 characters: "abcde" (5) shows the tips toast, while
        // "abcdef" is sent. An empty name shows the hint toast before the length check. The code
        // is not compared locally; it is sent trimmed with the request.
        String username = newUserNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showToastWithDuration(context, getResources().getString(R.string.hint_new_user_name),
                    Toast.LENGTH_SHORT);
        } else if ((username.length() < 6) || (username.length() > 20)) {
            ToastUtil.showToastWithDuration(context, getResources().getString(R.string.hint_user_name_tips),
                    Toast.LENGTH_SHORT);
        } else {
            changePresenter.submitLogin(AppConfig.imsClientNewUrl, "0180251",
                    AppConfig.changeUserNameServiceNo, username, userIfo.getUsername(), userIfo.getTelno(),
                    verifyCodeEdit.getText().toString().trim());
        }
    }

    @Override
    public void showIdentifyCode(IdentifyCode code) {
        String identifyCode = code.getCheckcode();
    }

    /**
     * Stores both flags before applying them. The code button stays disabled while
     * getServiceNumber is between 1 and 59 even when codeAllowed is true, and its color switches
     * between the enable and disable colors.
     */
    @Override
    public void onFillStateChanged(boolean confirmAllowed, boolean codeAllowed) {
        this.confirmEnabled = confirmAllowed;
        this.codeEnabled = codeAllowed;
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
            getCodeButton.setTextColor(getResources().getColor(
                    R.color.color_bright_button_enable));
        } else {
            getCodeButton.setEnabled(false);
            getCodeButton.setTextColor(getResources().getColor(
                    R.color.color_bright_button_disable));
        }
    }

    @Override
    public void onBluetoothOn() {
        // Uses the field's raw text for both the cached user and the saved login name. The cached
        // password is saved again as the login password so the stored credentials stay paired.
        userIfo.setUsername(newUserNameEdit.getText().toString());
        mSharedFileUtils.saveLoginInfo(GsonUtils.toJsonStr(userIfo));
        mSharedFileUtils.setLoginUserName(newUserNameEdit.getText().toString());
        mSharedFileUtils.setLoginPassWord(userIfo.getPassword());
        C90Application.getInstance().setLoginUser(userIfo);
        setCancelApp();
    }



    @Override
    public void hideLoading() {
    }

    @Override
    public void showConnecting() {
    }

    @Override
    public Dialog getHttpRequestProgress() {
        return LoadingDialog.create(context, "正在更新程序...", false, false, null);
    }

    @Override
    public Button getSendButton() {
        return getCodeButton;
    }

    /**
     * Returns the stored telno, so the code request is tied to the account's current phone and not
     * to any typed input.
     */
    @Override
    public String getCodeInput() {
        return userIfo.getTelno();
    }

    @Override
    public void onBluetoothOff() {
    }

    /**
     * Loads the saved LoginUser, or keeps an empty one if nothing is stored, then shows the
     * current user name. userNameText must already be found, which onCreate does before calling
     * this.
     */
    public void initData() {
        userIfo = new LoginUser();
        String userJson = mSharedFileUtils.getLoginInfo();
        if (!TextUtils.isEmpty(userJson)) {
            userIfo = GsonUtils.fromJson(userJson, LoginUser.class);
        } else {
            Logger.logInfo("ChangeCallNumberFragment", "loginInfo is empty!");
        }
        if (userIfo.getPassword()!=null) {
            userIfo.getPassword().trim();
        }
        if ( userIfo.getCompany()!=null) {
            userIfo.getCompany().trim();
        }
        if ( userIfo.getEmail()!=null) {
            userIfo.getEmail().trim();
        }
        if ( userIfo.getAddress()!=null) {
            userIfo.getAddress().trim();
        }
        userNameText.setText(userIfo.getUsername());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_change_user_name;
    }

    @Override
    public void loginAgain() {
        toLoginActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tvTestGetCode:
            // Sent with no network or format check, since the number comes from the stored
            // account.
            codePresenter.loginUser(AppConfig.imsClientUrl, "0180251", AppConfig.sendCodeToPhoneServiceNo,
                    "");
            break;
        case R.id.bnconfirm:
            if (confirmEnabled) {
                submitNewName();
            }
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userNameText = (TextView) findViewById(R.id.tvUserName);
        newUserNameEdit = (EditText) findViewById(R.id.etUsernameNew);
        getCodeButton = (Button) findViewById(R.id.tvTestGetCode);
        confirmButton = (Button) findViewById(R.id.bnconfirm);
        verifyCodeEdit = (EditText) findViewById(R.id.etTestGetCode);
        // Both buttons start disabled. The presenters are created before setListener so that text
        // changes reaching onFillStateChanged find codePresenter set.
        confirmButton.setEnabled(false);
        getCodeButton.setEnabled(false);
        codePresenter = new IdentifyCodePresenter(this);
        changePresenter = new PersonalInfoPresenter(this);
        initData();
        setListener();
        mTitleBar.setTitleText(getString(R.string.change_user_name));
        mTitleBar.setLeftIcon(R.drawable.back);
        mLead.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the cached flags, so returning to the screen restores the buttons' enabled
        // state and colors.
        onFillStateChanged(confirmEnabled, codeEnabled);
    }

    public void setListener() {
        getCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The watcher sees only the code and new-name fields, with newUserNameEdit also passed on
        // its own.
        List<EditText> editTexts = new ArrayList<EditText>();
        editTexts.add(verifyCodeEdit);
        editTexts.add(newUserNameEdit);
        AllFilledWatcher filterWatcher = new AllFilledWatcher(this, editTexts, newUserNameEdit);
        verifyCodeEdit.addTextChangedListener(filterWatcher);
        newUserNameEdit.addTextChangedListener(filterWatcher);

    }

}
