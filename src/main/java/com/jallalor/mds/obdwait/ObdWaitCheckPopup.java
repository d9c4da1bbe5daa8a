/*
 * Shows a popup list of vehicles waiting for a check, filtered by a licence-plate entry field. The
 * constructor inflates the layout, binds a VehicleAdapter to the caller's list and loads vehicle
 * data through VehicleDataManager. It also sizes the window to two thirds of the screen height and
 * dims the host activity until dismissal. A text watcher then replaces the list contents with
 * search results, or with every vehicle once the field is emptied, and refreshes the adapter.
 */
package com.jallalor.mds.obdwait;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.callback.VehicleCallback;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.nmobd.VehicleDataManager;
import com.jallalor.mds.sdk.obdproject.anche.bean.VehicleData;

import java.util.List;

public class ObdWaitCheckPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View contentView;
    private VehicleAdapter adapter;

    /**
     * The caller's list, shared with the adapter and rewritten in place by the text watcher, so
     * the caller sees the same contents.
     */
    private List<VehicleData> vehicles;

    private RecyclerView recyclerView;

    private EditText plateInput;

    public ObdWaitCheckPopup(Context context, List<VehicleData> vehicles, VehicleCallback vehicleCallback) {
        super(context);

        this.context = context;
        this.vehicles = vehicles;

        contentView = ((LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_obd_wait_check_popupwindow, null);

        recyclerView = contentView.findViewById(R.id.rvWaitCheck);
        plateInput = contentView.findViewById(R.id.etLicensePlateNumber);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new VehicleAdapter(context, vehicles, vehicleCallback);
        recyclerView.setAdapter(adapter);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        int with = ViewGroup.LayoutParams.MATCH_PARENT;
        // For example, a 1920-pixel-high screen gives a 1280-pixel popup; the multiplication
        // happens before the integer division.
        int height = displayMetrics.heightPixels * 2 / 3;

        // The work path is set before loading, and fillVehicles is given the same list the adapter
        // shows.
        VehicleDataManager.getInstance().setWorkPath(StoragePaths.DOWNLOAD_DIR);
        VehicleDataManager.getInstance().loadData();
        VehicleDataManager.getInstance().fillVehicles(vehicles);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Requiring the input method lets the keyboard open for the plate field; adjust-pan shifts
        // the popup instead of resizing it.
        setInputMethodMode(ObdWaitCheckPopup.INPUT_METHOD_NEEDED);

        setContentView(contentView);
        setWidth(with);
        setHeight(height);

        // Focusable so the plate EditText can take focus and receive typed input.
        setFocusable(true);

        setAnimationStyle(R.style.PopupAnimation);

        setBackgroundDrawable(new BitmapDrawable(context.getResources(), ""));

        // Dimming happens when the popup is built, not when it is shown; the dismiss listener
        // restores full opacity.
        setWindowAlpha(0.5f, context);
        setOnDismissListener(() -> {
            restoreAlpha();
        });

        plateInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String input = s.toString();
                // Handles non-empty text only, since afterTextChanged covers the empty case; a
                // null search result leaves the list unchanged.
                if (!TextUtils.isEmpty(input)) {

                    List<VehicleData> data = VehicleDataManager
                            .getInstance().searchVehicles(input);
                    if (data != null) {
                        vehicles.clear();
                        vehicles.addAll(data);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Clearing the field, for example by deleting its last character, restores the
                // full vehicle list.
                if (TextUtils.isEmpty(s.toString())) {

                    List<VehicleData> data = VehicleDataManager
                            .getInstance().getAllVehicles();
                    if (data != null) {
                        vehicles.clear();
                        vehicles.addAll(data);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void restoreAlpha() {

        setWindowAlpha(1.0f, context);
    }

    public void setWindowAlpha(float alpha, Context context) {

        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            default:
                break;
        }
    }
}
