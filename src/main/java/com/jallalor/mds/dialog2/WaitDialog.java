/*
 * Wait or notice dialog with a title, a message, an optional progress indicator and an optional
 * confirm button, configured through the nested builder. build() inflates alert_waitdlg into a
 * dialogStyle dialog, sizes the window with ratio 0.81 and heightRatio, then shows or hides parts
 * according to the builder's fields. create() just calls build().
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
import com.jallalor.mds.util.CommonUtils;

public class WaitDialog extends Dialog {
	public WaitDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class WaitDialogBuilder {
		private Context context;
		private String title = "";
		private CharSequence message = "";
		private View customView;
		private DialogInterface.OnClickListener positiveListener;
		private String positiveText = "";
		private boolean showProgress = true;
		private int gravity = Gravity.CENTER;
		/**
		 * Passed to CommonUtils.setDialogWindowSize with 0.81; stays 0.3 unless setHeightRatio
		 * changes it.
		 */
		private double heightRatio = 0.3;

		public WaitDialogBuilder(Context context) {
			this.context = context;
		}

		/**
		 * Accepts center, left or right, matched exactly; left and right also center vertically,
		 * and any other string leaves the gravity unchanged.
		 */
		public WaitDialogBuilder setGravityName(String gravity) {
			if (gravity.equals("center")) {
				this.setGravity(Gravity.CENTER);
			} else if (gravity.equals("left")) {
				this.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			} else if (gravity.equals("right")) {
				this.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			}

			return this;
		}

		public WaitDialogBuilder setTitleRes(int resId) {
			this.title = (String) context.getText(resId);
			return this;
		}

		public WaitDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public WaitDialogBuilder setShowProgress(boolean showProg) {
			this.showProgress = showProg;
			return this;
		}

		public WaitDialogBuilder setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		public WaitDialogBuilder setHeightRatio(double heightRatio) {
			this.heightRatio = heightRatio;
			return this;
		}

		public WaitDialogBuilder setMessageRes(int resId) {
			this.message = context.getText(resId);
			return this;
		}

		/**
		 * A null message skips the label update in build(), leaving the label as inflated.
		 */
		public WaitDialogBuilder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		/**
		 * An empty text hides the confirm button entirely in build().
		 */
		public WaitDialogBuilder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}

		public WaitDialogBuilder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}

		public WaitDialog build() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final WaitDialog dialog = new WaitDialog(context,
					R.style.dialogStyle);
			View layout = inflater.inflate(R.layout.alert_waitdlg, null);
			dialog.addContentView(layout, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
			CommonUtils.setDialogWindowSize(dialog, context, 0.81, heightRatio);
			((TextView) layout.findViewById(R.id.lab_title)).setText(title);
			
			// set the confirm button
			if (positiveText != null && !positiveText.equals("")) {
				((Button) layout.findViewById(R.id.button_prompt_yes))
						.setText(positiveText);
				// A button with text but no listener is shown yet gets no click handler from the
				// builder.
				if (positiveListener != null) {
					((Button) layout.findViewById(R.id.button_prompt_yes))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.button_prompt_yes).setVisibility(
						View.GONE);
			}
			// set the content message
			if (message != null) {
				TextView label = (TextView) layout
						.findViewById(R.id.lab_message);
				label.setText(message);
				label.setGravity(gravity);
			} else if (customView != null) {

				((LinearLayout) layout.findViewById(com.umeng.umcrash.R.id.content))
						.removeAllViews();
				((LinearLayout) layout.findViewById(com.umeng.umcrash.R.id.content)).addView(
						customView, new ActionBar.LayoutParams(
								ActionBar.LayoutParams.WRAP_CONTENT,
								ActionBar.LayoutParams.WRAP_CONTENT));
			}

			// INVISIBLE hides the progress view and the confirm button but keeps their space, so
			// the dialog keeps its height.
			if (!showProgress) {
				layout.findViewById(R.id.wait_dialog_hor).setVisibility(
						View.INVISIBLE);
				((Button) layout.findViewById(R.id.button_prompt_yes))
						.setVisibility(View.INVISIBLE);
			}
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Same as build(); each call makes a new dialog.
		 */
		public WaitDialog create() { return build(); }
	}
}
