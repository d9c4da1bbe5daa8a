/*
 * Message dialog with one OK button and an optional countdown that closes it on its own. The
 * Builder stores the message, button, timeout and listener. For a non-zero timeout, create()
 * starts a Timer that ticks once per second and posts updateCountdown to the UI thread.
 * updateCountdown relabels the timing text and, once the count passes zero, stops the timer,
 * reports an "OK" result to the TimingListener and dismisses. Tapping OK stops the timer before
 * calling the button listener.
 */
package com.jallalor.mds.dialog2;

import android.app.ActionBar.LayoutParams;
import android.app.Activity;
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
import com.jallalor.mds.sdk.protocol.ListResult;
import com.jallalor.mds.util.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class TimingDialog extends Dialog {

	public TimingDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String yesText = "";

		private String message     = "";
		private View   customView;

		private TextView timingText;
		/**
		 * Created in create() and released by cancelTimer. The task is cancelled first, then the
		 * timer, and purge drops the cancelled task.
		 */
		private Timer timer;
		private TimerTask timerTask;
		private int countdown;
		/**
		 * Guards the timeout path so the listener is notified and the dialog dismissed at most
		 * once.
		 */
		private boolean dismissed = false;
		private boolean cancelable = true;

		public TimingListener timingListener;
		private DialogInterface.OnClickListener okListener;

		private int     gravity     = Gravity.CENTER;
		private TimingDialog dialog;

		private void cancelTimer()
		{
			if (null != timerTask)
			{
				timerTask.cancel();
				timerTask = null;
			}
			if (null != timer)
			{
				timer.cancel();
				timer.purge();
				timer = null;
			}
		}
		private void updateCountdown() {
			// Decrements before testing. For setTimeout(3), create() shows 3S, the immediate first
			// tick shows 2S, then 1S and 0S follow a second apart. The tick three seconds after
			// the start finds -1 and closes the dialog.
			if (--countdown >= 0) {
				String tmp =context.getResources().getString(R.string.str_timing) + String.format("%d",countdown);
				tmp+="S";
				timingText.setText(tmp);
			} else {
				// Needs timingListener set before the count runs out, and dialog assigned by
				// create().
				cancelTimer();
				if (dismissed == false) {
					ListResult lr = new ListResult();
					Vector<String> vct = new Vector<String>();
					vct.add("OK");
					lr.setItems(vct);
					timingListener.timingDlgDismiss(lr);
					dialog.dismiss();
					dismissed = true;
				}

			}

		}
		public interface TimingListener
		{
			void timingDlgDismiss(ListResult lr);
		}
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Create the custom dialog
		 */
		public TimingDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			 dialog = new TimingDialog(context,
					R.style.dialogStyle);
			View layout = inflater.inflate(R.layout.alert_timingdlg, null);
			dialog.addContentView(layout, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            CommonUtils.setDialogWindowSize(dialog,context,0.81,0.3);
			// set the confirm button
			if (yesText != null) {
				Button btnOK =(Button) layout.findViewById(R.id.btn_ok);
				btnOK.setVisibility(View.VISIBLE);
				btnOK.setText(yesText);
				if (okListener != null) {
					((Button) layout.findViewById(R.id.btn_ok))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Stopping the timer first keeps a later tick from also
									// dismissing and notifying. The OK listener receives
									// BUTTON_NEGATIVE and must close the dialog itself.
									cancelTimer();
									okListener.onClick(dialog,
											BUTTON_NEGATIVE);
								}
							});
				}

			} else {
				layout.findViewById(R.id.btn_ok).setVisibility(View.GONE);
			}

			// set the content message
			if (message != null) {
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

			// A timeout of zero, the default, starts no timer and leaves the timing text
			// untouched. timingText is looked up only here, so updateCountdown depends on this
			// branch having run.
			if (countdown != 0)
			{
				String tmp = context.getResources().getString(R.string.str_timing) + String.format("%d",countdown);
				tmp+="S";
				timingText =  (TextView) layout.findViewById(R.id.timingtext);
				timingText.setText(tmp);
				timer = new Timer();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateCountdown();
							}
						});
					}
				};

				timer.schedule(timerTask, 0, 1000);
			}

			// A non-cancelable dialog hides the OK button and its divider as INVISIBLE, which
			// keeps their space in the layout.
			if(false == cancelable)
			{
				layout.findViewById(R.id.time_dialog_hor).setVisibility(View.INVISIBLE);
				((Button) layout.findViewById(R.id.btn_ok)).setVisibility(View.INVISIBLE);
			}
			dialog.setContentView(layout);
			return dialog;
		}

		public void bindContext(Context context){


		}
		public Builder setCancelable(boolean status){
			cancelable = status;
			return this;
		}
		public Builder setMessage(String message) {
			message = message.replace("\n","/n");
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			return this;
		}

		public Builder setOkButton(String yesText, DialogInterface.OnClickListener listener) {
			this.yesText = yesText;
			okListener = listener;
			return this;
		}

		public void setTimingListener(TimingListener listener)
		{
			timingListener = listener;
		}
		
		/**
		 * Number of one-second ticks to count down; it must be set before create() to take effect.
		 */
		public void setTimeout(int timeout)
		{
			countdown = timeout;
		}
		public Builder setSummary(String summary) {
			return this;
		}

	}
}
