/*
 * Confirmation dialog assembled by a fluent Builder. Setters record the title, message, alignment
 * and up to three buttons with their listeners. create() inflates one layout, fills it from those
 * values and returns a dialog that is not yet shown. Buttons never dismiss the dialog themselves;
 * each only calls its listener with the dialog, so the listener decides whether to close it.
 * Values are read only in create(), so setters called afterwards do not change a dialog already
 * built.
 */
package com.jallalor.mds.dialog2;

import android.app.ActionBar.LayoutParams;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.util.CommonUtils;

public class QuestionDialog extends Dialog{

	public QuestionDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		/**
		 * Texts start empty rather than null, so a button is shown with a blank label unless its
		 * text is set to null.
		 */
		private String yesText = "";
		private String noText = "";
		private String reloginText = "";
		private String message = "";
		private String title = "";
		private View customView;
		private DialogInterface.OnClickListener yesListener;
		private DialogInterface.OnClickListener noListener;
		private DialogInterface.OnClickListener reloginListener;
		/**
		 * Gravity for the message text; changed by setGravity, setAlignment and setMessageGravity.
		 */
		private int gravity = Gravity.CENTER;
		public Builder(Context context) {
			this.context = context;
		}

		public QuestionDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final QuestionDialog dialog = new QuestionDialog(context,
					R.style.dialogStyle);
			View layout = inflater.inflate(R.layout.alert_questiondlg, null);
			dialog.addContentView(layout, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            // Sizes the window through the shared helper with the factors 0.81 and 0.3, the same
            // values TimingDialog uses.
            CommonUtils.setDialogWindowSize(dialog,context,0.81,0.3);
			((TextView) layout.findViewById(R.id.lab_title)).setText(title);
			// A null label removes the button from the layout. A label without a listener shows a
			// button whose taps do nothing.
			if (noText != null) {
				((Button) layout.findViewById(R.id.btn_no)).setText(noText);
				if (noListener != null) {
					((Button) layout.findViewById(R.id.btn_no))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									noListener.onClick(dialog,
											BUTTON_NEGATIVE);
								}
							});
				}

			} else {
				layout.findViewById(R.id.btn_no).setVisibility(View.GONE);
			}
			if (yesText != null) {
				((Button) layout.findViewById(R.id.btn_yes)).setText(yesText);
				if (yesListener != null) {
					((Button) layout.findViewById(R.id.btn_yes))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									yesListener.onClick(dialog,
											BUTTON_POSITIVE);

								}
							});
				}

			} else {
				layout.findViewById(R.id.btn_yes).setVisibility(View.GONE);
			}

			// The relogin button appears only with non-empty text, and its divider is hidden along
			// with it. Its listener receives BUTTON_NEGATIVE, the same code as the no button, so a
			// shared listener cannot tell the two apart by that argument.
			if (TextUtils.isEmpty(reloginText))
			{
				layout.findViewById(R.id.btReLogin).setVisibility(View.GONE);
				layout.findViewById(R.id.divider).setVisibility(View.GONE);
			}
			else
			{
				((Button) layout.findViewById(R.id.btReLogin)).setText(reloginText);
				if (reloginListener != null)
				{
					((Button) layout.findViewById(R.id.btReLogin))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									reloginListener.onClick(dialog, BUTTON_NEGATIVE);

								}
							});
				}


			}

			// set the content message
			if (message != null && message != "") {
				// Reached for a non-empty message, which takes the gravity set through the builder
				// (CENTER by default).
				TextView txtMessage = (TextView) layout
						.findViewById(R.id.lab_message);
				txtMessage.setText(message);
				txtMessage.setGravity(gravity);
			} else if (customView != null) {
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout) layout.findViewById(R.id.content))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content)).addView(
						customView, new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}

		public Builder setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		/**
		 * Null or empty text keeps the relogin button hidden in create().
		 */
		public Builder setReloginButton(String text, DialogInterface.OnClickListener listener)
		{
			this.reloginText = text;
			this.reloginListener = listener;
			return this;
		}

		public Builder setMessageRes(int messageRes) {
			message = (String) context.getText(messageRes);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setNoButtonRes(int noRes,
				DialogInterface.OnClickListener listener) {
			noText = (String) context.getText(noRes);
			noListener = listener;
			return this;
		}

		public Builder setNoButton(String noText,
				DialogInterface.OnClickListener listener) {
			this.noText = noText;
			noListener = listener;
			return this;
		}

		/**
		 * Accepts only "center", "left" or "right". The side values also center vertically, and
		 * any other string leaves the gravity unchanged.
		 */
		public Builder setAlignment(String alignment) {
			if (alignment.equals("center")) {
				this.setGravity(Gravity.CENTER);
			} else if (alignment.equals("left")) {
				this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			} else if (alignment.equals("right")) {
				this.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}
			return this;
		}

		/**
		 * Loads the title from a string resource.
		 */
		public Builder setTitleRes(int messageRes) {
			title = (String) context.getText(messageRes);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setYesButtonRes(int yesRes,
				DialogInterface.OnClickListener listener) {
			yesText = (String) context.getText(yesRes);
			yesListener = listener;
			return this;
		}

		public Builder setYesButton(String yesText,
				DialogInterface.OnClickListener listener) {
			this.yesText = yesText;
			yesListener = listener;
			return this;
		}

		/**
		 * Aliases that map the common positive, negative and message-gravity names onto the yes,
		 * no and gravity setters.
		 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) { return setYesButton(text, listener); }
		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) { return setNoButton(text, listener); }
		public Builder setMessageGravity(int gravity) { return setGravity(gravity); }
	}

}
