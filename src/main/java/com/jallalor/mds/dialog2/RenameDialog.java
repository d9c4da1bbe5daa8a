/*
 * Text-input dialog built by a Builder. Setters record the title, initial content and yes/no
 * buttons; create() inflates an edit-text layout and fills it; getInput reads what the user typed.
 * The Builder keeps the EditText it found, so the caller reads the input from the Builder, and
 * only after create() has run.
 */
package com.jallalor.mds.dialog2;

import android.app.ActionBar.LayoutParams;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.util.CommonUtils;

public class RenameDialog extends Dialog
{
	public RenameDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		/**
		 * Button texts default to empty, so both buttons show with blank labels unless set; a null
		 * text hides the button.
		 */
		private String yesText = "";
		private String noText = "";
		private String title = "";
		private String content = "";
		private Context context;
		private DialogInterface.OnClickListener yesListener;
		private DialogInterface.OnClickListener noListener;
		private View customView;
		/**
		 * Assigned in create() and null until then.
		 */
		private EditText inputField;

		public Builder(Context context) {
			this.context = context;
		}

		public RenameDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final RenameDialog dialog = new RenameDialog(context,
					R.style.dialogStyle);
			View layout = inflater.inflate(
					R.layout.alert_rename_edittextdlg, null);
			dialog.addContentView(layout, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			// Sizes the window through the shared helper with the factors 0.66 and 0.3.
			CommonUtils.setDialogWindowSize(dialog,
					context, 0.66, 0.3);
			// set the title
			((TextView) layout.findViewById(R.id.lab_title)).setText(title);

			// The divider line under the title shows only when the title is non-empty.
			if (title != null && !"".equals(title))
			{
				layout.findViewById(R.id.viewLine).setVisibility(View.VISIBLE);
			}
			else
			{
				layout.findViewById(R.id.viewLine).setVisibility(View.GONE);
			}
			// As with the yes button below, a button without a listener does nothing when tapped,
			// and neither button dismisses the dialog on its own.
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

			inputField = (EditText) layout.findViewById(R.id.edit_message);
			// Prefilled text puts the cursor at its end; for the content "report" the selection
			// index is 6.
			if (!TextUtils.isEmpty(content)){
				inputField.setText(content);
				inputField.setSelection(content.length());
			}
			if (customView != null) {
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
		/**
		 * Returns the field's current text. Calling it before create() fails because inputField is
		 * still null.
		 */
		public String getInput(){
			return inputField.getText().toString();
		}

		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		public Builder setNoButton(String noText,
				DialogInterface.OnClickListener listener) {
			this.noText = noText;
			noListener = listener;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setYesButton(String yesText,
				DialogInterface.OnClickListener listener) {
			this.yesText = yesText;
			yesListener = listener;
			return this;
		}
	}
}
