/*
 * Shows one modal two-button prompt at a time and tracks it in a static field. showPrompt builds,
 * sizes and displays the prompt, and dismissPrompt closes it and frees the slot for the next one.
 */
package com.jallalor.mds.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.util.CommonUtils;

public class PromptDialog extends Dialog {
	private static PromptDialog mPromptDialog;

	public PromptDialog(Context context, int theme) {
		super(context, theme);
	}

	public static PromptDialog showPrompt(Context ctx, String prompt, String cancelString, String okString,
			View.OnClickListener listener) {
		// While a prompt is tracked, further calls return null and show nothing. Only
		// dismissPrompt clears the slot, so a prompt closed any other way keeps blocking new ones.
		if (mPromptDialog != null) {
			return null;
		}
		mPromptDialog = new PromptDialog(ctx, R.style.dialogStyle);
		View v = LayoutInflater.from(ctx).inflate(R.layout.dialog_prompt, null);
		mPromptDialog.setContentView(v);

		CommonUtils.setDialogWindowSize(mPromptDialog, ctx, 0.81, 0.3);

		TextView textView_prompt_words = (TextView) v.findViewById(R.id.textView_prompt_words);
		Button btnPromptNo = (Button) v.findViewById(R.id.button_prompt_no);
		// Both buttons share one listener, so it has to tell them apart by view id.
		btnPromptNo.setOnClickListener(listener);
		btnPromptNo.setText(cancelString);
		Button btnPromptYes = (Button) v.findViewById(R.id.button_prompt_yes);
		btnPromptYes.setOnClickListener(listener);
		btnPromptYes.setText(okString);
		textView_prompt_words.setText(prompt);

		mPromptDialog.setCancelable(false);
		mPromptDialog.setCanceledOnTouchOutside(false);
		mPromptDialog.show();

		return mPromptDialog;
	}

	public static void dismissPrompt() {
		if (mPromptDialog != null) {
			mPromptDialog.dismiss();
			mPromptDialog = null;
		}
	}

}
