/*
 * Binds saved VIN scan records to rows showing plate text, upload status, VIN, check time and a
 * result icon. Taps on each row's upload and look-up buttons go to the RecordActionListener given
 * at construction, identified by row position.
 */
package com.jallalor.mds.vinc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.jallalor.mds.sdk.util.time.TimeUtils;
import com.jallalor.mds.sdk.vinc.VincRecord;

import java.util.List;

public class VincRecordAdapter extends BaseListAdapter<VincRecord> {

	private RecordActionListener listener;

	public VincRecordAdapter(Context context, List<VincRecord> list, RecordActionListener listener) {
		super(context, list, R.layout.vinc_scan_records_list_item);
		this.listener = listener;
	}

	@Override
	public void bindViewHolder(ViewHolder holder, final VincRecord vincRecord, final int position) {

		if (vincRecord == null)
			return;
		// A null or empty plate shows a fixed text instead of a blank field.
		if (TextUtils.isEmpty(vincRecord.getCarNum())){
			holder.getTextView(R.id.tvCarNum).setText("无车牌信息");
		} else {
			holder.getTextView(R.id.tvCarNum).setText(vincRecord.getCarNum());
		}


		// The upload flag sets both the status label and the button caption, so the button text
		// changes along with the status.
		if (vincRecord.isUploadState()) {
			holder.getTextView(R.id.tvUploadState).setText("报告已上传");
			holder.getButton(R.id.btUploadRecord).setText("重新上传");
		} else {
			holder.getTextView(R.id.tvUploadState).setText("未上传报告");
			holder.getButton(R.id.btUploadRecord).setText("上传报告");
		}

		// New listeners are set on every bind, replacing any from an earlier bind of this holder,
		// and each captures this bind's position, which is the value the listener receives.
		holder.getButton(R.id.btUploadRecord).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				listener.onUploadClick(position);
			}
		});

		holder.getButton(R.id.btLookUpRecord).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				listener.onLookUpClick(position);
			}
		});

		holder.getTextView(R.id.tvVinValue).setText("车辆VIN码：" + vincRecord.getVin());
		holder.getTextView(R.id.tvDetectorTime).setText("检测时间: " + TimeUtils.formatTime(vincRecord.getCheckTime(), null));
		Drawable drawable = null;
		if (vincRecord.isResultState()) {   // true表示success
			drawable = mContext.getResources().getDrawable(R.drawable.vinc_records_list_normal);

		} else {
			drawable = mContext.getResources().getDrawable(R.drawable.vinc_records_list_abnormal);
		}
		holder.getImageView(R.id.ivResultState).setImageDrawable(drawable);
	}

}
