/*
 * Shows a full-width, focusable popup with a three-column grid of fuel-type buttons built by
 * FuelTypeAdapter, and dims the hosting activity while it is open. Taps go straight to the
 * caller's ItemSelectListener with the label and its 1-based position; the popup does not dismiss
 * itself. The dim is applied at construction, not on show, and the dismiss listener restores full
 * opacity, so the context passed in must be an Activity.
 */
package com.jallalor.mds.obdwait;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.decoration.SpacingItemDecoration;
import com.jallalor.mds.hjgc60.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FuelTypePopup extends PopupWindow {
    private TextView titleView;

    private View rootView;

    private RecyclerView recyclerView;

    private FuelTypeAdapter adapter;

    private List<String> fuelTypes;

    public FuelTypePopup(final Context context, final ItemSelectListener selectListener, boolean isPlateNumberSelect) {
        super(context);
        //导入layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_obd_fuel_type_popupwindow, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvWaitCheck);
        titleView = rootView.findViewById(R.id.tvTitle);
        if (isPlateNumberSelect) {
            titleView.setText("请选号牌类型:");
        } else {
            titleView.setText("请选燃油类型:");
            // Order matters: index 0 becomes id "1", so "柴油" at index 1 is reported as "2", and
            // inserting a label shifts the id of every later entry.
            fuelTypes = new ArrayList<>(Arrays.asList("汽油", "柴油", "电", "混合油", "天然气", "液化石油气", "甲醇", "乙醇", "太阳能", "混合动力", "氢", "生物燃料", "无(无动力)", "汽天双燃料", "公交电动车", "其它"));
        }
        // With three columns the 16 labels fill five full rows plus a sixth row holding one
        // button.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(new SpacingItemDecoration(context.getResources().getDimensionPixelOffset(R.dimen.x35)));
        adapter = new FuelTypeAdapter(context, fuelTypes, selectListener);
        recyclerView.setAdapter(adapter);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), ""));
        setWindowAlpha(0.5f, context);
        //添加关闭事件
        setOnDismissListener(() -> restoreWindowAlpha(context));
    }

    private void restoreWindowAlpha(Context context) {
        setWindowAlpha(1f, context);
    }

    /**
     * Casts the context to Activity and sets the alpha of its whole window: 0.5 while the popup is
     * up and 1 on dismiss. It is public, so callers can also change it.
     */
    public void setWindowAlpha(float alpha, Context context) {
        Activity activity = (Activity) context;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }

}
