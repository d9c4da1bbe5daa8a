/*
 * Drives a reset-password screen where the user requests a verification code, types it along with
 * a new password entered twice, and confirms. requestCheckCode goes through codePresenter.
 * showIdentifyCode is the only place that stores a returned code in checkCode, and submitCheckCode
 * compares that code with the typed one before calling verifyPresenter. setPassword, the
 * PasswordView callback, shows a success toast and returns to LoginActivity. One AllFilledWatcher
 * on all four fields feeds onFillStateChanged, which enables the two buttons. The interface
 * getters hand field text out, and one touch listener switches visibility of both password fields
 * together.
 */
package com.jallalor.mds.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.dialog2.WaitDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.input.watch.AllFilledWatcher;
import com.jallalor.mds.input.watch.FillStateListener;
import com.jallalor.mds.sdk.account.IdentifyCodePresenter;
import com.jallalor.mds.sdk.account.LoginApi;
import com.jallalor.mds.sdk.account.PhoneLoginApi;
import com.jallalor.mds.sdk.account.RegisterPresenter;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.contract.IdentifyCodeView;
import com.jallalor.mds.sdk.contract.PasswordView;
import com.jallalor.mds.sdk.httpbean.IdentifyCode;
import com.jallalor.mds.sdk.util3.SpanHelper;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AuthUserActivity extends ActivityBase implements View.OnClickListener, PasswordView, IdentifyCodeView, FillStateListener{

	private EditText userNameEdit;
	private Button getCodeButton;
	private EditText checkCodeEdit;
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;
	private Button confirmButton;
	private TextView forgotPassText;
	private PhoneLoginApi verifyPresenter;
	private LoginApi codePresenter;
	/**
	 * Holds the error dialog so the dialog's own button listener can dismiss it; it stays null
	 * until showErrorDialog first runs.
	 */
	private WaitDialog dialog=null;
	/**
	 * Code last received in showIdentifyCode. It stays empty until a response with result code
	 * "0000" arrives, so confirming before then always fails the check in submitCheckCode.
	 */
	private String checkCode = "";
	/**
	 * Read from the launching intent's extras, defaulting to empty, and written into the user name
	 * field by setListener.
	 */
	String username;

	//判断验证码是否正确;
	private void submitCheckCode(){
		// Needs a stored code and an exact, case-sensitive match. With a stored "4821", typing
		// "4821" sends the request, while typing "482" or having no stored code shows the toast
		// instead.
		if (!TextUtils.isEmpty(checkCode) && checkCode.equals(checkCodeEdit.getText().toString())){
			verifyPresenter.requestLogin(AppConfig.imsClientUrl,"0180251",AppConfig.resetPasswordServiceNo,"");
		}else {
			ToastUtil.showToastResWithDuration(this, R.string.toast_regeist_phonecode, Toast.LENGTH_SHORT);
		}
	}
	//获取验证码;
	private void requestCheckCode(){
		// Only showIdentifyCode writes checkCode, so submitCheckCode can succeed only after a code
		// response has been handled there.
		codePresenter.loginUser(AppConfig.imsClientUrl,"0180251",AppConfig.sendCodeToUserServiceNo,"");
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_auth_user_new;
	}

	private void goToLogin(){
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public void showIdentifyCode(IdentifyCode code) {

		// Only the result code "0000" stores the returned code. Any other value leaves the
		// previous checkCode in place and shows the error dialog.
		if (code.getResultcode().equals("0000")){
			checkCode = code.getCheckcode();
		}else {
			showErrorDialog();
		}
	}

	@Override
	public String getUserName() {
		return userNameEdit.getText().toString();
	}
	/**
	 * The getters map fields by what the code returns, not by their names: getAddress returns the
	 * verification code field, getCode the new password, getToken the confirmation password and
	 * getCodeInput the user name.
	 */
	@Override
	public String getAddress() {
		return checkCodeEdit.getText().toString();
	}

	@Override
	public String getCode() {
		return newPwdEdit.getText().toString();
	}

	//confirmButton和getCodeButton显示;
	@Override
	public void onFillStateChanged(boolean allFilled, boolean canSendCode) {
		// Confirm is enabled only while the watcher reports every field filled.
		if (allFilled) {
			confirmButton.setEnabled(true);
		} else {
			confirmButton.setEnabled(false);
		}

		if (canSendCode) {
			// Even when a code may be sent, the button stays disabled while getServiceNumber is
			// between 1 and 59. A value of 30 disables it; 0 or 60 enables it. The text colour
			// follows canSendCode alone.
			if(codePresenter.getServiceNumber()>0 && codePresenter.getServiceNumber()<60){
				getCodeButton.setEnabled(false);
			}else {
				getCodeButton.setEnabled(true);
			}
			getCodeButton.setTextColor(getResources().getColor(R.color.verification_code_color));
		} else {
			getCodeButton.setEnabled(false);
			getCodeButton.setTextColor(getResources().getColor(R.color.table_title_color));
		}
	}

	@Override
	public Button getSendButton() {
		return getCodeButton;
	}

	@Override
	public int getCountdown() {
		return 1;
	}

	@Override
	public String getToken() {
		return confirmPwdEdit.getText().toString();
	}

	@Override
	public String getCodeInput() {
		return userNameEdit.getText().toString();
	}

	/**
	 * Ignores the response text. Any call counts as success: it shows the success toast and goes
	 * back to LoginActivity.
	 */
	@Override
	public void setPassword(String response) {
		onPasswordResetSuccess();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.linearBack:
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.btConfirm:
				// A network type of 0 stops the confirm before the typed code is even compared.
				if(CommonUtils.getNetworkType(this) == 0){
					ToastUtil.showToastWithDuration(getApplicationContext(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
					return;
				}
				submitCheckCode();
				break;
			case R.id.btGetCheckCode:
				requestCheckCode();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras() is read without a fallback, so the launching intent must carry extras; only
		// the user name itself defaults to empty.
		username =  getIntent().getExtras().getString("username", "");
		initView();
		// Both presenters must exist before setListener, because setting the user name text there
		// fires the watcher, and onFillStateChanged reads codePresenter.
		verifyPresenter = new RegisterPresenter(this);
		codePresenter = new IdentifyCodePresenter(this);
		//标题栏;
		mTitleBar.setTitleText(getString(R.string.title_activity_find_pwd));
		mTitleBar.setLeftText(R.string.str_alert_info_cacel);
		mLead.setVisibility(View.GONE);
		//confirmButton不可点击
		confirmButton.setEnabled(false);

		setListener();
	}

	/**
	 * 返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and replaced by an explicit return to LoginActivity with a slide-out
		// animation, rather than the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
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

	private void initView() {
		userNameEdit = (EditText) findViewById(R.id.etUserName);
		getCodeButton = (Button) findViewById(R.id.btGetCheckCode);
		LinearLayout linEtUser = (LinearLayout) findViewById(R.id.llEtUser);
		checkCodeEdit = (EditText) findViewById(R.id.etCheckCode);
		newPwdEdit = (EditText) findViewById(R.id.etNewPwd);
		confirmPwdEdit = (EditText) findViewById(R.id.etComfirmPwd);
		confirmButton = (Button) findViewById(R.id.btConfirm);

		LinearLayout linearForgotPassDevice = (LinearLayout) findViewById(R.id.linFindPasswordDevice);
		forgotPassText = (TextView) findViewById(R.id.tvForgotPassText);

		SpannableString ss = SpanHelper.applyClickableSpans(getString(R.string.tv_find_phone3),
				getString(R.string.jbt_service_phone), true,getResources().getColor(R.color.jbt_color), new SpanHelper.ClickCallback() {
					@Override
					public void onClicked() {
						try {

							// Devices with no phone radio return without dialling. Any exception
							// while dialling is dropped, so the tap simply does nothing.
							if (	((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE){
								return;
							}
							Intent intent = new Intent();
							// ACTION_DIAL only opens the dialer with the number filled in; the
							// user still has to place the call.
							intent.setAction("android.intent.action.DIAL");
							intent.setData(Uri.parse("tel:" + getString(R.string.jbt_service_phone).toString()));
							context.startActivity(intent);
						} catch (Exception e) {

						}
					}
				});
		forgotPassText.setText(ss);
		// LinkMovementMethod is what lets the clickable span in this text receive taps.
		forgotPassText.setMovementMethod(LinkMovementMethod.getInstance());

		// Both password fields block text selection and the copy/paste menu. Returning false from
		// onCreateActionMode cancels the action mode before it appears.
		newPwdEdit.setTextIsSelectable(false);
		// Keeps the input method from opening its full-screen extract editor for this field.
		newPwdEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		newPwdEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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

		confirmPwdEdit.setTextIsSelectable(false);
		confirmPwdEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		confirmPwdEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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
	}

	private void setListener() {
		confirmButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);

		// One watcher instance observes all four fields, with the activity passed in as its
		// FillStateListener; userNameEdit is also passed separately.
		List<EditText> editTextLists = new ArrayList<EditText>();
		editTextLists.add(userNameEdit);
		editTextLists.add(checkCodeEdit);
		editTextLists.add(newPwdEdit);
		editTextLists.add(confirmPwdEdit);

		AllFilledWatcher watcher = new AllFilledWatcher(this,editTextLists,userNameEdit);
		userNameEdit.addTextChangedListener(watcher);
		checkCodeEdit.addTextChangedListener(watcher);
		newPwdEdit.addTextChangedListener(watcher);
		confirmPwdEdit.addTextChangedListener(watcher);

		// One listener serves both password fields, and a tap on either field's icon switches both
		// of them.
		newPwdEdit.setOnTouchListener(passwordToggleListener);
		confirmPwdEdit.setOnTouchListener(passwordToggleListener);


		userNameEdit.setText(username);

		mTitleBar.setOnTitleBarViewClickListener(new TitleBar.OnTitleBarViewClickListener() {
			@Override
			public void onTitleBarLeftViewClickListener() {
				Intent intent = new Intent();
				intent.setClass(AuthUserActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}

			@Override
			public void onTitleBarRightViewClickListener() {

			}

			@Override
			public void onTitleBarTitleTextClickListener() {

			}
		});
	}


	/**
	 * Reacts only to ACTION_UP inside the right compound drawable, which is index 2. With width
	 * 600, right padding 20 and a 48-pixel icon, taps with x above 532 toggle. It always returns
	 * false, so the field still gets the touch for focus and cursor placement.
	 */
	private View.OnTouchListener passwordToggleListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			EditText editText = (EditText) v;
			Drawable drawable = editText.getCompoundDrawables()[2];
			if (drawable == null) {
				return false;
			}
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return false;
			}
			// 判断触摸的位置是否在右侧图标上;
			if (event.getX() > editText.getWidth()
					- editText.getPaddingRight()
					- drawable.getIntrinsicWidth()) {
				AuthUserActivity.this.togglePasswordVisibility(editText);
			}
			return false;
		}
	};

	private void togglePasswordVisibility(EditText editText) {
		// The flag isn't held in this activity: each toggle reads it from mSharedFileUtils, flips
		// it, writes it back and then applies it.
		boolean isHidden = mSharedFileUtils.isLoginPswState();
		isHidden = !isHidden;
		mSharedFileUtils.setLoginPswState(isHidden);
		applyPasswordHidden(isHidden);
		// Puts the cursor at the end of the text after the switch; empty text is skipped.
		if (editText.getText().toString().length() != 0)
			editText.setSelection(editText.getText().toString().length());
	}

	private void applyPasswordHidden(boolean isHidden) {
		Drawable drawableNew;
		// 隐藏样式
		if (isHidden) {
			// Hidden uses PasswordTransformationMethod, while visible uses
			// HideReturnsTransformationMethod, which shows the characters.
			drawableNew = this.getResources().getDrawable(
					R.drawable.password_notsee);
			newPwdEdit
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			confirmPwdEdit
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		} else {
			drawableNew = this.getResources().getDrawable(
					R.drawable.password_see);
			newPwdEdit
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			confirmPwdEdit
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		}
		// setCompoundDrawables draws with bounds already set on each drawable, so bounds are
		// assigned first. The left icon at index 0 is kept, top and bottom are cleared, and the
		// same eye icon goes on the right of both fields.
		drawableNew.setBounds(0, 0, drawableNew.getMinimumWidth(),
				drawableNew.getMinimumHeight());
		Drawable drawable = newPwdEdit.getCompoundDrawables()[0];
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
		}
		newPwdEdit.setCompoundDrawables(drawable, null, drawableNew, null);

		// 对两个输入框设置
		Drawable drawableFirst = confirmPwdEdit.getCompoundDrawables()[0];
		if (drawableFirst != null) {
			drawableFirst.setBounds(0, 0, drawableFirst.getMinimumWidth(),
					drawableFirst.getMinimumHeight());
		}
		confirmPwdEdit.setCompoundDrawables(drawableFirst, null, drawableNew,
				null);
	}

	private void onPasswordResetSuccess() {
		ToastUtil.showToastWithDuration(context,
				getResources().getString(R.string.RESPONSE_SET_PWS_SUCCESS),Toast.LENGTH_SHORT);
		goToLogin();
	}
	private void showErrorDialog() {
		WaitDialog.WaitDialogBuilder builder = new WaitDialog.WaitDialogBuilder(this);
		builder.setGravity(Gravity.LEFT);
		builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
		builder.setMessage(getResources().getString(R.string.str_alert_info_message_faile));
		builder.setPositiveButton(getResources().getString(R.string.str_alert_info_confirm),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int whichButton) {
				AuthUserActivity.this.dialog.dismiss();
			}
		});
		// Stored in the field because the positive button dismisses it through
		// AuthUserActivity.this.dialog; with cancelable false, only that button closes it.
		dialog = builder.build();
		dialog.setOwnerActivity(this);
		dialog.setCancelable(false);
		dialog.show();
	}
}
