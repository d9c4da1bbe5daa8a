/*
 * Shows a full-screen, focusable popup that lists five fixed process steps in a vertical
 * RecyclerView, each step being a title and a text read from string resources. The constructor
 * calls initView, which sets up the window, fills stepItems through loadSteps and then passes that
 * list to ProcessAdapter. The close image dismisses the popup.
 */
package com.jallalor.mds.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.adapter.ProcessAdapter;
import com.jallalor.mds.hjgc60.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程步骤弹出框
 */

public class QdProcessPopup extends PopupWindow {

    /**
     * Used for inflation and string lookups, and cast to Activity in setWindowAlpha, so it must be
     * an Activity.
     */
    private Context context;
    private View contentView;
    private RecyclerView stepRecyclerView;
    /**
     * Filled by loadSteps and then given to stepAdapter; it holds the title and text pairs in
     * display order.
     */
    private List<ProcessAdapter.ProcessItem> stepItems = new ArrayList<>();
    private ProcessAdapter stepAdapter;

    public QdProcessPopup(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void loadSteps() {
        // Clearing first keeps the list at exactly five entries if it is loaded again.
        stepItems.clear();
        stepItems.add(new ProcessAdapter.ProcessItem(context.getString(R.string.qd_process_one_title), context.getString(R.string.qd_process_one_step)));
        stepItems.add(new ProcessAdapter.ProcessItem(context.getString(R.string.qd_process_two_title), context.getString(R.string.qd_process_two_step)));
        stepItems.add(new ProcessAdapter.ProcessItem(context.getString(R.string.qd_process_three_title), context.getString(R.string.qd_process_three_step)));
        stepItems.add(new ProcessAdapter.ProcessItem(context.getString(R.string.qd_process_four_title), context.getString(R.string.qd_process_four_step)));
        stepItems.add(new ProcessAdapter.ProcessItem(context.getString(R.string.qd_process_five_title), context.getString(R.string.qd_process_five_step)));
    }

    private void initView() {
        //全局弹层
        contentView = LayoutInflater.from(context).inflate(
                R.layout.layout_qd_process_popupwindow, null, false);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimationFade);
        this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), ""));
        this.setOutsideTouchable(true);
        // An alpha of 1 leaves the host activity window fully opaque while still setting the dim
        // flag.
        this.setWindowAlpha(1, context);

        // The steps must be in the list before the adapter is built from it.
        loadSteps();
        stepAdapter = new ProcessAdapter(context, stepItems);
        stepRecyclerView = contentView.findViewById(R.id.process_recyclerview);
        stepRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        stepRecyclerView.setAdapter(stepAdapter);

        // Only this close image dismisses the popup from inside its content.
        contentView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Writes alpha into the host activity window's attributes and adds FLAG_DIM_BEHIND before
     * applying them. The cast throws ClassCastException when the context is not an Activity.
     */
    public void setWindowAlpha(float alpha, Context context) {
        //设置阴影透明度
        Activity activity = (Activity) context;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha; //0.0-1.0
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }
}
