/*
 * Lets the user pick a vehicle series for the brand passed in arguments and resolves it into an
 * ActivatePathList through PathMatchPresenter. createContentView calls initDate. initDate either
 * matches directly by VIN and brand, or loads series names on a worker thread and signals
 * ModelHandler, whose message runs showSeriesList to fill the list. Tapping a series or choosing
 * the not-specified option starts a match, and the presenter answers through matchPathResult,
 * matchPathError or chooseMatchInfo; the last of these opens VehicleOptionFragment. A result is
 * returned to the caller through setPendingData and handleBack only when return_for_result was
 * set.
 */
package com.jallalor.mds.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.adapter.VehicleModelAdapter;
import com.jallalor.mds.base.ScanBaseFragment;
import com.jallalor.mds.dialog2.NotSpecifyModelDialogFragment;
import com.jallalor.mds.dialog2.VehicleOptionFragment;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.presenter.PathMatchPresenter;
import com.jallalor.mds.sdk.presenter.ResourceUpdatePresenter;
import com.jallalor.mds.sdk.presenter.VinMatchView;
import com.jallalor.mds.sdk.protocol.ListResult;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.vin.PathDBManager;
import com.jallalor.mds.sdk.vin.bean.ActivatePathList;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VehicleModelFragment extends ScanBaseFragment implements BaseListAdapter.OnItemEventListener, VinMatchView {
    private RecyclerView modelList;
    private Handler handler;
    private NotSpecifyModelDialogFragment brandDialog;
    private VehicleOptionFragment manualDialog;
    private PathMatchPresenter presenter;
    private String vin;
    private RouteMenuTable routeMenu;
    private List<String> seriesNames;
    private boolean returnForResult;

    public VehicleModelFragment() {
        // The handler is created with the fragment itself, so it exists before initDate can send
        // any message.
        handler = new ModelHandler(VehicleModelFragment.this);
    }

    @Override
    protected void updateView() {
        // Hides the background, shows the state view and routes the back button to this fragment's
        // onClick.
        onBackgroundChanged(View.GONE);
        onStateChanged(View.VISIBLE);
        setMainLeftBackBtClOnClickListener(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_select_vehicel_brand, container, false);
        // The loading message is cleared by cancelToast in showSeriesList, matchPathResult or
        // matchPathError.
        showMessage("数据加载中...");
        // initDate runs before the views are looked up; the series list itself is bound later by
        // showSeriesList.
        initDate();
        ImageView brandIcon = rootView.findViewById(R.id.brand_logo_iv);
        TextView brandName = rootView.findViewById(R.id.brand_name_tv);
        modelList = rootView.findViewById(R.id.vehicle_model_list_rv);
        rootView.findViewById(R.id.vehicle_model_not_found_bt).setOnClickListener(this);
        // Brand name and logo appear only when route_menu was supplied; Picasso shows car_auto
        // while the logo file loads.
        if (routeMenu != null) {
            brandName.setText(routeMenu.getCnBrand());
            Picasso.with(getContext()).load(new File(findLogoPath(routeMenu.getEnCountry(), routeMenu.getEnBrand())))
                    .placeholder(R.drawable.car_auto).into(brandIcon);
        }
        return rootView;
    }

    private void sendPathResult(ActivatePathList activePath) {
        // A VIN that is empty or shorter than 17 characters is replaced by the route menu's mask
        // sample before it is returned.
        if (TextUtils.isEmpty(vin) || vin.length() < 17) {
            if (routeMenu != null) {
                vin = routeMenu.getMaskSample();
            }
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("active_path", activePath);
        bundle.putString("vin", vin);
        // Without return_for_result the bundle is built but nothing is sent and the fragment stays
        // open.
        if (returnForResult) {
            setPendingData(Activity.RESULT_OK, bundle);
            handleBack();
        }
    }

    private void hideManualDialog() {
        if (manualDialog != null) manualDialog.dismiss();
    }

    private void hideBrandDialog() {
        if (brandDialog != null) {
            brandDialog.dismiss();
        }
    }

    /**
     * Returns the first file the PNG filter accepts in the brand's folder; a missing folder yields
     * an empty string, and a folder with no match yields brand.png inside it. Example: country XY
     * and brand " ABC " give menuDir + DIAGNOSIS/Function/XY/ABC/.
     */
    private String findLogoPath(String country, String brand) {
        String imgPath = buildDiagnosisPath(country, brand.trim()) + brand.trim() + File.separator;
        File file = new File(imgPath);
        if (!file.exists()) {
            return "";
        }
        File[] files = file.listFiles(new ResourceUpdatePresenter.PngFilter());
        if (files != null && files.length > 0) {
            return files[0].toString();
        }
        return imgPath + brand.trim() + ".png";
    }

    @NonNull
    private String buildDiagnosisPath(String country, String brand) {
        String imgPath = "";
        if (brand.contains("OBDII")) {
            imgPath = StoragePaths.menuDir + "DIAGNOSIS" + File.separator + brand + File.separator + country + File.separator;
        } else {
            imgPath = StoragePaths.menuDir + "DIAGNOSIS" + File.separator + "Function" + File.separator + country + File.separator;
        }
        return imgPath;
    }

    private void initDate() {
        // Without arguments nothing is initialised, so presenter and routeMenu stay null.
        if (getArguments() == null) {
            return;
        }
        presenter = new PathMatchPresenter("IMS_HJG_C60", this);
        routeMenu = (RouteMenuTable) getArguments().get("route_menu");
        vin = getArguments().getString("vin");
        returnForResult = getArguments().getBoolean("return_for_result", false);
        boolean noDefault = getArguments().getBoolean("no_default", false);//手动选择
        boolean notParent = getArguments().getBoolean("not_parent");
        boolean again = false;
        if (routeMenu != null) {
            again = routeMenu.isAgain();
        }
        // A route menu marked as again always goes straight to loading the series list.
        if (again) {
            loadSeriesList();
        } else {
            // Matches directly only when manual choice was not requested, a route menu exists, vin
            // differs from the fixed literal and the menu's mask sample equals it; the mask sample
            // is then matched with country and brand, and the series list is skipped.
            if (!noDefault && routeMenu != null) {
                if (!"*****************".equals(vin)) {
                    if ("*****************".equals(routeMenu.getMaskSample())) {
                        if (presenter != null) {
                            presenter.matchWithVinAndBrand(routeMenu.getMaskSample(), routeMenu.getEnCountry(), routeMenu.getEnBrand(), true);
                            return;
                        }
                    }
                }
            }

            if (routeMenu != null) {
                loadSeriesList();
            } else {
                // With no route menu the handler still runs showSeriesList, which finds no series
                // and closes the screen.
                handler.sendEmptyMessage(0);
            }
        }

    }

    private void loadSeriesList() {
        // A new single-thread executor per call runs the database query off the calling thread;
        // seriesNames is written there and read by showSeriesList after the handler message.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                seriesNames = PathDBManager.getSeriesNameList(routeMenu.getEnCountry(), routeMenu.getEnBrand());
                handler.sendEmptyMessage(0);
            }
        });
    }

    private void showSeriesList() {
        // No series means nothing to choose: the loading toast is cleared, back is handled and the
        // hosting activity is finished.
        if (seriesNames == null || seriesNames.size() <= 0) {
            cancelToast();
            handleBack();
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            modelList.setLayoutManager(new LinearLayoutManager(getContext()));
            BaseListAdapter<String> adapter = new VehicleModelAdapter(getContext(), seriesNames, R.layout.select_vehicle_model_layout);
            modelList.setAdapter(adapter);
            adapter.setItemEventListener(this);
            cancelToast();
        }

    }

    @Override
    public void chooseMatchInfo(MatchPathInfo info) {
        showManualDialog(info);
    }

    private void showManualDialog(MatchPathInfo info) {
        // Shown only while a fragment manager is attached; a chosen path closes the dialog and
        // goes to sendPathResult, and cancelling only closes it.
        if (getFragmentManager() != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("path_info", info);
            manualDialog = new VehicleOptionFragment();
            manualDialog.setArguments(bundle);
            manualDialog.setListener(new VehicleOptionFragment.OptionCallback() {
                @Override
                public void onCancel() {
                    hideManualDialog();
                }

                @Override
                public void onPathChosen(ActivatePathList activePath) {
                    hideManualDialog();
                    sendPathResult(activePath);
                }
            });
            manualDialog.show(getFragmentManager(), "manual_dialog");
        }
    }


    @Override
    public void onClick(View v) {
        // Both manager checks stop the handler on a detached fragment; the new dialog is shown
        // through the activity's manager under the tag dialog.
        if (v.getId() == R.id.vehicle_model_not_found_bt) {
            if (getActivity() == null || getActivity().getSupportFragmentManager() == null) {
                return;
            }
            if (getFragmentManager() == null) {
                return;
            }
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            // Create and show the dialog.
            brandDialog = new NotSpecifyModelDialogFragment();
            brandDialog.setModelSelectionListener(new NotSpecifyModelDialogFragment.ModelSelectionListener() {
                @Override
                public void onReselectModel() {
                    brandDialog.dismiss();
                }

                @Override
                public void onNotSpecifyModel() {
                    // The default VIN comes from the brand's database entry. If that is empty, the
                    // fixed literal is used when the mask sample equals it, and otherwise the
                    // route menu's VDS. Matching then proceeds by VIN and brand.
                    if (routeMenu != null) {
                        String defaultVin = PathDBManager.matchBrandDefaultVin(routeMenu.getEnCountry(), routeMenu.getEnBrand());
                        if(TextUtils.isEmpty(defaultVin) && "*****************".equals(routeMenu.getMaskSample())){
                            defaultVin = "*****************";
                        }
                        if(TextUtils.isEmpty(defaultVin)){
                            defaultVin = routeMenu.getVds();
                        }
                        presenter.matchWithVinAndBrand(defaultVin, routeMenu.getEnCountry(), routeMenu.getEnBrand(), true);
                    }
                    hideBrandDialog();
                }
            });
            brandDialog.show(getActivity().getSupportFragmentManager(), "dialog");

        }
    }

    @Override
    @Subscribe(priority = 100, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Message msg) {
        Log.e("TAG", " bluetooth is connected");
        if (msg.what == 2) {
            if (!BluetoothConnector.getInstance().isConnecting()) {
                if (isVisible()) {
                    EventBus.getDefault().removeStickyEvent(msg);
                    hideManualDialog();
                    hideBrandDialog();
                    showDisconnectDialog();
                }
            }
            return;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes seriesNames as set by showSeriesList; the chosen series plus country,
        // brand and the current vin form the MatchPathInfo sent to matchBySeries.
        String s = seriesNames.get(position);
        MatchPathInfo info = new MatchPathInfo();
        info.setCountry(routeMenu.getEnCountry());
        info.setBrand(routeMenu.getEnBrand());
        info.setSeries(s);
        info.setVin(vin);
        presenter.matchBySeries(info, routeMenu.getEnCountry(), routeMenu.getEnBrand(), s);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    @Override
    public void matchPathError(String msg) {
        // The loading toast is cleared before the error text is shown, and the list stays for
        // another choice.
        cancelToast();
        ToastUtil.showToastText(getContext(), msg);
    }

    @Override
    public void matchPathResult(ActivatePathList activePath) {
        cancelToast();
        sendPathResult(activePath);
    }

    @Override
    public void timingDlgDismiss(ListResult listResult) {
        // A timed dialog closing is treated as a Bluetooth disconnect.
        onBluetoothDisconnected();
    }

    /**
     * Ignores msg.what: every message calls showSeriesList on the fragment obtained from getRef
     * when the handler was built.
     */
    private static class ModelHandler extends WeakRefHandler<VehicleModelFragment> {
        private final VehicleModelFragment fragment;

        ModelHandler(VehicleModelFragment fragment) {
            super(fragment);
            this.fragment = getRef();
        }

        @Override
        public void handleMessage(Message msg) {
            fragment.showSeriesList();
        }
    }
}
