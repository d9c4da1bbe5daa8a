/*
 * Builds the privacy-policy prompt. A Builder stores the title, message, button texts and
 * listeners, the agreement text and its clickable keywords, and create() inflates the layout and
 * wires these values into a styled dialog. In the agreement text, the last occurrence of each
 * keyword becomes a ClickableSpan that reports the keyword and its array index to the link
 * callback. A checkbox switches the positive button between enabled with the accent colour and
 * disabled with grey. The setters only store values, so they take effect only if called before
 * create(); a dialog that is already built does not see later changes.
 */
package com.jallalor.mds.dialog2;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallalor.mds.callback.CodeCallback;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.util.CommonUtils;

/**
 * A plain Dialog subclass. All of its content is set up by Builder.create(), which passes
 * R.style.dialogStyle as the theme.
 */
public class PrivacyPolicyDialog extends Dialog {

    public PrivacyPolicyDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title = "";
        private String message = "";
        private String positiveText = "";
        private String negativeText = "";
        /**
         * Agreement text shown in tvAgree. When it is null or empty, create() leaves that view
         * untouched.
         */
        private String linkText;
        private View customView;
        /**
         * Substrings of linkText to turn into links. Null shows linkText as plain text, and each
         * keyword's position in this array is the index passed to linkListener.
         */
        private String[] linkKeywords = null;
        /**
         * Gravity applied to the message TextView. It is ignored when setMessage(null) lets the
         * custom view take the content area instead.
         */
        private int gravity = Gravity.CENTER;
        private android.content.DialogInterface.OnClickListener positiveListener;
        private android.content.DialogInterface.OnClickListener negativeListener;
        private CodeCallback linkListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Returns s with one ClickableSpan per keyword that is found; keywords absent from s are
         * skipped. For s = "agree to Terms and Privacy" and keyword "Privacy", start is 19 and end
         * is 26, so the span covers exactly "Privacy". textKeywords must be non-null whenever s is
         * non-empty.
         */
        private SpannableString buildLinkedText(String s, String[] textKeywords) {
            if (TextUtils.isEmpty(s)) {
                return new SpannableString(s);
            }
            SpannableString linkedString = new SpannableString(s);
            for (int i = 0; i < textKeywords.length; i++) {

                int start = s.lastIndexOf(textKeywords[i]);
                if (start < 0) {
                    continue;
                }
                int end = start + textKeywords[i].length();
                if (end > s.length()) {
                    end = s.length() - 1;
                }
                applyClickSpan(linkedString, s.lastIndexOf(textKeywords[i]), end, textKeywords[i], i);
            }
            return linkedString;
        }

        /**
         * The keyword and its index are captured so each span reports which link was tapped.
         * linkListener is read at click time rather than when the span is made.
         */
        private void applyClickSpan(SpannableString linkedString, int start, int end, final String keyword, final int index) {
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View arg0) {
                    if (linkListener != null) {
                        linkListener.onCodeReceived(keyword, index);
                    }
                }

                // This override does not call super, so the default link paint is never applied;
                // only the colour set here and a cleared shadow are drawn.
                @Override
                public void updateDrawState(TextPaint ds) {
                    //去掉超链接的蓝色下划线
                    ds.setColor(context.getResources().getColor(R.color.jbt_color));
                    ds.clearShadowLayer();
                }
            };
            // EXCLUSIVE_EXCLUSIVE stops the span from growing when text is inserted at either
            // edge.
            linkedString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * Each call builds a new dialog from the builder's current fields. Neither button handler
         * dismisses the dialog, so the caller's listener must close it. If no listener was given,
         * no click handler is attached to that button here.
         */
        public PrivacyPolicyDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(context, R.style.dialogStyle);
            View layout = inflater.inflate(R.layout.alert_privacy_policy_question_dlg, null);
            dialog.addContentView(layout, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
            CommonUtils.setDialogWindowSize(dialog, context, 0.78, 0.74);
            // set the dialog title
            ((TextView) layout.findViewById(R.id.lab_title)).setText(title);
            if (title != null && !"".equals(title))
                layout.findViewById(R.id.viewLine).setVisibility(View.GONE);
            else
                layout.findViewById(R.id.viewLine).setVisibility(View.GONE);
            // Texts default to "" rather than null, so the negative button is hidden only when
            // null is passed to setNegativeButton. An empty string leaves a blank button visible.
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.btn_no)).setText(negativeText);
                if (negativeListener != null) {
                    layout.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The built dialog is passed as the DialogInterface, which lets the
                            // listener dismiss it.
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.btn_no).setVisibility(View.GONE);
            }
            // Kept in a local because the checkbox listener below also enables and disables this
            // button.
            Button yesBtn = (Button) layout.findViewById(R.id.btn_yes);
            if (positiveText != null) {
                yesBtn.setText(positiveText);
                if (positiveListener != null) {
                    yesBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                yesBtn.setVisibility(View.GONE);
            }

            // set the content message
            if (message != null) {
                // message defaults to "", so this branch runs unless setMessage(null) was called;
                // only in that case can customView replace the content area's children.
                TextView lab = (TextView) layout.findViewById(R.id.lab_message);
                lab.setText(message);
                lab.setGravity(gravity);
            } else if (customView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(customView,
                        new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
            }
            // Both parts are required: the spans make the keywords clickable, and without
            // LinkMovementMethod the TextView does not pass taps on to ClickableSpans.
            if (!TextUtils.isEmpty(linkText)) {
                TextView tvAgree = ((TextView) layout.findViewById(R.id.tvAgree));
                if (linkKeywords != null) {
                    tvAgree.setText(buildLinkedText(linkText, linkKeywords));
                } else {
                    tvAgree.setText(linkText);
                }
                tvAgree.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // The yes button's starting state comes from the layout. This listener changes it only
            // when the box is toggled.
            CheckBox checkBox = (CheckBox) layout.findViewById(R.id.ckAgree);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        yesBtn.setEnabled(true);
                        yesBtn.setTextColor(context.getResources().getColor(R.color.jbt_color));
                    } else {
                        yesBtn.setEnabled(false);
                        yesBtn.setTextColor(context.getResources().getColor(R.color.vinc_gray_text_color));
                    }
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }


        public Builder setLinkText(String linkText) {
            this.linkText = linkText;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;

        }

        public Builder setLinkListener(CodeCallback linkListener) {
            this.linkListener = linkListener;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }


        /**
         * Stores the text and the listener together. A null text hides the button in create().
         */
        public Builder setNegativeButton(String negativeButtonText, android.content.DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Only "center", "left" and "right" are recognised; any other name keeps the previous
         * gravity, and a null name throws NullPointerException. Left and right are combined with
         * CENTER so the text stays vertically centred.
         */
        public Builder setGravityByName(String gravityName) {
            if (gravityName.equals("center")) {
                setGravity(Gravity.CENTER);
            } else if (gravityName.equals("left")) {
                setGravity(Gravity.LEFT | Gravity.CENTER);
            } else if (gravityName.equals("right")) {
                setGravity(Gravity.RIGHT | Gravity.CENTER);
            }
            return this;
        }

        public Builder setLinkKeywords(String[] linkKeywords) {
            this.linkKeywords = linkKeywords;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Stores the text and the listener together. A null text hides the positive button, and
         * with it the only control the checkbox toggles.
         */
        public Builder setPositiveButton(String positiveButtonText, android.content.DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

    }

}
