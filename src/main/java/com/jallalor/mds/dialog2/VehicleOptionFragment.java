/*
 * Runs a step-by-step vehicle selection inside a dialog; the select type in MatchPathInfo decides
 * the title and which list each step shows. Tapping an item stores the choice in pathInfo on a
 * worker pool, counts the remaining caption tables and posts the result to UiHandler. More than
 * one table makes it ask PathMatchPresenter for the next step at once; otherwise the right button
 * is enabled to finish. The presenter answers through the VinMatchView callbacks. Back walks up
 * pathInfo's parents and cancels once no selectable parent remains.
 */
package com.jallalor.mds.dialog2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.adapter.CountryBrandAdapter;
import com.jallalor.mds.adapter.ModelScopeAdapter;
import com.jallalor.mds.adapter.VehicleSeriesAdapter;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.listener.OnItemEventListener;
import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.exception.SdkException;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.presenter.PathMatchPresenter;
import com.jallalor.mds.sdk.presenter.VinMatchView;
import com.jallalor.mds.sdk.vin.PathDBManager;
import com.jallalor.mds.sdk.vin.bean.ActivatePathList;
import com.jallalor.mds.sdk.vin.bean.MatchVin.CaptionTable;
import com.jallalor.mds.sdk.vin.bean.MatchVin.CountryAndBrandInfo;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.vin.bean.MatchVin.VehicleSeries;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 车辆信息选择 弹窗
 */

public class VehicleOptionFragment extends BaseDialogFragment implements View.OnClickListener, OnItemEventListener, VinMatchView {

    /**
     * Receives the chosen path or a cancel. It may be null, in which case both outcomes are
     * dropped.
     */
    protected OptionCallback listener;

    public void setListener(OptionCallback listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host. onPathChosen gets the final matched path after the dialog has
     * dismissed itself, and onCancel fires when back is pressed with no selectable parent step.
     */
    public interface OptionCallback {
        void onPathChosen(ActivatePathList path);

        void onCancel();
    }

    private Button leftButton;
    private Button rightButton;
    private TextView titleView;
    private RecyclerView contentRecycler;

    private ModelScopeAdapter optionAdapter;
    /**
     * Options for every step except brand selection; tapped positions index into this list.
     */
    private List<String> selectItems;

    private VehicleSeriesAdapter seriesAdapter;
    private List<VehicleSeries> seriesList;

    /**
     * Country and brand pairs for select type 11; selectedIndex indexes this list at that step.
     */
    private ArrayList<CountryAndBrandInfo> brandList;
    private CountryBrandAdapter brandAdapter;

    /**
     * The current step of the selection tree. Presenter results replace it, and back navigation
     * walks it through getParent().
     */
    private MatchPathInfo pathInfo;
    /**
     * Comes from the "can_back" argument. When false, the left button is hidden whenever it reads
     * "重选", so the first step offers no cancel button.
     */
    private boolean canBack = true;

    private PathMatchPresenter presenter;
    /**
     * Worker pool created in readArguments, sized to the CPU count and shut down in onDestroyView.
     */
    private ExecutorService executor;

    /**
     * Position of the last tapped item. It is set in onItemClick before loadNextStep reads it on a
     * worker thread.
     */
    private int selectedIndex;

    /**
     * Worker results and presenter callbacks are posted here so that view work runs inside
     * handleMessage.
     */
    private Handler handler = new UiHandler(this);

    private void notifyPathChosen(ActivatePathList path) {
        if (listener != null) {
            listener.onPathChosen(path);
        }
    }

    /**
     * Example: type 13 with parent 12, grandparent 11 and a type-0 root. The first back moves to
     * 12 and shows "上一步", because 11 is still selectable. The second moves to 11 and shows "重选".
     * The third finds a type-0 parent and cancels. After each press the right button is reset to
     * disabled.
     */
    private void onBackClicked() {
        String leftBtnText = "重选";
        if (pathInfo != null && pathInfo.hasParent()
                && pathInfo.getParent().getSelectType() != 0) {
            pathInfo = pathInfo.getParent();
            leftBtnText = "重选";
            if (pathInfo.hasParent() && pathInfo.getParent().getSelectType() != 0) {
                leftBtnText = "上一步";
            }
            refreshView();
        } else {
            notifyCancel();
        }
        resetNextButton();
        leftButton.setText(leftBtnText);
        if (leftButton != null && leftButton.getText().equals("重选") && !canBack) {
            leftButton.setVisibility(View.GONE);
        } else {
            if (null != leftButton) {
                leftButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks the presenter to resolve the next step from pathInfo on a new single-thread executor.
     * The answer arrives through chooseMatchInfo, matchPathError or matchPathResult. The left
     * button becomes "上一步", and the right button is disabled while waiting.
     */
    private void requestMatch() {
        leftButton.setText("上一步");
        if (presenter == null) {
            presenter = new PathMatchPresenter("IMS_HJG_C60", this);
        }

        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                presenter.dispatchMatch(pathInfo);
            }
        });
        resetNextButton();
    }

    /**
     * Maps a VIN to caption tables: the route menu's mask sample turns the VIN into group indexes,
     * which then select the tables. An empty VIN gives an empty list without opening a database.
     * An empty result falls back to fallbackCaptionTables. Exceptions are printed, the list built
     * so far is returned, and db is passed to closeDb in every case.
     */
    private ArrayList<CaptionTable> loadCaptionTables(String country, String brand, String vin) {
        ArrayList<CaptionTable> list = new ArrayList<>();
        if (TextUtils.isEmpty(vin)) {
            return list;
        }
        DbManager db = null;
        try {
            db = PathDBManager.getActivePathDb(country, brand);
            if (db != null) {
                RouteMenuTable routeMenuTable = PathDBManager.getRouteMenuTable(country, brand, db);
                if (routeMenuTable != null) {
                    List<com.jallalor.mds.sdk.vin.bean.MatchVin.GroupIndex> groupIndexList = PathDBManager.getGroupIndexList(vin, routeMenuTable.getMaskSample(), db, false);
                    list = PathDBManager.getCaptionTableList(groupIndexList, db);
                }
            }
            if (list == null || list.size() == 0) {
                list = fallbackCaptionTables(country, brand, db);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            PathDBManager.closeDb(db);
        }
        return list;
    }

    /**
     * Without arguments nothing is initialised: executor stays null and no list is shown, so item
     * taps rely on arguments having been set before the view is created.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
            selectItems = new ArrayList<>();
            pathInfo = bundle.getParcelable("path_info");
            canBack = bundle.getBoolean("can_back", true);
            refreshView();
        }
    }

    /**
     * On the worker pool, reads the choice at selectedIndex from the list that matches the select
     * type, stores it in pathInfo, and queries caption tables narrowed by all earlier choices.
     * Type 16 and unknown types query nothing, so their label is "完成". A null pathInfo posts the
     * load-failed message instead.
     */
    private void loadNextStep() {
        if (pathInfo != null) {
            showLoading();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String labText;
                    int type = pathInfo.getSelectType();
                    String country = pathInfo.getCountry();
                    String brand = pathInfo.getBrand();
                    String series = pathInfo.getSeries();
                    String engCap = pathInfo.getEngCapacity();
                    String scope = pathInfo.getScope();
                    List<CaptionTable> list = null;
                    switch (type) {
                        case 11:
                            // The brand step takes country and brand from the tapped entry rather
                            // than from pathInfo, then matches them against the VIN.
                            CountryAndBrandInfo info = brandList.get(selectedIndex);
                            String selectedBrand = info.getBrand();
                            String selectedCountry = info.getCountry();
                            pathInfo.setBrand(selectedBrand);
                            pathInfo.setCountry(selectedCountry);
                            list = loadCaptionTables(selectedCountry, selectedBrand, pathInfo.getVin());
                            break;
                        case 12:
                            String selectedSeries = selectItems.get(selectedIndex);
                            pathInfo.setSeries(selectedSeries);
                            list = PathDBManager.getCaptionTableList(country, brand, selectedSeries);
                            break;
                        case 13:
                            String selectedEngCap = selectItems.get(selectedIndex);
                            pathInfo.setEngCapacity(selectedEngCap);
                            list = PathDBManager.getCaptionTableList(country, brand, series, selectedEngCap);
                            break;
                        case 14:
                            String selectedScope = selectItems.get(selectedIndex);
                            pathInfo.setScope(selectedScope);
                            list = PathDBManager.getCaptionTableList(country, brand, series, engCap, selectedScope);
                            break;
                        case 15:
                            String selectedEngType = selectItems.get(selectedIndex);
                            pathInfo.setEngType(selectedEngType);
                            list = PathDBManager.getCaptionTableList(country, brand, series, engCap, scope, selectedEngType);
                            break;
                        case 16:
                            String selectedReserve = selectItems.get(selectedIndex);
                            pathInfo.setReserveValue(selectedReserve);
                            break;
                        case 10:
                            VehicleSeries vehicleSeries = seriesList.get(selectedIndex);
                            if (vehicleSeries != null) {
                                pathInfo.setModelNum(vehicleSeries.getModelNum());
                                pathInfo.setSeries(vehicleSeries.getSeriesName());
                                list = PathDBManager.getCaptionTableListByModelNum(country, brand, vehicleSeries.getModelNum());
                            }
                            break;
                    }

                    labText = getNextLabel(list);
                    Message message = handler.obtainMessage();
                    message.what = UiHandler.MSG_WHAT_NEXT_STEP;
                    message.arg1 = type;
                    message.obj = labText;
                    handler.sendMessage(message);
                }
            });
        } else {
            handler.sendEmptyMessage(UiHandler.MSG_WHAT_LOAD_FAILED);
        }
    }

    /**
     * Only more than one candidate table means another choice is needed: 3 tables give "下一步",
     * while 0 or 1 tables, or a null list, give "完成".
     */
    @NonNull
    private String getNextLabel(List<CaptionTable> list) {
        String labText;
        labText = "完成";
        if (list != null && list.size() > 1) {
            labText = "下一步";
        }
        return labText;
    }

    /**
     * If the brand has a default VIN match, this returns an empty list. Otherwise it returns every
     * caption table in the brand's active path database, which is opened again here.
     */
    private ArrayList<CaptionTable> fallbackCaptionTables(String country, String brand, DbManager db) throws SdkException {
        ArrayList<CaptionTable> list = new ArrayList<>();
        if(!TextUtils.isEmpty(PathDBManager.matchBrandDefaultVin(country, brand, db))){
            return list;
        }
        list = PathDBManager.getCaptionTableList(PathDBManager.getActivePathDb(country, brand));
        return list;
    }

    /**
     * Also hides the loading dialog, since this runs once a new pathInfo has arrived from the
     * arguments or the presenter.
     */
    private void refreshView() {
        updateTitle();
        setupSelectList();
        LoadingDialog.hideLoading();
    }

    /**
     * Rebuilds the adapter for the current step. If the list is empty or the context is gone, the
     * previous adapter stays on screen.
     */
    private void setupSelectList() {
        if (null != leftButton && leftButton.getText().equals("重选") && !canBack) {
            leftButton.setVisibility(View.GONE);
        } else {
            if (null != leftButton) {
                leftButton.setVisibility(View.VISIBLE);
            }
        }
        if (pathInfo != null) {
            if (pathInfo.getSelectType() == 11) {
                brandList = pathInfo.getCountryAndBrandInfoList();
                if (getContext() != null && brandList != null && brandList.size() > 0) {
                    brandAdapter = new CountryBrandAdapter(getContext(), brandList, R.layout.choose_model_or_scope_list);
                    attachAdapter(brandAdapter);
                }
            } else {
                selectItems = pathInfo.getSelectInfoList();
                if (getContext() != null && selectItems != null && selectItems.size() > 0) {
                    optionAdapter = new ModelScopeAdapter(getContext(), selectItems, R.layout.choose_model_or_scope_list);
                    // The select type is passed in because one adapter class serves every
                    // non-brand step.
                    optionAdapter.setType(pathInfo.getSelectType());
                    attachAdapter(optionAdapter);
                }
            }
        }
    }

    /**
     * Any select type not listed below sets the title to an empty string.
     */
    private void updateTitle() {
        if (pathInfo != null) {
            String str = "";
            switch (pathInfo.getSelectType()) {
                case 11://国家->品牌
                    str = "请选择您爱车的品牌";
                    break;
                case 12://品牌->车系
                case 10:
                    str = "请选择车系";
                    break;
                case 13://车系->发动机排量
                    str = "请选择发动机排量";
                    break;
                case 14://车系->年款
                    str = "请选择汽车年款";
                    break;
                case 15://发动机排量->发动机进气类型
                    str = "请选择发动机进气类型";
                    break;
                case 16://预留->车辆信息
                    str = "请选择车辆信息";
                    break;
            }
            if (titleView != null) {
                titleView.setText(str);
            }
        }
    }

    private void notifyCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * The isAdded guard keeps getResources from throwing when a worker or presenter result arrives
     * after the fragment has been detached.
     */
    private void resetNextButton() {
        if (isAdded()) {
            rightButton.setText("下一步");
            rightButton.setClickable(false);
            rightButton.setBackground(getResources().getDrawable(R.drawable.input_vin_template_bt_disable_bg));
        }
    }

    /**
     * Back is consumed on both key down and key up so the dialog never closes by itself. Only
     * ACTION_DOWN steps back, giving one step per press.
     */
    private void setupKeyListener() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        onBackClicked();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * "下一步" means several tables remain, so the next presenter match starts without a tap. "完成"
     * instead enables the right button, which calls requestMatch when the user confirms.
     */
    private void onStepResult(int type, String label) {
        if (!isAdded()) {
            return;
        }
        if(!label.equals("完成")){
            requestMatch();
        }else{
            rightButton.setText(label);
            rightButton.setClickable(true);
            rightButton.setBackground(getResources().getDrawable(R.drawable.input_vin_template_bt_enable_bg));
            LoadingDialog.hideLoading();
        }
    }

    private void showLoading() {
        LoadingDialog.showLoading(getContext(), "数据加载中...", false, false, false, null);
    }

    private void attachAdapter(BaseListAdapter adapter) {
        contentRecycler.swapAdapter(adapter, false);
        adapter.setItemEventListener(this);
        adapter.notifyDataSetChanged();
    }

    /**
     * commitAllowingStateLoss lets the dialog be added after the host has saved its state, where
     * commit would throw. The add may then be lost on restore.
     */
    @Override
    public void show(FragmentManager m, String simpleName) {
        FragmentTransaction ft = m.beginTransaction();
        ft.add(this, simpleName);
        ft.commitAllowingStateLoss();
    }

    public void dismissDialog() { dismiss(); }

    /**
     * Presenter callback: the new step replaces pathInfo, and the view refresh is posted to the
     * handler.
     */
    @Override
    public void chooseMatchInfo(MatchPathInfo matchPathInfo) {
        pathInfo = matchPathInfo;
        handler.sendEmptyMessage(UiHandler.MSG_WHAT_REFRESH_VIEW);
    }

    @Override
    public void matchPathError(String e) {
        handler.sendEmptyMessage(UiHandler.MSG_WHAT_LOAD_FAILED);
    }

    /**
     * The dialog is dismissed first; the handler then resets the button and passes the path to the
     * listener.
     */
    @Override
    public void matchPathResult(ActivatePathList pathResult) {
        Log.e("TAG", "matchPathResult()");
        dismiss();
        Message message = handler.obtainMessage();
        message.what = UiHandler.MSG_WHAT_SELECT_PATH_SUCCESS;
        message.obj = pathResult;
        handler.sendMessage(message);
    }

    /**
     * The right button is clickable only after a "完成" step, so this click asks the presenter for
     * the final match.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button_bt:
                onBackClicked();
                break;
            case R.id.right_button_bt:
                requestMatch();
                break;
        }
    }

    /**
     * The views are bound before readArguments runs, because the refreshView it triggers writes to
     * the title and the RecyclerView.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_choose_model_or_scope, container, false);
        leftButton = (Button) view.findViewById(R.id.left_button_bt);
        leftButton.setOnClickListener(this);
        rightButton = (Button) view.findViewById(R.id.right_button_bt);
        rightButton.setOnClickListener(this);
        rightButton.setClickable(false);
        titleView = (TextView) view.findViewById(R.id.select_vehicle_title);
        contentRecycler = (RecyclerView) view.findViewById(R.id.select_vehicle_content_rv);
        contentRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        setupKeyListener();
        readArguments();
        return view;
    }

    /**
     * A tap starts loading the next step immediately. The highlight goes to seriesAdapter for type
     * 10, to brandAdapter for type 11, and to optionAdapter for every other type.
     */
    @Override
    public void onItemClick(View v, int p) {
        selectedIndex = p;
        int type = pathInfo.getSelectType();
        if (type == 10) {
            seriesAdapter.setSelectedPosition(selectedIndex);
        } else if (type == 11) {
            brandAdapter.setSelectedPosition(selectedIndex);
        } else {
            optionAdapter.setSelectedPosition(selectedIndex);
        }
        loadNextStep();

    }

    @Override
    public boolean onItemLongClick(View v, int p) {
        return false;
    }

    /**
     * shutdown rejects new tasks but lets queued ones finish. Their results still reach the
     * handler, where onStepResult drops them if the fragment is no longer added.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (executor != null) {
            executor.shutdown();
        }
    }


    /**
     * Turns message codes into calls on the fragment. owner is read from the weak reference once,
     * in the constructor.
     */
    private static class UiHandler extends WeakRefHandler<VehicleOptionFragment> {
        public static final int MSG_WHAT_SELECT_PATH_SUCCESS = 200;
        public static final int MSG_WHAT_LOAD_FAILED = 300;
        public static final int MSG_WHAT_NEXT_STEP = 400;
        public static final int MSG_WHAT_END = 500;
        public static final int MSG_WHAT_REFRESH_VIEW = 100;

        private final VehicleOptionFragment owner;

        UiHandler(VehicleOptionFragment fragment) {
            super(fragment);
            owner = getRef();
        }

        /**
         * Every message hides the loading dialog first, so any kind of result ends the spinner.
         */
        @Override
        public void handleMessage(Message msg) {
            LoadingDialog.hideLoading();
            switch (msg.what) {
                case MSG_WHAT_REFRESH_VIEW:
                    owner.refreshView();
                    break;
                case MSG_WHAT_SELECT_PATH_SUCCESS:
                    ActivatePathList result = (ActivatePathList) msg.obj;
                    owner.resetNextButton();
                    owner.notifyPathChosen(result);
                    break;
                case MSG_WHAT_LOAD_FAILED:
                    LoadingDialog.hideLoading();
                    // A failure changes only the title; the current list stays on screen so
                    // another item can be picked.
                    owner.titleView.setText("获取车辆信息失败，请重新选择");
                    break;
                case MSG_WHAT_END:
                    owner.notifyCancel();
                    break;
                case MSG_WHAT_NEXT_STEP:
                    owner.onStepResult(msg.arg1, (String) msg.obj);
                    break;
            }
        }
    }


}
