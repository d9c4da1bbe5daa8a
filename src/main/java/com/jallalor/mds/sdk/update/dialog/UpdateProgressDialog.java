/*
 * A thin adapter over TpmsProgressDialog that reuses the TPMS dialog layout. Each method renames a
 * base call: setTip calls setMessage, setProgress calls showProgress, and showFailed calls
 * showResult under the TPMS hint title. Every text argument is an int resource id, and create
 * simply wraps the constructor for an Activity.
 */
package com.jallalor.mds.sdk.update.dialog;

import android.app.Activity;
import android.content.Context;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.tpms.TpmsProgressDialog;

/**
 * Progress of a VCI firmware update: the same dialog as the TPMS update, with a tip, a progress
 * bar and a failure message closed by its confirm button.
 */
public class UpdateProgressDialog extends TpmsProgressDialog {

    public UpdateProgressDialog(Context context) {
        super(context, R.layout.tpms_dialog_layout);
    }

    public static UpdateProgressDialog create(Activity activity) {
        return new UpdateProgressDialog(activity);
    }

    public void setTip(int tip) {
        setMessage(tip);
    }

    /**
     * Passes progress and max straight through, so any scaling to a percentage happens in
     * showProgress.
     */
    public void setProgress(int progress, int max) {
        showProgress(progress, max);
    }

    public void showFailed(int message) {
        showResult(R.string.str_tpms_dialog_hint_title, message);
    }
}
