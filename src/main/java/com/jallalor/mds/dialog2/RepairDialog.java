/*
 * Shows repair information for one Dtc: its conditions and reasons as text, and its
 * recommendations, parsed from a JSON array, as a single-column list. The list is handed to
 * RepairAdapter together with the Dtc's image parent path. Everything is filled once, from the
 * constructor, and the close button dismisses the dialog.
 */
package com.jallalor.mds.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jallalor.mds.adapter.RepairAdapter;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.diagnosis.dtc.Recommendations;
import com.jallalor.mds.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RepairDialog extends Dialog implements View.OnClickListener
{
	private TextView closeButton;
	private RecyclerView recyclerView;
	private RepairAdapter adapter;
	private Context context;
	private Dtc dtc;

	private TextView conditionsView;
	private TextView reasonsView;
	public RepairDialog(Context context, Dtc dtc)
	{
		super(context, R.style.dialogStyle);
		setContentView(R.layout.dialog_showdtc_repair);
		// Sizes the window with the factors 0.8 and 0.75.
		CommonUtils.setDialogWindowSize(this,context, 0.8,0.75);
		this.context = context;
		this.dtc = dtc;
		initViews();
	}

	private void initViews()
	{
		closeButton = findViewById(R.id.btn_close_dialog);
		recyclerView = findViewById(R.id.repair_dialog_recyclerView);
		conditionsView = findViewById(R.id.tv_dialog_conditions);
		reasonsView = findViewById(R.id.tv_dialog_reasons);

		closeButton.setOnClickListener(this);
		// With a null Dtc, the texts keep their layout values and no adapter is attached.
		if (dtc != null)
		{
			// Empty or null conditions and reasons show a fixed placeholder text instead.
			conditionsView.setText(TextUtils.isEmpty(dtc.getConditions()) ? "无" : dtc.getConditions());
			reasonsView.setText(TextUtils.isEmpty(dtc.getReasons()) ? "无" : dtc.getReasons());
			List<Recommendations> list = new ArrayList<>();
			// Any exception while parsing, such as malformed JSON, leads to a list of one
			// placeholder item with no image, so a parse failure still shows one row.
			try
			{
				Gson gson = new Gson();
				Recommendations[] objects = gson.fromJson(dtc.getRecommendations(), Recommendations[].class);
				list.addAll(Arrays.asList(objects));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Recommendations r = new Recommendations();
				r.setText("无");
				r.setImg(null);
				list.add(r);
			}
			adapter = new RepairAdapter(context, list, dtc.getImgParentPath());
			// A grid with a span of 1 lays the items out in a single column.
			recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
			recyclerView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v)
	{
	    switch (v.getId())
		{
			case R.id.btn_close_dialog:
				this.dismiss();
				break;
		}
	}
}
