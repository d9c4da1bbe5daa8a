/*
 * Base for dialog fragments that keeps the attached Context for subclasses and, once the host
 * activity is created, gives the fragment's dialog window a transparent background and stretches
 * it to fill both width and height.
 */
package com.jallalor.mds.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateDialog, so subclasses can
     * build their dialog with it.
     */
    protected Context  context;
    protected Dialog dialog;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setLayout(-1,-1);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
