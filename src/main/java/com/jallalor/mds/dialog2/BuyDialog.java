/*
 * Builds a centered dialog from the alert_buydlg layout, with a title, optional yes and no
 * buttons, an optional close icon, and either a message or a custom view. Builder setters store
 * text and listeners, and create inflates the layout and wires them, so setter calls made after
 * create do not affect a dialog already built. Listeners receive the dialog, but nothing here
 * dismisses it, so a listener must call dismiss itself.
 */
package com.jallalor.mds.dialog2;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;

public class BuyDialog extends Dialog {
    public BuyDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private DialogInterface.OnClickListener shutdownListener;
        private String title;
        /**
         * When this is null or empty, create shows the custom view, if one is set, in place of the
         * message text.
         */
        private String message;
        /**
         * Button texts start empty, so both buttons show with blank labels unless a setter
         * supplies text; passing null text is what hides a button.
         */
        private String yesText = "";
        private String noText = "";
        private DialogInterface.OnClickListener yesListener;
        private DialogInterface.OnClickListener noListener;

        private Context context;

        private View contentView;

        public Builder(Context context) {
            this.title = "";
            this.message = "";
            this.context = context;
        }

        public BuyDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 实例化自定义的Dialog主题
            final BuyDialog dialog = new BuyDialog(context, R.style.dialogStyle);
            // Inflated with a null parent, so the layout parameters come from the addContentView
            // call below, which fills the width and wraps the height.
            View layout = inflater.inflate(R.layout.alert_buydlg, null);
            dialog.addContentView(layout, new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.getWindow().setGravity(Gravity.CENTER);
            // 设置Dialog标题
            ((TextView) layout.findViewById(R.id.lab_title)).setText(title);

            // 取消按钮的显示文字和监听器
            if (noText != null) {
                ((Button) layout.findViewById(R.id.btn_no)).setText(noText);
                // Without a listener, the button still shows its text but has no click handler.
                if (noListener != null) {
                    ((Button) layout.findViewById(R.id.btn_no))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    noListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.btn_no).setVisibility(View.GONE);
            }

            // 确定按钮的显示文字和监听器
            if (yesText != null) {
                ((Button) layout.findViewById(R.id.btn_yes)).setText(yesText);
                if (yesListener != null) {
                    ((Button) layout.findViewById(R.id.btn_yes)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            yesListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.btn_yes).setVisibility(View.GONE);
            }
            // The close icon is shown only when a shutdown listener was set; otherwise it is
            // hidden.
            if (shutdownListener != null) {
                layout.findViewById(R.id.ivBuyShutDown)
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                shutdownListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        });

            } else {
                layout.findViewById(R.id.ivBuyShutDown).setVisibility(View.GONE);
            }
            // 设置Dialog显示内容
            if (message != null && message != "") {
                ((TextView) layout.findViewById(R.id.lab_message)).setText(message);
            } else if (contentView != null) {
                ((LinearLayout) layout.findViewById(com.umeng.umcrash.R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(com.umeng.umcrash.R.id.content)).addView(contentView,
                        new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * The custom view is used only when message is null or empty; it replaces all children of
         * the content container and is added at full width with wrapped height.
         */
        public Builder setCustomView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setContentView(View v) { return setCustomView(v); }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.noText = text;
            this.noListener = listener;
            return this;
        }

        /**
         * The listener receives the dialog and DialogInterface.BUTTON_NEGATIVE when the close icon
         * is tapped.
         */
        public Builder setShutdownListener(DialogInterface.OnClickListener listener) {
            this.shutdownListener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.yesText = text;
            this.yesListener = listener;
            return this;
        }
    }
}
