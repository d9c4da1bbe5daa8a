/*
 * Shows one text field and a confirm button. The confirm click builds the result intent from the
 * field's current text and finishes the screen. A back press sets no result, so the caller gets
 * the platform's RESULT_CANCELED.
 */
package com.jallalor.mds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;

/**
 * Takes the device SN for the add-device screen and returns it under result code 207 with the
 * extra "result". No bar-code decoder is part of the build, so the code is entered by hand.
 */
public class ScanSnBarCodeActivity extends ActivityBase {

    /**
     * A custom code rather than RESULT_OK, so a confirmed entry is told apart from a back press,
     * which leaves RESULT_CANCELED.
     */
    private static final int RESULT_SN = 207;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setLeftIcon(R.drawable.back);
        mLead.setVisibility(View.GONE);
        final EditText snEdit = (EditText) findViewById(R.id.sn_code_edit);
        findViewById(R.id.sn_code_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Trimmed, so surrounding spaces never reach the caller; an empty field still
                // returns an empty string, not null.
                intent.putExtra("result", snEdit.getText().toString().trim());
                setResult(RESULT_SN, intent);
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_sn_bar_code;
    }
}
