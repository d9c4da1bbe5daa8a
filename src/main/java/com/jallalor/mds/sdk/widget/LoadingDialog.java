/*
 * Keeps at most one tracked loading dialog in a static field and offers many entry points, all of
 * which end in one create or one show method. create builds and configures a Dialog from a layout
 * without touching the tracked one. show closes the tracked dialog, creates a new one, shows it
 * and stores it, and dismiss and its aliases close it and forget it. Because the state is static,
 * a show from one screen replaces a dialog raised by another. Dialogs built with create are never
 * closed by dismiss.
 */
package com.jallalor.mds.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.jallalor.mds.sdk.R;

/**
 * The app's one loading dialog: a spinner with a message. The show calls replace the dialog that
 * is up; create calls only build one for the caller to show.
 */
public class LoadingDialog {

    /**
     * The dialog from the last show call, or null after dismiss; create never assigns it.
     */
    private static Dialog sDialog;

    public static Dialog create(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside,
                                DialogInterface.OnCancelListener listener) {
        // The default layout progress_custom is used by every overload that takes no layoutId.
        return create(context, message, cancelable, cancelOnTouchOutside, listener, R.layout.progress_custom);
    }

    /**
     * layoutId is the dialog's layout; its TextView lab_message (or message) gets the text.
     */
    public static Dialog create(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside,
                                DialogInterface.OnCancelListener listener, int layoutId) {
        Dialog dialog = new Dialog(context);
        // The content view is set before the lookups because findViewById searches it.
        dialog.setContentView(layoutId);
        TextView text = dialog.findViewById(R.id.lab_message);
        // Layouts name their text view either lab_message or message; if neither exists, the
        // message is dropped and the dialog still shows.
        if (text == null) {
            text = dialog.findViewById(R.id.message);
        }
        if (text != null) {
            text.setText(message);
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // A null listener simply means no cancel callback is run.
        dialog.setOnCancelListener(listener);
        return dialog;
    }

    /**
     * createDialog, createLoadingDialog and createProgressDialog are plain aliases of the
     * five-argument create, and none of them tracks its result.
     */
    public static Dialog createDialog(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside,
                                      DialogInterface.OnCancelListener listener) {
        return create(context, message, cancelable, cancelOnTouchOutside, listener);
    }

    public static Dialog createLoadingDialog(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside,
                                             DialogInterface.OnCancelListener listener) {
        return create(context, message, cancelable, cancelOnTouchOutside, listener);
    }

    public static Dialog createProgressDialog(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside,
                                              DialogInterface.OnCancelListener listener) {
        return create(context, message, cancelable, cancelOnTouchOutside, listener);
    }

    public static Dialog show(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside,
                              DialogInterface.OnCancelListener listener, int layoutId) {
        // Closing the old dialog first keeps only one tracked; without this step the old dialog
        // would stay on screen with no reference left to close it.
        dismiss();
        sDialog = create(context, message, cancelable, cancelOnTouchOutside, listener, layoutId);
        // sDialog is assigned before show, so isShowing and dismiss see the new dialog at once.
        sDialog.show();
        return sDialog;
    }

    public static Dialog show(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside,
                              DialogInterface.OnCancelListener listener) {
        return show(context, message, cancelable, cancelOnTouchOutside, listener, R.layout.progress_custom);
    }

    public static Dialog show(Context context, int messageId, boolean cancelable, boolean cancelOnTouchOutside,
                              DialogInterface.OnCancelListener listener) {
        // Resolves the string resource and then follows the String path; an unknown id fails
        // inside getString.
        return show(context, context.getString(messageId), cancelable, cancelOnTouchOutside, listener);
    }

    /**
     * The third flag is not used; every caller passes false.
     */
    public static Dialog show(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside,
                              boolean unused, DialogInterface.OnCancelListener listener) {
        return show(context, message, cancelable, cancelOnTouchOutside, listener);
    }

    /**
     * showLoading and the other show-named methods below are aliases; each replaces the tracked
     * dialog exactly as show does.
     */
    public static Dialog showLoading(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside,
                                     DialogInterface.OnCancelListener listener) {
        return show(context, message, cancelable, cancelOnTouchOutside, listener);
    }

    public static Dialog showLoading(Context context, int messageId, boolean cancelable, boolean cancelOnTouchOutside,
                                     DialogInterface.OnCancelListener listener) {
        return show(context, messageId, cancelable, cancelOnTouchOutside, listener);
    }

    public static Dialog showLoading(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside,
                                     boolean unused, DialogInterface.OnCancelListener listener) {
        return show(context, message, cancelable, cancelOnTouchOutside, listener);
    }

    public static Dialog showDialog(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside,
                                    DialogInterface.OnCancelListener listener) {
        return show(context, message, cancelable, cancelOnTouchOutside, listener);
    }

    public static Dialog showText(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside,
                                  DialogInterface.OnCancelListener listener) {
        return show(context, message, cancelable, cancelOnTouchOutside, listener);
    }

    public static Dialog showWithText(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside,
                                      DialogInterface.OnCancelListener listener) {
        return show(context, message, cancelable, cancelOnTouchOutside, listener);
    }

    public static Dialog showWithMessage(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside,
                                         DialogInterface.OnCancelListener listener) {
        return show(context, message, cancelable, cancelOnTouchOutside, listener);
    }

    /**
     * The resource-id aliases resolve their text through show(Context, int, ...).
     */
    public static Dialog showTextRes(Context context, int messageId, boolean cancelable, boolean cancelOnTouchOutside,
                                     DialogInterface.OnCancelListener listener) {
        return show(context, messageId, cancelable, cancelOnTouchOutside, listener);
    }

    public static Dialog showWithResId(Context context, int messageId, boolean cancelable, boolean cancelOnTouchOutside,
                                       DialogInterface.OnCancelListener listener) {
        return show(context, messageId, cancelable, cancelOnTouchOutside, listener);
    }

    public static Dialog showWithMessageId(Context context, int messageId, boolean cancelable, boolean cancelOnTouchOutside,
                                           DialogInterface.OnCancelListener listener) {
        return show(context, messageId, cancelable, cancelOnTouchOutside, listener);
    }

    /**
     * showCustom and showWithLayout pass the caller's layout, which needs a lab_message or message
     * view for the text to appear.
     */
    public static Dialog showCustom(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside,
                                    DialogInterface.OnCancelListener listener, int layoutId) {
        return show(context, message, cancelable, cancelOnTouchOutside, listener, layoutId);
    }

    public static Dialog showWithLayout(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside,
                                        DialogInterface.OnCancelListener listener, int layoutId) {
        return show(context, message, cancelable, cancelOnTouchOutside, listener, layoutId);
    }

    public static boolean isShowing() {
        // False when nothing was shown, after dismiss, or after the user cancelled the dialog,
        // which leaves sDialog set but no longer showing.
        return sDialog != null && sDialog.isShowing();
    }

    public static void dismiss() {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
            // Cleared even when the dialog was already closed by a cancel, so the next show starts
            // clean.
            sDialog = null;
        }
    }

    /**
     * dismissDialog, dismissLoading, hideLoading and dismissAll all behave like dismiss and affect
     * only the tracked dialog.
     */
    public static void dismissDialog() {
        dismiss();
    }

    public static void dismissLoading() {
        dismiss();
    }

    public static void hideLoading() {
        dismiss();
    }

    public static void dismissAll() {
        dismiss();
    }
}
