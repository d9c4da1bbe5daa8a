/*
 * A non-cancelable dialog whose list VehicleCountryLoader fills with the brands of every country
 * group; a tapped row's country and brand go to PathMatchPresenter. The presenter answers through
 * the VinMatchView methods. A path dismisses the dialog and goes to the VincMatchListener, and an
 * error is toasted with the list left open. A match that still needs a choice opens
 * VehicleOptionFragment through chooseOption, and its pick returns through matchPathResult. The
 * close button dismisses and reports onCancelled, and VehicleModelDialog shares chooseOption.
 */
package com.jallalor.mds.vinc.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.dialog2.VehicleOptionFragment;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.news.DividerItemDecoration;
import com.jallalor.mds.sdk.presenter.PathMatchPresenter;
import com.jallalor.mds.sdk.presenter.VinMatchView;
import com.jallalor.mds.sdk.util2.ScreenUtils;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.vin.bean.ActivatePathList;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.vin.bean.VehicleCountryChildBean;
import com.jallalor.mds.sdk.vin.bean.VehicleCountryGroupBean;
import com.jallalor.mds.vehiclecountry.VehicleCountryCallback;
import com.jallalor.mds.vehiclecountry.VehicleCountryLoader;
import com.jallalor.mds.vinc.BrandAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown when the VIN matched no brand: lists every local brand and matches the path of the one
 * the user picks. The matched path, or a cancel, is reported to the listener.
 */
public class NoMatchDialog extends Dialog implements BaseRecyclerAdapter.OnItemEventListener, VinMatchView,
        VehicleCountryCallback {

    private Context context;
    private VincMatchListener listener;
    private PathMatchPresenter presenter;
    private BrandAdapter adapter;
    /**
     * Handed to the adapter itself, so it is refilled in place and the adapter is notified rather
     * than given a new list.
     */
    private List<VehicleCountryChildBean> brands = new ArrayList<>();

    /**
     * The same brand category VincBrandDialog uses.
     */
    private String checkPath = "VINCHECK/VINCHECK";

    public NoMatchDialog(Context context, int themeResId, VincMatchListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.sizeDialog(this, context, 0.88, 0.92);
        // Back and outside touches do nothing; the close button and a matched path are the exits
        // this class provides, and each is reported to the listener.
        setCancelable(false);
        presenter = new PathMatchPresenter("IMS_HJG_C60", this);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_vinc_select_brand, null);
        setContentView(view);
        TextView titleView = view.findViewById(R.id.tvSelectTitle);
        titleView.setText(R.string.vinc_select_vehicle_brand_title);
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
        adapter = new BrandAdapter(getContext(), brands);
        adapter.setItemEventListener(this);
        adapter.setCategory(checkPath);
        recyclerView.setAdapter(adapter);

        // Started after the adapter exists, since onCountriesLoaded fills brands and notifies that
        // adapter.
        new VehicleCountryLoader(this, context).loadVehicleCountries(checkPath);
    }

    @Override
    public void onCountriesLoaded(List<VehicleCountryGroupBean> list, ArrayList<Integer> resources) {
        // Groups are flattened in order into one list of brands; a group with null children adds
        // nothing, and an empty list empties the dialog.
        brands.clear();
        for (VehicleCountryGroupBean group : list) {
            if (group.getChilds() != null) {
                brands.addAll(group.getChilds());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes brands, the list the adapter draws, so the tap maps to the row shown;
        // only the route menu's English country and brand are sent.
        RouteMenuTable routeMenu = brands.get(position).getRouteMenu();
        presenter.matchByCountryBrandOnly(routeMenu.getEnCountry(), routeMenu.getEnBrand());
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
        // The dialog stays open, so the user can pick another brand.
        ToastUtil.showToastText(context, msg);
    }

    @Override
    public void chooseMatchInfo(MatchPathInfo matchInfo) {
        // The pending choice goes to the option dialog, with this dialog as the view that receives
        // the chosen path.
        chooseOption(context, matchInfo, this);
    }

    /**
     * The match left a choice (series, capacity, engine...): the option dialog asks for it and
     * reports the path it then matches to the view.
     */
    static void chooseOption(Context context, MatchPathInfo matchInfo, VinMatchView view) {
        VehicleOptionFragment option = new VehicleOptionFragment();
        Bundle bundle = new Bundle();
        // Fragment arguments are kept when the framework recreates the fragment, so the match info
        // survives that.
        bundle.putParcelable("path_info", matchInfo);
        option.setArguments(bundle);
        option.setListener(new VehicleOptionFragment.OptionCallback() {
            @Override
            public void onPathChosen(ActivatePathList path) {
                // Both dialogs here dismiss themselves and report to their listener in
                // matchPathResult.
                view.matchPathResult(path);
            }

            @Override
            public void onCancel() {
                // Closes only the option dialog; the list underneath stays open and its listener
                // hears nothing.
                option.dismissDialog();
            }
        });
        // context must be a FragmentActivity, otherwise this cast throws ClassCastException.
        option.show(((FragmentActivity) context).getSupportFragmentManager(), "manual_dialog");
    }
}
