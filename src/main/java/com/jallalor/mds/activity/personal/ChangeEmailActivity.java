/*
 * Lets the user change the bound email address and resubmit the profile with it. onCreate creates
 * the PersonalInfoPresenter, then loads the cached profile from the stored login JSON and prefills
 * the input with the email, then attaches the watchers. submit checks the network, emptiness and
 * format before sending telno, company and address unchanged together with the new email.
 * hideLoading saves the email into the login JSON and closes the page.
 */
package com.jallalor.mds.activity.personal;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.input.watch.AllFilledWatcher;
import com.jallalor.mds.input.watch.FillStateListener;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.contract.ConnectionView;
import com.jallalor.mds.sdk.account.PersonalInfoPresenter;
import com.jallalor.mds.sdk.account.RegisterApi;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.helper.log.android.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定邮箱修改页面
 */
public class ChangeEmailActivity extends ActivityBase implements
		View.OnClickListener, FillStateListener, ConnectionView {

	private EditText emailInput;
	private Button saveButton;
	private RegisterApi presenter;
	/**
	 * Trimmed profile values loaded by initData and resent as they were, so only the email
	 * changes. They stay null if no login info is stored.
	 */
	private String telno;
	private String company;
	private String email;
	private String address;
	/**
	 * Starts as a fresh LoginUser, so hideLoading has an object to update even when nothing was
	 * stored.
	 */
	private LoginUser  loginUser;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		mTitleBar.setTitleText(getString(R.string.email));
		mTitleBar.setLeftIcon(R.drawable.back);
		// Created before initData; the order does not matter because initData does not use it.
		presenter = new PersonalInfoPresenter(this);
		initData();
		setListener();
		mLead.setVisibility(View.GONE);
	}

	private void submit() {
		if (CommonUtils.getNetworkType(context) == 0) {
			ToastUtil.showToastWithDuration(
					context,
					getResources()
							.getString(R.string.no_network),
					0);
			return;
		}
		// Emptiness is checked here because the fill watcher only restyles the button and does not
		// disable it.
		if (emailInput.getText().toString().equals("")) {
			ToastUtil.showToastWithDuration(
					context,
					getResources()
							.getString(R.string.toast_email_not_null),
					0);
			return;
		}
		// ConfigStore.isEmail decides which formats are accepted; rejected text shows a format
		// toast and nothing is sent.
		if (!ConfigStore.isEmail(emailInput
				.getText().toString())) {
			ToastUtil.showToastWithDuration(
					context,
					getResources()
							.getString(
									R.string.toast_email_format_not_match),
					0);
			return;
		}
		// The email is read fresh from the input, since the email field keeps the value loaded at
		// start.
		presenter.submitRegister(AppConfig.imsClientUrl, "0180251",
				mSharedFileUtils.getPhoneNumber(), AppConfig.changePersonalInfoServiceNo, telno,
				company, emailInput.getText()
						.toString(), address, "");
	}

	private void initData() {
		loginUser = new LoginUser();
		String loginInfo = mSharedFileUtils.getLoginInfo();
		if (!TextUtils.isEmpty(loginInfo)) {
			loginUser = GsonUtils.fromJson(loginInfo,
					LoginUser.class);
			telno = loginUser.getTelno() == null ? "" : loginUser.getTelno()
					.trim();
			company = loginUser.getCompany() == null ? "" : loginUser
					.getCompany().trim();
			email = loginUser.getEmail() == null ? "" : loginUser
					.getEmail().trim();
			address = loginUser.getAddress() == null ? "" : loginUser
					.getAddress().trim();
			emailInput.setText(email);
			// Puts the cursor after the prefilled text, for example at position 15 for a
			// 15-character email.
			emailInput.setSelection(email.length());
		} else {
			Logger.logInfo("ChangeEmailFragment",
					"loginInfo is empty!");
		}

	}

	private void initView() {
		emailInput = findViewById(R.id.etEmail);
		saveButton = findViewById(R.id.bnEmail);
		ScrollView scollview = (ScrollView) findViewById(R.id.scrollView1);
	}

	private void setListener() {
		saveButton.setOnClickListener(this);
		List<EditText> requiredFields = new ArrayList<>();
		requiredFields.add(emailInput);
		AllFilledWatcher requiredFieldWatch = new AllFilledWatcher(this,
				requiredFields, null);
		emailInput.addTextChangedListener(requiredFieldWatch);
	}

	@Override
	public void hideLoading() {
		// Only the email changes in the stored JSON; the other values come from the object parsed
		// in initData.
		loginUser.setEmail(emailInput.getText().toString());
		mSharedFileUtils.saveLoginInfo(GsonUtils.toJsonStr(loginUser));
		finish();
		overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
	}

	@Override
	public void showConnecting() {

	}

	/**
	 * 表单填完监听
	 */
	@Override
	public void onFillStateChanged(boolean allFilled, boolean allValid) {
		if (allFilled) {
			saveButton
					.setBackgroundResource(R.drawable.corner_radius_button_enable);
		} else {
			saveButton
					.setBackgroundResource(R.drawable.corner_radius_button_disable);
		}
	}


	@Override
	public void loginAgain() {
		startLoginActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnEmail:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	public Dialog getHttpRequestProgress() {
		return null;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_change_email;
	}

	@Override
	public void onBluetoothOff() {

	}

	@Override
	public void onBluetoothOn() {

	}
}
