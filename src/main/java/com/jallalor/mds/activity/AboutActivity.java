package com.jallalor.mds.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.dialog.AgreeMentActivity;
import com.jallalor.mds.dialog.UpdatePopupDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.SpanHelper;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.httpbean.CheckApkUpdateBean;
import com.jallalor.mds.sdk.update.presenter.ApkUpdatePresenter;
import com.jallalor.mds.sdk.update.view.ApkUpdateView;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.util.CommonUtils;

/*****************************************************************************
 * explain: 关于界面
 *****************************************************************************
 */

public class AboutActivity extends ActivityBase implements View.OnClickListener, ApkUpdateView {

    private LinearLayout emailLayout, phoneLayout, jbtLayout, checkUpdateLayout;
    private TextView versionText, newVersionText, jbtUrlText, phoneText;
    private TextView declareOneText, declareTwoText;
    private TextView emailText, agreementText;
    private ImageView logoImage;
    private String versionName = "";  //版本号
    private ApkUpdatePresenter mPresenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        mTitleBar.setTitleText(getResources().getString(R.string.set_about_d80));
        mTitleBar.setLeftIcon(R.drawable.back);
        mLead.setVisibility(View.GONE);
        logoImage.setImageResource(R.drawable.ic_launcher);
        try {
            // The number is highlighted only on devices that report a phone radio. If the lookup
            // throws, it is logged and the layout's default color stays.
            TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
            if (phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                phoneText.setTextColor(getResources().getColor(R.color.jbt_color));
            } else {
                phoneText.setTextColor(getResources().getColor(R.color.table_title_color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created after initView, since the update result writes into newVersionText.
        mPresenter = new ApkUpdatePresenter(this);
    }

    private void initView() {

        logoImage = (ImageView) findViewById(R.id.ivPhoto);
        versionText = (TextView) findViewById(R.id.tv_isupdate);
        newVersionText = (TextView) findViewById(R.id.tv_isNew);
        jbtUrlText = (TextView) findViewById(R.id.tvAboutJbt);
        jbtLayout = (LinearLayout) findViewById(R.id.linear_about_jbt);
        emailLayout = (LinearLayout) findViewById(R.id.linear_about_email);
        emailText = (TextView) findViewById(R.id.tvAboutemail);
        phoneText = (TextView) findViewById(R.id.tv_about);
        phoneLayout = (LinearLayout) findViewById(R.id.linear_about);
        checkUpdateLayout = (LinearLayout) findViewById(R.id.linear_checkupdate);
        declareOneText = (TextView) findViewById(R.id.jbt_declare_one);
        declareTwoText = (TextView) findViewById(R.id.jbt_declare_two);
        TextView declareThreeText = (TextView) findViewById(R.id.jbt_declare_three);
        agreementText = (TextView) findViewById(R.id.tvAgreement);
        // The user agreement and privacy policy links are shown only for a Chinese locale.
        if (isChineseLanguage()) {
            agreementText.setVisibility(View.VISIBLE);
        } else {
            agreementText.setVisibility(View.GONE);
        }

        versionText.setOnClickListener(this);
        logoImage.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        jbtLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        // The target equals the whole text, so the full "《用户协议》" is clickable. The two spans
        // differ only in the ExplainInfo code and the title passed to AgreeMentActivity.
        SpannableString span1 = SpanHelper.applyClickableSpans(
                "《用户协议》", "《用户协议》", true, getResources().getColor(R.color.jbt_color),
                new SpanHelper.ClickCallback() {
                    @Override
                    public void onClicked() {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("ExplainInfo", 1001);
                        bundle.putString("server_or_help", "《用户协议》");
                        intent.putExtras(bundle);
                        startActivity(intent, AgreeMentActivity.class);
                    }
                });
        // The leading "和" lies outside the target, so only "《隐私政策》" reacts to taps.
        SpannableString span2 = SpanHelper.applyClickableSpans(
                "和《隐私政策》", "《隐私政策》", true, getResources().getColor(R.color.jbt_color),
                new SpanHelper.ClickCallback() {
                    @Override
                    public void onClicked() {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("ExplainInfo", 1004);
                        bundle.putString("server_or_help", "《隐私政策》");
                        intent.putExtras(bundle);
                        startActivity(intent, AgreeMentActivity.class);
                    }
                });
        agreementText.setText(span1);
        agreementText.append(span2);
        // Without LinkMovementMethod, the ClickableSpans above would never receive taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        try {
            // If the package lookup fails, versionName stays "", so the version field shows empty
            // text.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.fillInStackTrace();
        }
        versionText.setText(versionName);
    }

    /**
     * With a new version, the update bean is passed to UpdatePopupDialog by serialization.
     * Otherwise the screen marks the version as current and shows a short toast.
     */
    @Override
    public void checkApkUpdateResult(boolean hasNew, CheckApkUpdateBean apkUpdateBean) {
        if (hasNew) {
            //弹出提示更新
            Intent dialogIntent = new Intent();
            Bundle dialogBundle = new Bundle();
            dialogBundle.putSerializable("update_bean", apkUpdateBean);
            dialogIntent.putExtras(dialogBundle);
            dialogIntent.setClass(context, UpdatePopupDialog.class);
            startActivity(dialogIntent);
        } else {
            newVersionText.setText("(" + getResources().getString(R.string.no_new_ims_c90) + ")");
            ToastUtil.showToastResWithDuration(context, R.string.update_no, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public Dialog getHttpRequestProgress() {
        return LoadingDialog.create(getActivity(), getString(R.string.update_checking), false, false, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearBack:
                onBackPressed();
                break;

            // Dialing is tried only when the device reports a phone type. ACTION_DIAL just
            // prefills the dialer, so no call is placed. Exceptions here are ignored and the click
            // does nothing.
            case R.id.linear_about:
                try {
                    TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
                    if (phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phoneText.getText().toString()));
                        context.startActivity(intent);
                    }
                } catch (Exception ignored) {
                }
                break;

            case R.id.linear_about_email:
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
                Uri uri = Uri.parse("mailto:" + emailText.getText().toString());
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(intent);
                break;

            case R.id.linear_about_jbt:
                // A network type of 0 is treated as offline. The toast is shown and the page is
                // not opened.
                if (CommonUtils.getNetworkType(context) == 0) {
                    String warnMsg = getResources().getString(R.string.no_network);
                    ToastUtil.showToastWithDuration(context, warnMsg, Toast.LENGTH_SHORT);

                    return;
                }

                Intent intentUrl = new Intent();
                Bundle b = new Bundle();
                b.putString("urlplace", jbtUrlText.getText().toString());
                intentUrl.putExtras(b);
                startActivity(intentUrl, JinbenTengActivity.class);
                break;

            case R.id.linear_checkupdate:
                // Same offline guard as above, so no update request is sent without a network.
                if (CommonUtils.getNetworkType(context) == 0) {
                    String warnMsg = getResources().getString(R.string.no_network);
                    ToastUtil.showToastWithDuration(context, warnMsg, Toast.LENGTH_SHORT);
                    return;
                }
                mPresenter.checkApkUpdate(AppConfig.imsClientUrl, "0180251",
                        AppConfig.apkUpdateServiceNo, "0");
                break;
            default:
                break;
        }
    }


}
