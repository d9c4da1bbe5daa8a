/*
 * Shows the cancel-account screen with the title bar and the lead view hidden. If no user is
 * logged in, it closes itself and opens the login screen. Otherwise its single button opens the
 * screen for applying to cancel the account.
 */
package com.jallalor.mds.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;

public class CancelAccountActivity extends ActivityBase implements View.OnClickListener {

    private Button cancelButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        mTitleBar.setTitleText(getString(R.string.cancel_account));
        mTitleBar.setLeftIcon(R.drawable.back);
        mLead.setVisibility(View.GONE);
        // finish() only marks the activity to close, so toLoginActivity still runs right after it.
        if (C90Application.getInstance().getLoginUser() == null) {
            finish();
            toLoginActivity();
        }
    }

    private void initView() {
        cancelButton = findViewById(R.id.bnCancelAccount);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cancel_account;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnCancelAccount:
                startActivity(ApplyForCancelAccountActivity.class);
                break;
            default:
        }
    }

}
