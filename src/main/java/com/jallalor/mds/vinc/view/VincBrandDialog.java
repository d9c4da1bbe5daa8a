/*
 * Lists the country and brand candidates from a MatchPathInfo and, when one is tapped, asks a
 * PathMatchPresenter to match the VIN against that country and brand. The presenter answers
 * through the VinMatchView callbacks. A successful match closes the dialog and hands the
 * ActivatePathList to the VincMatchListener. The close icon closes it and reports cancellation.
 * The presenter and the list are both built in onCreate, so item clicks depend on onCreate having
 * run first.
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
import com.jallalor.mds.sdk.util2.ScreenUtils;
import com.jallalor.mds.sdk.news.DividerItemDecoration;
import com.jallalor.mds.sdk.presenter.PathMatchPresenter;
import com.jallalor.mds.sdk.presenter.VinMatchView;
import com.jallalor.mds.sdk.vin.bean.ActivatePathList;
import com.jallalor.mds.sdk.vin.bean.MatchVin.CountryAndBrandInfo;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.vinc.CountryBrandAdapter;

public class VincBrandDialog extends Dialog implements BaseRecyclerAdapter.OnItemEventListener, VinMatchView {

    private Context context;
    private VincMatchListener listener;
    private MatchPathInfo matchInfo;
    private RecyclerView brandRecyclerView;
    private PathMatchPresenter presenter;

    /**
     * Category string passed to the brand adapter through setCategory; it is not changed anywhere
     * in this class.
     */
    private String checkPath = "VINCHECK/VINCHECK";


    public VincBrandDialog(Context context, int themeResId, MatchPathInfo matchInfo, VincMatchListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.matchInfo = matchInfo;
    }

    /**
     * 初始化车辆品牌选择
     */
    private void initBrandList() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_vinc_select_brand, null);
        setContentView(view);
        TextView titleView = view.findViewById(R.id.tvSelectTitle);
        titleView.setText(R.string.vinc_select_vehicle_brand_title);

        View closeView = view.findViewById(R.id.ivClose);
        // This icon is one of only two ways out, besides a successful match, because onCreate
        // makes the dialog non-cancelable.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener hears of the cancellation;
                // VincScanActivity finishes itself in response.
                dismiss();
                listener.onCancelled();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);

        brandRecyclerView = view.findViewById(R.id.rvSelectVehicleBrand);
        brandRecyclerView.setLayoutManager(manager);
        brandRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        // The adapter shows the same list that onItemClick indexes, so a clicked position maps
        // straight back to its CountryAndBrandInfo.
        CountryBrandAdapter adapter = new CountryBrandAdapter(getContext(), matchInfo.getCountryAndBrandInfoList());
        adapter.setItemEventListener(this);
        adapter.setCategory(checkPath);
        brandRecyclerView.setAdapter(adapter);
    }

    @Override
    public void matchPathResult(ActivatePathList list) {
        // Success callback from the presenter: it closes the dialog, then forwards the matched
        // paths to the listener, which restarts the read with them.
        dismiss();
        listener.onPathMatched(list);
    }

    @Override
    public void matchPathError(String msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ScreenUtils sizes the window to fractions 0.88 and 0.92 of the screen.
        // setCancelable(false) stops back presses and outside touches from closing it.
        ScreenUtils.sizeDialog(this, context, 0.88, 0.92);
        setCancelable(false);
        // Sets a light 0.2 dim behind the dialog.
        getWindow().getAttributes().dimAmount = 0.2f;

        // The presenter is created before initBrandList so that it already exists by the time any
        // row can be clicked.
        presenter = new PathMatchPresenter("IMS_HJG_C60", this);
        initBrandList();
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position comes from the adapter, which was built on this same list.
        CountryAndBrandInfo info = matchInfo.getCountryAndBrandInfoList().get(position);
        // A fresh MatchPathInfo is passed instead of this dialog's one; only the VIN is taken from
        // the original match info.
        presenter.matchVinCountryBrand(new MatchPathInfo(), matchInfo.getVin(), info.getCountry(), info.getBrand(), true);
    }

    @Override
    public void chooseMatchInfo(MatchPathInfo matchInfo) {

    }
}
