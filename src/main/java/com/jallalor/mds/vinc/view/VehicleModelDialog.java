/*
 * Works like NoMatchDialog one step further: VehicleModelLoader fills the list with the models of
 * the country and brand given to the constructor. A tapped model's number, with that same country
 * and brand, goes to PathMatchPresenter. A matched path dismisses the dialog and reaches the
 * VincMatchListener, and an error is toasted with the list left open. An open choice goes through
 * NoMatchDialog.chooseOption, and the close button reports onCancelled.
 */
package com.jallalor.mds.vinc.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.news.DividerItemDecoration;
import com.jallalor.mds.sdk.presenter.PathMatchPresenter;
import com.jallalor.mds.sdk.presenter.VinMatchView;
import com.jallalor.mds.sdk.util2.ScreenUtils;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.vin.bean.ActivatePathList;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.vin.bean.VincVehicleModelTable;
import com.jallalor.mds.vin.models.VehicleModelListener;
import com.jallalor.mds.vin.models.VehicleModelLoader;
import com.jallalor.mds.vinc.VehicleModelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the vehicle models of one country and brand and matches the path of the model the user
 * picks, by its model number. The matched path, or a cancel, is reported to the listener.
 */
public class VehicleModelDialog extends Dialog implements BaseRecyclerAdapter.OnItemEventListener, VinMatchView,
        VehicleModelListener {

    private Context context;
    private VincMatchListener listener;
    private String country;
    private String brand;
    private PathMatchPresenter presenter;
    private VehicleModelAdapter adapter;
    /**
     * The adapter holds this same list, so loads refill it in place.
     */
    private List<VincVehicleModelTable> models = new ArrayList<>();

    public VehicleModelDialog(Context context, int themeResId, VincMatchListener listener, String country, String brand) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.country = country;
        this.brand = brand;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.sizeDialog(this, context, 0.88, 0.92);
        // Not cancelable: back and outside touches do nothing, which leaves the close button and a
        // matched path as the ways out this class gives.
        setCancelable(false);
        presenter = new PathMatchPresenter("IMS_HJG_C60", this);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_vinc_select_brand, null);
        setContentView(view);
        TextView titleView = view.findViewById(R.id.tvSelectTitle);
        titleView.setText(R.string.str_other_vehicle_model);
        view.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCancelled();
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.rvSelectVehicleBrand);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        adapter = new VehicleModelAdapter(getContext(), models);
        adapter.setItemEventListener(this);
        recyclerView.setAdapter(adapter);

        // Started after the adapter exists, since onModelsLoaded notifies it.
        new VehicleModelLoader(this, "", country, brand).loadModels();
    }

    @Override
    public void onModelsLoaded(List<VincVehicleModelTable> modelList) {
        // A reload drops the earlier models before adding the new ones.
        models.clear();
        models.addAll(modelList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Long.parseLong throws NumberFormatException when the row's model number is empty or not
        // a whole number in long range; nothing here catches it.
        long modelNumber = Long.parseLong(models.get(position).getModel_num());
        // Country and brand come from the constructor, not from the tapped row.
        presenter.matchByModelNum(new MatchPathInfo(), country, brand, modelNumber);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    @Override
    public void matchPathResult(ActivatePathList list) {
        dismiss();
        listener.onPathMatched(list);
    }

    @Override
    public void matchPathError(String msg) {
        // The list stays open for another pick.
        ToastUtil.showToastText(context, msg);
    }

    @Override
    public void chooseMatchInfo(MatchPathInfo matchInfo) {
        // The chosen option's path comes back to this dialog's matchPathResult.
        NoMatchDialog.chooseOption(context, matchInfo, this);
    }
}
