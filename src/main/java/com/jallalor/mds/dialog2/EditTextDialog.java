/*
 * A dialog with a title, a text input and up to two buttons, built through a nested builder. The
 * builder collects the title, button texts and listeners through chained setters. build() inflates
 * the layout, sizes the window with CommonUtils and wires each button to its
 * DialogInterface.OnClickListener. getMessageText reads the EditText kept by build(), so it only
 * works after build(). The button handlers do not close the dialog themselves, so listeners must
 * dismiss it if needed.
 */
package com.jallalor.mds.dialog2;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.util.CommonUtils;

/**
 * 带输入框的Dialog;
 */
public class EditTextDialog extends Dialog {

    public EditTextDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each call to build() creates a new dialog from the builder's current fields.
     */
    public static class EditTextDialogBuilder {
        /**
         * The default empty title hides the divider line under the title.
         */
        private String title = "";
        private Context context;
        /**
         * The default empty string still shows the button, only without text; the button is hidden
         * only when setPositiveButton is given null text.
         */
        private String positiveText = "";
        private OnClickListener positiveListener;
        private String negativeText = "";
        private OnClickListener negativeListener;
        /**
         * Assigned during build(); getMessageText relies on it.
         */
        private EditText messageEdit;
        private View contentView;

        public EditTextDialogBuilder(Context context) {
            this.context = context;
        }

        public EditTextDialog build() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final EditTextDialog dialog = new EditTextDialog(context,
                    R.style.dialogStyle);
            View layout = inflater.inflate(R.layout.alert_edittextdlg, null);
            dialog.addContentView(layout, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
            // Passes the fractions 0.81 and 0.3 to CommonUtils to set the dialog window's size.
            CommonUtils.setDialogWindowSize(dialog, context, 0.81, 0.3);
            // set the dialog title
            ((TextView) layout.findViewById(R.id.lab_title)).setText(title);
            // show the divider line only when there is a title
            if (title != null && !"".equals(title)) {
                layout.findViewById(R.id.viewLine).setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(R.id.viewLine).setVisibility(View.GONE);
            }

            // set the cancel button
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.btn_no))
                        .setText(negativeText);
                // With text but no listener, the button is shown but a tap does nothing and the
                // dialog stays open.
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.btn_no))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener receives the dialog itself, so it can dismiss
                                    // it or read the input.
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // The negative button is hidden only when its text is null; an empty string still
                // shows it.
                layout.findViewById(R.id.btn_no).setVisibility(View.GONE);
            }
            // set the confirm button
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.btn_yes))
                        .setText(positiveText);
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.btn_yes))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.btn_yes).setVisibility(View.GONE);
            }

            // Kept on the builder so getMessageText can read the typed text after the dialog is
            // shown.
            messageEdit = (EditText) layout.findViewById(R.id.edit_message);
            // set the content view
            if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(
                        contentView, new ActionBar.LayoutParams(
                                ActionBar.LayoutParams.WRAP_CONTENT,
                                ActionBar.LayoutParams.WRAP_CONTENT));
            }

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Returns the input's current text each time it is called; it must be called after
         * build().
         */
        public String getMessageText() {
            return this.messageEdit.getText().toString();
        }

        public EditTextDialogBuilder setNegativeButton(String text,
                                                       OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * getText returns a CharSequence, which is cast to String here.
         */
        public EditTextDialogBuilder setTitleRes(int messageRes) {
            this.title = (String) context.getText(messageRes);
            return this;
        }

        /**
         * A null or empty title hides the divider line during build().
         */
        public EditTextDialogBuilder setTitle(String messageRes) {
            this.title = messageRes;
            return this;
        }

        public EditTextDialogBuilder setPositiveButton(String text,
                                                       OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

    }
}
