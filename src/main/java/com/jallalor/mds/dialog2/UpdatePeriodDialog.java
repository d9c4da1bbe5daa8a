/*
 * Dialog with a title, a close icon and three option rows for date, week and month, assembled by
 * the nested builder. build() inflates the layout into a dialogStyle dialog, sizes its window with
 * ratios 0.81 and 0.3, sets the title and wires the close icon to dismiss. All three rows share
 * the one click listener given to the builder, so callers tell them apart by view id.
 */
package com.jallalor.mds.dialog2;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.util.CommonUtils;

public class UpdatePeriodDialog extends Dialog {
	
	public UpdatePeriodDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class UpdatePeriodDialogBuilder {
		private Context context;
		private String title = "";
		private TextView titleView;
		private ImageView closeView;
		private LinearLayout everyDateLayout;
		private LinearLayout everyWeekLayout;
		private LinearLayout everyMonthLayout;
		/**
		 * Must be set before build(); bindViews attaches it during build, so later changes do not
		 * reach an existing dialog.
		 */
		private View.OnClickListener clickListener;
		public UpdatePeriodDialogBuilder(Context context) {
			this.context = context;
		}

		public UpdatePeriodDialogBuilder setTitle(int titleId) {
			this.title = (String) context.getText(titleId);
			return this;
		}
		
		public UpdatePeriodDialogBuilder setClickListener(View.OnClickListener clickListener) {
			this.clickListener = clickListener;
			return this;
		}

		/**
		 * Each call inflates a fresh layout and dialog; the builder's view fields then point at
		 * the newest one.
		 */
		public UpdatePeriodDialog build() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final UpdatePeriodDialog dialog = new UpdatePeriodDialog(context, R.style.dialogStyle);

			View layout = inflater.inflate(R.layout.alert_update_peroid_dialog, null);
			dialog.addContentView(layout, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
			
			CommonUtils.setDialogWindowSize(dialog, context, 0.81, 0.3);
			
			bindViews(layout);
			
			titleView.setText(title);

			// The close icon only dismisses; it does not call the shared click listener.
			closeView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			return dialog;
		}
		
		private void bindViews(View layout) {
			titleView = (TextView) layout.findViewById(R.id.tvTitle);
			closeView = (ImageView) layout.findViewById(R.id.ivClose);
			everyDateLayout = (LinearLayout) layout.findViewById(R.id.llUpdateEveryDate);
			everyWeekLayout = (LinearLayout) layout.findViewById(R.id.llUpdateEveryWeek);
			everyMonthLayout = (LinearLayout) layout.findViewById(R.id.llUpdateEveryMonth);
			everyDateLayout.setOnClickListener(clickListener);
			everyWeekLayout.setOnClickListener(clickListener);
			everyMonthLayout.setOnClickListener(clickListener);
		}

	}

}
