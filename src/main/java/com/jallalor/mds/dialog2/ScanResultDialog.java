/*
 * A full-screen dialog for a scan result with an optional "not shown today" checkbox. The
 * constructor restores the checkbox from a JSON record in the given PreferenceStore. Each time the
 * dialog stops, saveCheckState writes the checkbox state back with the current time. The stored
 * time is written here but not read.
 */
package com.jallalor.mds.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.httpbean.ScanResultDialogShowTimeBean;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

public class ScanResultDialog extends Dialog {

    /**
     * Must be non-null when passed in, because the constructor reads from it without checking.
     */
    protected PreferenceStore scanResult;

    private CheckBox notShownCheck;
    private LinearLayout checkLayout;

    /**
     * Before building the window, the layout is set first so findViewById can find the close image
     * and the checkbox views.
     */
    public ScanResultDialog(@NonNull Context context, PreferenceStore scanResult, boolean showTodayCheck) {
        super(context, R.style.dialogStyle);
        setContentView(R.layout.dialog_hjg_scan_result);
        this.scanResult = scanResult;
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            if (windowParams != null) {
                windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                windowParams.gravity = Gravity.CENTER;
            }
        }

        findViewById(R.id.image_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanResultDialog.this.dismiss();
            }
        });

        notShownCheck = (CheckBox)findViewById(R.id.check_not_shown_today);
        checkLayout = (LinearLayout)findViewById(R.id.layout_check);
        if (showTodayCheck) {
            checkLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the checkbox row's space in the layout, unlike GONE.
            checkLayout.setVisibility(View.INVISIBLE);
        }
        String result = this.scanResult.getHjgShowScanResult();
        // An empty record, or JSON that parses to null, leaves the checkbox unchecked.
        if (TextUtils.isEmpty(result)) {
            notShownCheck.setChecked(false);
        } else {
            ScanResultDialogShowTimeBean bean = GsonUtils.fromJson(result, ScanResultDialogShowTimeBean.class);
            if (bean == null) {
                notShownCheck.setChecked(false);
            } else {
                // Restores the saved flag without looking at the stored lastDisplayTime.
                notShownCheck.setChecked(bean.isTodayNotShow());
            }
        }
    }

    /**
     * Overwrites the previous record, even when the checkbox row was hidden.
     */
    private void saveCheckState() {
        ScanResultDialogShowTimeBean bean = new ScanResultDialogShowTimeBean();
        bean.setTodayNotShow(notShownCheck.isChecked());
        // Stores the time in milliseconds since the epoch.
        bean.setLastDisplayTime(System.currentTimeMillis());
        if (scanResult != null) {
            scanResult.setHjgShowScanResult(GsonUtils.toJsonStr(bean));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves after super.onStop(), so closing the dialog in any way keeps the checkbox state.
        saveCheckState();
    }
}
