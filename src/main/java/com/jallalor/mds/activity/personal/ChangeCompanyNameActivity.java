/*
 * Lets the user edit the stored company name and resubmit the profile with it. onCreate loads the
 * cached telno, company, email and address from the stored login JSON and prefills the input with
 * the company. It then registers the listeners and creates the PersonalInfoPresenter. The save
 * click validates the text inline and sends all four values. hideLoading stores the new company in
 * the login JSON and finishes with a slide-out animation.
 */
package com.jallalor.mds.activity.personal;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
 * 公司名称修改页面
 */
public class ChangeCompanyNameActivity extends ActivityBase implements
		View.OnClickListener, FillStateListener, ConnectionView {

	private EditText companyNameInput;
	private Button   saveButton;
	/**
	 * Trimmed copies of the stored profile; they stay null if none is stored. telno, email and
	 * address are sent unchanged, while company is overwritten from the input on each save click.
	 */
	private String   telno;
	private String   company;
	private String   email;
	private String   address;
	/**
	 * initData makes this non-null, so hideLoading can always set the company and serialize the
	 * object.
	 */
	private LoginUser loginUser;
	private RegisterApi presenter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		mTitleBar.setTitleText(getString(R.string.company_name));
		mTitleBar.setLeftIcon(R.drawable.back);
		initData();
		setListener();
		// Created after setListener. Clicks are only delivered once onCreate has returned, so
		// onClick finds the presenter set.
		presenter = new PersonalInfoPresenter(this);
		mLead.setVisibility(View.GONE);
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
			companyNameInput.setText(company);
			// Moves the cursor to the end of the prefilled name, for example position 8 for an
			// 8-character name.
			companyNameInput.setSelection(company.length());
		} else {
			Logger.logInfo("CompanyNameFragment",
					"loginInfo is empty!");
		}
	}

	private void initView() {
		companyNameInput = findViewById(R.id.etCompanyName);
		saveButton = findViewById(R.id.bnCompanyName);
	}

	private void setListener() {
		saveButton.setOnClickListener(this);
		List<EditText> requiredFields = new ArrayList<>();
		requiredFields.add(companyNameInput);
		AllFilledWatcher requiredFieldWatch = new AllFilledWatcher(this,
				requiredFields, null);
		companyNameInput.addTextChangedListener(requiredFieldWatch);
	}


	@Override
	public void hideLoading() {
		// Writes the name as it stands in the input right now into the stored login JSON, then
		// closes the page.
		loginUser.setCompany(companyNameInput.getText().toString());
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
		case R.id.bnCompanyName:
			// A missing network stops the save before the typed text is even read.
			if (CommonUtils.getNetworkType(context) == 0) {
				ToastUtil.showToastWithDuration(
						context,
						getResources()
								.getString(R.string.no_network),
						0);
				return;
			}
			// The field is replaced before validation, so it holds the typed text even when a
			// check below returns.
			company = companyNameInput.getText().toString();
			// 特殊符号检验
			if (ConfigStore.containsSpecialSymbol(company)) {
				ToastUtil.showToastWithDuration(
						context,
						getResources()
								.getString(
										R.string.toast_cannot_special_symbol),
						0);
				return;
			}
			// Needed because onFillStateChanged only changes the background and leaves the button
			// clickable when empty.
			if (company.equals("")) {
				ToastUtil.showToastWithDuration(
						context,
						getResources()
								.getString(R.string.toast_address_not_null),
						0);
				return;
			}
			// Only company comes from the input; the other three values are the ones cached by
			// initData.
			presenter.submitRegister(AppConfig.imsClientUrl, "0180251",
					mSharedFileUtils.getPhoneNumber(),
					AppConfig.changePersonalInfoServiceNo, telno, company, email,
					address, "");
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
		return R.layout.fragment_change_company_name;
	}

	@Override
	public void onBluetoothOff() {

	}

	@Override
	public void onBluetoothOn() {

	}
}
