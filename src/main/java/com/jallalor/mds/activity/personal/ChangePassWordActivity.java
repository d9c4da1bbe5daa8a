/*
 * Changes the login password by collecting the original, new and confirmation passwords and
 * handing them to ChangePasswordPresenter through the ForgotPasswordView getters. Each field has a
 * right-hand eye icon. A shared touch listener detects taps on that icon and flips the field
 * between masked and plain text. RequiredFieldWatcher enables the submit button only while the new
 * and confirm fields are non-empty. The setVerifyCode callback saves the new password into the
 * stored login JSON, clears the guid and calls setCancelApp.
 */
package com.jallalor.mds.activity.personal;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.input.InputStateListener;
import com.jallalor.mds.sdk.input.RequiredFieldWatcher;
import com.jallalor.mds.sdk.contract.ForgotPasswordView;
import com.jallalor.mds.sdk.account.ChangePasswordPresenter;
import com.jallalor.mds.sdk.account.VehicleAuthApi;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 修改登录密码
 * 
 */

public class ChangePassWordActivity extends ActivityBase implements
		View.OnClickListener, InputStateListener, ForgotPasswordView {
	private EditText originalPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private Button submitButton;

	private LoginUser loginUser;
	private VehicleAuthApi presenter;

	/**
	 * false means masked. applyPasswordVisibility receives the negation, so onCreate starts all
	 * three fields masked with the password_notsee icon.
	 */
	private boolean originalPasswordVisible = false;
	private boolean newPasswordVisible = false;
	private boolean confirmPasswordVisible = false;
	private View.OnTouchListener passwordTouchListener = new View
			.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			EditText view = (EditText) v;
			// Index 2 of getCompoundDrawables is the right-hand drawable, which
			// applyPasswordVisibility sets to the eye icon.
			Drawable drawable = view.getCompoundDrawables()[2];
			if (drawable == null) {
				return false;
			}
            // Only the finger-up event toggles, so one tap flips the state once rather than on
            // both down and up.
            if (event.getAction() != MotionEvent.ACTION_UP) {
				return false;
			}
			// 点击右侧图标时切换密码显示
			if (event.getX() > view.getWidth() - view.getPaddingRight()
					- drawable.getIntrinsicWidth()) {
				togglePasswordVisibility(view);
			}
			// Returning false lets the EditText still handle the touch for focus and cursor
			// placement.
			return false;
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		mTitleBar.setTitleText(getString(R.string.change_password));
		mTitleBar.setLeftIcon(R.drawable.back);

		applyPasswordVisibility(originalPasswordInput, !originalPasswordVisible);
		applyPasswordVisibility(newPasswordInput, !newPasswordVisible);
		applyPasswordVisibility(confirmPasswordInput, !confirmPasswordVisible);
		mLead.setVisibility(View.GONE);

		// Starts disabled; onInputStateChanged enables it once the watched fields are filled.
		submitButton.setEnabled(false);
		presenter = new ChangePasswordPresenter(this);
		// Without a logged-in user the page closes and the login screen opens.
		if (C90Application.getInstance().getLoginUser() == null) {
			finish();
			toLoginActivity();
		}
	}

	private void togglePasswordVisibility(EditText view) {

		if (view.getId() == R.id.etOriginalPwd) {
			originalPasswordVisible = !originalPasswordVisible;
			applyPasswordVisibility(view, !originalPasswordVisible);
		} else if (view.getId() == R.id.etNewPwd) {
			newPasswordVisible = !newPasswordVisible;
			applyPasswordVisibility(view, !newPasswordVisible);
		} else if (view.getId() == R.id.etConfirmPwd) {
			confirmPasswordVisible = !confirmPasswordVisible;
			applyPasswordVisibility(view, !confirmPasswordVisible);
		} else {
			return;
		}
		// Puts the cursor back at the end after the switch; this is skipped when the field is
		// empty.
		if (view.getText().toString().length() != 0) {
			view.setSelection(view.getText().toString().length());
		}
	}

	/**
	 * transform true masks the text and shows password_notsee; false shows plain text with
	 * password_see.
	 */
	private void applyPasswordVisibility(EditText view, boolean transform) {
		Drawable drawable;
		if (transform) {
			drawable = getResources()
					.getDrawable(R.drawable.password_notsee);
			view.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else {
			drawable = getResources()
					.getDrawable(R.drawable.password_see);
			view.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		// setCompoundDrawables draws with the bounds already set, so both the new icon and any
		// existing left drawable get bounds from their minimum sizes.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
				.getMinimumHeight());
		// The left drawable is carried over, so only the right-hand icon is replaced.
		Drawable etContent = view.getCompoundDrawables()[0];
		if (etContent != null) {
			etContent.setBounds(0, 0, etContent.getMinimumWidth(), etContent
					.getMinimumHeight());
		}

		view.setCompoundDrawables(etContent, null, drawable, null);
	}

	private void initView() {
		originalPasswordInput = findViewById(R.id.etOriginalPwd);
		newPasswordInput = findViewById(R.id.etNewPwd);
		confirmPasswordInput = findViewById(R.id.etConfirmPwd);

		submitButton = findViewById(R.id.bnpassword);
		ScrollView scollview =findViewById(R.id.scrollView1);
	}

	private void setListener() {
		submitButton.setOnClickListener(this);
		List<EditText> requiredFields = new ArrayList<EditText>();
		// The original password is not watched, so the button can become enabled while that field
		// is still empty.
		requiredFields.add(newPasswordInput);
		requiredFields.add(confirmPasswordInput);
		RequiredFieldWatcher requiredFieldWatch = new RequiredFieldWatcher(this,
				requiredFields, null);
		newPasswordInput.addTextChangedListener(requiredFieldWatch);
		confirmPasswordInput.addTextChangedListener(requiredFieldWatch);

		originalPasswordInput.setOnTouchListener(passwordTouchListener);
		newPasswordInput.setOnTouchListener(passwordTouchListener);
		confirmPasswordInput.setOnTouchListener(passwordTouchListener);
	}

	@Override
	public String getPhoneNumber() {
		return mSharedFileUtils.getPhoneNumber();
	}

	@Override
	public String getVerifyCode() {
		// Supplies the original password as the verify code, URL-encoded like the new password.
		return URLEncoder.encode(originalPasswordInput.getText().toString());
	}

	@Override
	public String getNewPassword() {
		return URLEncoder.encode(newPasswordInput.getText().toString());
	}

	@Override
	public void onInputStateChanged(boolean isInputNotNull, boolean isInputNotWrong) {
		if (isInputNotNull) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}

	@Override
	public String getConfirmPassword() {
		// Unlike the other getters, this returns the confirmation without URL encoding.
		return confirmPasswordInput.getText().toString();
	}

	@Override
	public void setVerifyCode(String verifyCode) {
		// Reloads the login JSON, or uses an empty LoginUser when none is stored, then stores the
		// new password as typed, without encoding.
		loginUser = new LoginUser();
		String loginInfo = mSharedFileUtils.getLoginInfo();
		if (!TextUtils.isEmpty(loginInfo)) {
			loginUser = GsonUtils.fromJson(loginInfo, LoginUser.class);
		}
		loginUser.setPassword(newPasswordInput.getText().toString());
		mSharedFileUtils.saveLoginInfo(GsonUtils.toJsonStr(loginUser));
		// Clears the stored guid before showing the success toast and calling setCancelApp.
		mSharedFileUtils.setGuid("");
		ToastUtil.showToastWithDuration(context,
				getResources().getString(R.string.change_password_success), 0);
		setCancelApp();
	}


	@Override
	public void loginAgain() {
		startLoginActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnpassword:
			// The presenter reads all three passwords through the getters above; this click runs
			// no checks of its own.
			presenter.postRequest(AppConfig.imsClientUrl, "0180251",
					AppConfig.changePasswordServiceNo, "");
			break;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_change_password;
	}
}
