/*
 * A message dialog with an optional title and a single button, built through a nested builder. It
 * extends FeedbackDialog, so a feedback button can be added to the dialog that build() returns.
 * build() inflates the layout and sizes the window with CommonUtils. It hides the title block when
 * there is no title, then sets the button and the message. The message has its \r\n pairs turned
 * into newlines and uses the gravity chosen on the builder. create, setPositiveButton and
 * setButton only forward to build and setOkButton.
 */
package com.jallalor.mds.dialog2;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.util.CommonUtils;

/**
 * 显示提示信息的Dialog;
 */
public class InformationDialog extends FeedbackDialog {

    public InformationDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class InformationDialogBuilder {
        private String title = "";
        /**
         * The default empty string keeps the message branch in build(), so contentView is used
         * only after setMessage(null).
         */
        private String message = "";
        private String okText = "";
        /**
         * Centered by default; changed through setGravity or setGravityName.
         */
        private int gravity = Gravity.CENTER;
        private Context context;
        private OnClickListener positiveListener;
        private View contentView;

        public InformationDialogBuilder(Context context) {
            this.context = context;
        }

        public InformationDialog build() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final InformationDialog dialog = new InformationDialog(context,
                    R.style.dialogStyle);
            View layout = inflater.inflate(R.layout.alert_informationdlg, null);
            dialog.addContentView(layout, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
            CommonUtils.setDialogWindowSize(dialog, context, 0.81, 0.3);
            TextView messageT = (TextView) layout.findViewById(R.id.lab_message_title);
            LinearLayout contentL = (LinearLayout) layout.findViewById(R.id.title_content_ll);
            View line = layout.findViewById(R.id.title_line);
            // A null or empty title hides both the title container and its line.
            if (title != null && title.length() > 0) {
                contentL.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                messageT.setText(title);
            } else {
                contentL.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
            // A null okText hides the button; the default empty string shows it with no text.
            if (okText != null) {
                ((Button) layout.findViewById(R.id.btn_ok)).setText(okText);
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.btn_ok))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The single button reports DialogInterface.BUTTON_NEGATIVE to
                                    // its listener.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.btn_ok).setVisibility(View.GONE);
            }

            // A non-null message takes priority, and the custom contentView replaces the content
            // area only when message is null.
            if (message != null) {
                // 将消息中的\r\n换成换行符
                message = message.replace("\r\n", "\n");
                TextView tvMessage = ((TextView) layout.findViewById(R.id.lab_message));
                // Applies the gravity from setGravity or setGravityName to the message text.
                tvMessage.setGravity(gravity);
                tvMessage.setText(message);
            } else if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(
                        contentView, new ActionBar.LayoutParams(
                                ActionBar.LayoutParams.WRAP_CONTENT,
                                ActionBar.LayoutParams.WRAP_CONTENT));
            }

            dialog.setContentView(layout);
            return dialog;
        }

        public InformationDialogBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public InformationDialogBuilder setMessage(String messageRes) {
            message = messageRes;

            return this;
        }

        public InformationDialogBuilder setOkButton(String okText,
                                                    OnClickListener listener) {
            this.okText = okText;
            positiveListener = listener;
            return this;
        }

        /**
         * "center" gives CENTER, "left" gives LEFT or CENTER_VERTICAL, and "right" gives RIGHT or
         * CENTER_VERTICAL. Any other name leaves the gravity unchanged, and gravityName must not
         * be null because equals is called on it.
         */
        public InformationDialogBuilder setGravityName(String gravityName) {
            if (gravityName.equals("center"))
                setGravity(Gravity.CENTER);
            else if (gravityName.equals("left"))
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            else if (gravityName.equals("right"))
                setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            return this;
        }

        public InformationDialogBuilder setTitleRes(int messageRes) {
            // getText returns a CharSequence, which is cast to String here.
            title = (String) context.getText(messageRes);
            return this;
        }

        public InformationDialogBuilder setTitle(String messageRes) {
            title = messageRes;
            return this;
        }

        /**
         * Same as build().
         */
        public InformationDialog create() { return build(); }
        public InformationDialogBuilder setPositiveButton(String okText, OnClickListener listener) { return setOkButton(okText, listener); }
        public InformationDialogBuilder setButton(String okText, OnClickListener listener) { return setOkButton(okText, listener); }
    }
}
