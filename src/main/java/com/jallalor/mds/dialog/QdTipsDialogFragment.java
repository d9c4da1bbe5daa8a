/*
 * Full-screen tips dialog with two buttons: the close button only dismisses it, while the other
 * notifies an optional DialogDismissListener and then dismisses. If a PreferenceStore was
 * supplied, building the view also clears a flag on it, and this happens each time the view is
 * created.
 */
package com.jallalor.mds.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util3.PreferenceStore;

@SuppressLint("ValidFragment")
public class QdTipsDialogFragment extends DialogFragment implements View.OnClickListener {

    DialogDismissListener dismissListener;
    /**
     * Only set through the one-argument constructor. A fragment recreated by the framework uses
     * the no-argument constructor, which leaves this null, so onCreateView checks it before use.
     */
    private PreferenceStore pageCallback;

    public QdTipsDialogFragment() {
    }

    @SuppressLint("ValidFragment")
    public QdTipsDialogFragment(PreferenceStore pageCallback) {
        this.pageCallback = pageCallback;
    }

    public void setDismissListener(DialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks on any view other than the two buttons fall through and do nothing. The listener
        // fires only for btn_look_qd and never for the close button.
        if (id != R.id.btn_dialog_close) {
            if (id == R.id.btn_look_qd) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate because a DialogFragment style must be set before its dialog is
        // created.
        setStyle(STYLE_NO_TITLE, R.style.Dialog_FullScreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_qd_tips_layout, container, false);
        // The window is made transparent and full size, so the inflated layout alone decides what
        // is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        view.findViewById(R.id.btn_look_qd).setOnClickListener(this);
        view.findViewById(R.id.btn_dialog_close).setOnClickListener(this);
        view.findViewById(R.id.layout_qd_dialog_top).setBackgroundColor(getContext().getResources().getColor(R.color.qd_tips_bg));
        if (pageCallback != null) {
            pageCallback.setQdTips(false);
        }
        initView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
    }
}
