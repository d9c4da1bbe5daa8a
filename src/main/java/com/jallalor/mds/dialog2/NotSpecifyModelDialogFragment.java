/*
 * Full-screen dialog fragment offering two choices, reselecting a model or going on without one,
 * and forwarding the tapped choice to a registered ModelSelectionListener. onCreateDialog builds
 * the dialog with the Context stored by the base class in onAttach and routes both buttons to this
 * fragment's onClick. Back press and outside touches cannot cancel it. onDestroy dismisses the
 * dialog and drops the reference.
 */
package com.jallalor.mds.dialog2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.jallalor.mds.hjgc60.R;

public class NotSpecifyModelDialogFragment extends BaseDialogFragment implements View.OnClickListener{

    protected ModelSelectionListener listener;

    public void setModelSelectionListener(ModelSelectionListener listener){
        this.listener = listener;
    }
    @Override
    public void onClick(View v) {
        // Neither branch dismisses the dialog, and without a listener a tap on either button does
        // nothing.
        switch (v.getId()){
            case R.id.reselection_model_bt:
                if (listener != null){
                    listener.onReselectModel();
                }
                break;
            case R.id.not_selection_model_bt:
                if (listener != null){
                    listener.onNotSpecifyModel();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_scan_not_specify_model, null);
        view.findViewById(R.id.reselection_model_bt).setOnClickListener(this);
        view.findViewById(R.id.not_selection_model_bt).setOnClickListener(this);

        dialog = new Dialog(context, R.style.vin_tips_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // Cancelability is also set on the fragment, because DialogFragment applies its own
        // cancelable flag to the dialog it manages.
        setCancelable(false);
        dialog.setContentView(view);

        Window window = dialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        return dialog;
    }

    public interface ModelSelectionListener{
        void onReselectModel();
        void onNotSpecifyModel();
    }
}
