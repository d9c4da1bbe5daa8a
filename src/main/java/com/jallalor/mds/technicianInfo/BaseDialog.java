/*
 * Dialog for the technician screens that only passes the context and theme to Dialog.
 */
package com.jallalor.mds.technicianInfo;

import android.app.Dialog;
import android.content.Context;

/**
 * Plain dialog for the technician screens.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
