/*
 * Screen showing the store's details. onCreate binds the views, wires the title-bar and
 * certification-row clicks, and creates a BusinessInfoPresenter with this activity as its
 * callback. onResume asks that presenter for the data. The answer arrives in onResult, which
 * stores it in storeInfo and fills the fields. The edit button later passes storeInfo on.
 * getHttpRequestProgress supplies the loading dialog shown for the request.
 */
package com.jallalor.mds.storeInfo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.certification.BaseCallback2;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.file.presenter.BusinessInfoPresenter;
import com.jallalor.mds.sdk.storeinfomation.bean.BusinessInfoBean;
import com.jallalor.mds.sdk.storeinfomation.bean.GetBusinessInfoBean;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.view.TitleBar;

/**
 * Shows the store's information as the server returns it; the title's right button opens
 * EditStoreActivity with it (extra "store_data"), the certification row ShopAuthActivity.
 */
public class StoreDataInfoActivity extends ActivityBase implements BaseCallback2 {

    private TextView companyText;
    private TextView linkmanText;
    private TextView telText;
    private TextView addressText;
    private BusinessInfoBean storeInfo;
    private BusinessInfoPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setLeftIcon(R.drawable.back);
        mTitleBar.setRightText(R.string.tech_edit_btn);
        // The lead view from the base layout is not used on this screen.
        mLead.setVisibility(View.GONE);
        companyText = (TextView) findViewById(R.id.store_info_company);
        linkmanText = (TextView) findViewById(R.id.store_info_linkman);
        telText = (TextView) findViewById(R.id.store_info_tel);
        addressText = (TextView) findViewById(R.id.store_info_address);
        mTitleBar.setOnTitleBarViewClickListener(new TitleBar.OnTitleBarViewClickListener() {
            @Override
            public void onTitleBarLeftViewClickListener() {
                onBackPressed();
            }

            @Override
            public void onTitleBarRightViewClickListener() {
                // Without a store yet (answer 24003) the edit screen creates one from an empty store.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("store_data", storeInfo != null ? storeInfo : new BusinessInfoBean());
                intent.putExtras(bundle);
                startActivity(intent, EditStoreActivity.class);
            }

            @Override
            public void onTitleBarTitleTextClickListener() {

            }
        });
        findViewById(R.id.store_info_auth).setOnClickListener(v -> startActivity(ShopAuthActivity.class));
        // The activity itself is the callback, so answers come back through onResult and
        // onRequestFail.
        presenter = new BusinessInfoPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded on every resume, so changes saved on the edit screen show when coming back.
        presenter.getBusinessInfo(AppConfig.apiBaseUrl);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_store_data_info;
    }

    @Override
    public void onRequestFail() {
    }

    @Override
    public void onResult(Object ret) {
        // Results that arrive while the screen is closing are ignored, as is any other result
        // type.
        if (isFinishing() || !(ret instanceof GetBusinessInfoBean)) {
            return;
        }
        // storeInfo is overwritten even with null, so the edit button then passes a new empty
        // bean.
        storeInfo = ((GetBusinessInfoBean) ret).getBusinessInfo();
        if (storeInfo == null) {
            return;
        }
        companyText.setText(storeInfo.getCompany());
        linkmanText.setText(storeInfo.getLinkman());
        telText.setText(storeInfo.getTel());
        // The four address parts are joined without separators, province first and street address
        // last.
        addressText.setText(storeInfo.getProvince() + storeInfo.getCity() + storeInfo.getRegion() + storeInfo.getAddress());
    }

    @Override
    public Dialog getHttpRequestProgress() {
        return LoadingDialog.create(context, getString(R.string.str_alert_load_data), false, false, null);
    }
}
