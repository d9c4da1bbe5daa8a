/*
 * Drives an honor-wall panel inside a view supplied by the caller. The constructor wires the
 * panel's widgets, then requests the entries over HTTP and, on success, refills the adapter.
 * updateDisplay shows or hides the panel from a stored preference and toggles the no-data hint.
 * The do-not-show checkbox writes that preference, confirm hides the panel and notifies the
 * IHonorViewConfirm, and cancel only hides it.
 */
package com.jallalor.mds.honorwall;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.decoration.DividerItemDecoration;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HonorView implements View.OnClickListener {

    private View mView;
    private Context mContext;
    private PreferenceStore mSpUtils;
    /**
     * The same list instance handed to the adapter; updateDisplay reads it to decide whether the
     * no-data hint is shown.
     */
    private List<HonorWallData.DataBean> mHonors;
    private IHonorViewConfirm mIHonorViewConfirm;
    private Handler mHandler;
    private Runnable scrollHonor = new Runnable() {
        @Override
        public void run() {

        }
    };

    private HonorListAdapter mAdapter;
    private RecyclerView.ItemDecoration mItemDecoration;

    private TextView tvHonorTitle;
    private TextView tvNotHonorData;
    private CheckBox cbNotShow;
    private Button btConfirm;
    private Button btCancel;
    private RecyclerView honorRecyclerView;

    public HonorView(Context context, View view, IHonorViewConfirm iHonorViewConfirm) {

        Log.i("HonorView", "HonorView");
        mView = view;

        mContext = context;
        mHonors = new ArrayList<>();
        mAdapter = new HonorListAdapter(mContext, mHonors);

        mSpUtils = PreferenceStore.getInstance(mContext, "shared_file");

        mIHonorViewConfirm = iHonorViewConfirm;

        // Views must be bound before the request is sent, because both callbacks call
        // updateDisplay, which uses them.
        initialize(view);
        initHonorWallData();
    }

    private void changeHonorWallShowStatus() {
        // Checked means do not show, so the stored flag is the inverse; it is saved on each click
        // rather than on confirm.
        mSpUtils.setShowHonorWall(!cbNotShow.isChecked());
    }

    private void doConfirm() {

        mView.setVisibility(View.GONE);
        if (mIHonorViewConfirm != null) {
            mIHonorViewConfirm.doConfirm();
        }
    }

    private void initHonorWallData() {

        String customerno = "0180251";
        mSpUtils.getGuid();
        // The request carries the service number from AppConfig and a fixed customer number as
        // headers.
        Map<String, Object> headers = new HashMap<>(1);
        headers.put("serviceno", AppConfig.honorWallServiceNo);
        headers.put("customerno", customerno);

        String url = AppConfig.imsClientNewUrl;
        OkHttpRequest.getInstance().get(url, headers, new SimpleOkHttpCallback<HonorWallData>(mContext) {
            @Override
            public void onError(Response call, int id, Exception e) {
                Log.i("HonorView", "onError:");

                // On failure the list keeps whatever it held, so an empty list still shows the
                // no-data hint.
                updateDisplay();
            }

            @Override
            public void onSuccess(Response call, HonorWallData response) {
                Log.i("HonorView", "success:");
                // Clearing first makes the adapter hold only the latest response instead of
                // appending to earlier entries.
                mAdapter.clearData();

                mAdapter.addData(response.getData());

                updateDisplay();
            }
        });
    }

    private void initialize(View view) {

        tvHonorTitle = view.findViewById(R.id.tvHonorTitle);
        cbNotShow = view.findViewById(R.id.cbNotShow);
        btConfirm = view.findViewById(R.id.btConfirm);

        cbNotShow.setOnClickListener(this);
        btConfirm.setOnClickListener(this);

        btCancel = view.findViewById(R.id.btCancel);
        btCancel.setOnClickListener(this);

        // Starts the checkbox from the stored flag, inverted the same way
        // changeHonorWallShowStatus writes it.
        cbNotShow.setChecked(!mSpUtils.isShowHonorWall());

        honorRecyclerView = view.findViewById(R.id.honorRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        honorRecyclerView.setLayoutManager(linearLayoutManager);
        honorRecyclerView.setAdapter(mAdapter);
        honorRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, RecyclerView.VERTICAL));
        tvNotHonorData = view.findViewById(R.id.tvNotHonorData);

        updateDisplay();
    }

    private void updateDisplay() {
        if (mSpUtils.isShowHonorWall()) {

            // The list stays visible in both branches; only the no-data text changes, shown when
            // there are no entries.
            if (mHonors == null || mHonors.size() == 0) {

                mView.setVisibility(View.VISIBLE);
                tvNotHonorData.setVisibility(View.VISIBLE);
                honorRecyclerView.setVisibility(View.VISIBLE);
            }
            else {

                mView.setVisibility(View.VISIBLE);
                tvNotHonorData.setVisibility(View.GONE);
                honorRecyclerView.setVisibility(View.VISIBLE);
            }
        }
        else {

            mView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike updateDisplay, only toggles the panel itself from the stored flag and leaves the
     * no-data hint as it was.
     */
    public void display() {
        Log.i("HonorView", "display:");
        if (mSpUtils.isShowHonorWall()) {
            mView.setVisibility(View.VISIBLE);
        }
        else {
            mView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cbNotShow:
                changeHonorWallShowStatus();
                break;

            case R.id.btConfirm:
                doConfirm();
                break;

            // Cancel hides the panel without calling the confirm callback.
            case R.id.btCancel:
                mView.setVisibility(View.GONE);
        }
    }

    public interface IHonorViewConfirm {
        public void doConfirm();
    }
}
