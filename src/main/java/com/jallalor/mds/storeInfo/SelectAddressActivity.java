/*
 * Lets the user pick an address on a map or from a list of nearby places, then returns the chosen
 * place's province, city, district and street address to the caller. The first location fix
 * centres the map once and sets the current city. Each time the map stops moving, its centre is
 * reverse-geocoded and the list is refilled with the places around it. Typing a keyword runs a
 * city-wide place search that replaces the list, and pulling the list up loads further pages of a
 * nearby search around the last geocoded point. The shared flags autoGeo, isCenterAnim and
 * shownErrorDialog decide whether a map movement starts a new lookup and plays the centre-marker
 * animation.
 */
package com.jallalor.mds.storeInfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.jallalor.mds.adapter.PoiAddressAdapter;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.location.LocationHelper;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.view.CitySelectPopup;
import com.jallalor.mds.view.PullableRecyclerView;
import com.jallalor.pullrefreshandload.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity registers its own methods as the handler for list taps, view clicks and location
 * fixes.
 */
public class SelectAddressActivity extends ActivityBase implements PoiAddressAdapter.OnPoiSelectListener,
        View.OnClickListener, BDLocationListener {

    /**
     * While false, onReceiveLocation ignores every fix. It is cleared once the first fix is
     * applied, and the error dialog's retry button sets it back to true.
     */
    boolean isFirstLoc = true;// 是否首次定位
    private MapView mapView;// 地图View
    private BaiduMap baiduMap;
    private double latitude, longitude;
    private LinearLayout mapContainer;
    private PullableRecyclerView recyclerView;
    private PoiAddressAdapter poiAdapter;
    private ImageView locateIcon;
    private ImageView loadingIcon;
    private ImageView clearIcon;
    private EditText addressEdit;
    private TextView cityText;
    private TextView cancelText;
    private List<PoiInfo> nearbyInfoList = new ArrayList<>();
    /**
     * Backs the adapter. Geocode and search results are both written into this one instance, and
     * it is cleared in place rather than replaced, so the adapter's reference stays valid.
     */
    private List<PoiInfo> poiList = new ArrayList<>();
    /**
     * Starts as the map's initial centre in setupMapListeners and is replaced by the device
     * position on the first fix. The locate button, the clear button and an emptied search box all
     * move the map back to this point.
     */
    private LatLng mylatLng;
    private InputMethodManager inputManager;
    private GeoCoder geoCoder = null;
    private PoiSearch poiSearch;
    /**
     * Centre of the last successful reverse geocode. Load-more pages the nearby search around this
     * point, and until one geocode succeeds it is null, so load-more just stops its spinner.
     */
    private LatLng geoLatLng;
    /**
     * Set to the first list entry after each non-empty result and to the tapped entry in
     * onPoiSelected, which reads the returned fields from it.
     */
    private PoiInfo mSelectInfo;
    /**
     * When false, the next map stop does not reverse-geocode. A list pick sets it false so that
     * moving to the place keeps the list. Touches, map taps, the locate button and an emptied
     * search box set it back to true.
     */
    private boolean autoGeo = true;
    private RelativeLayout centerIv;
    private String keyWord;
    private RotateAnimation checkAntiClose;
    private Animation centerAnim;
    /**
     * Decides whether the centre marker plays centerAnim when the map stops. Moves started by the
     * clear button or an emptied search box turn it off.
     */
    private boolean isCenterAnim = true;
    private PullToRefreshLayout llList;
    /**
     * Empty means no city is known yet. A map stop then starts locating instead of geocoding, and
     * the keyboard search key does nothing.
     */
    private String mCity = "";

    // 错误弹框
    private QuestionDialog errorDialog = null;
    /**
     * While true, map-stop events return at once, so no lookup runs behind the error dialog. Its
     * retry button and onResume reset it.
     */
    private boolean shownErrorDialog = false;
    /**
     * Page index for the nearby search. Each successful reverse geocode resets it to 0, and each
     * load-more raises it by one.
     */
    private int pager = 0;

    /**
     * True for a city keyword search, whose result replaces the list. False for a nearby search,
     * whose page is appended.
     */
    private boolean poiType = false;
    private boolean retriedKeyWord = false;
    /**
     * Handles reverse-geocode results. On success it records the point and city, resets paging and
     * rebuilds poiList from the places returned. On failure the list is left as it was, and only a
     * network error shows a short toast.
     */
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        public void onGetGeoCodeResult(GeoCodeResult result) {

        }

        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                if (result != null && result.error == SearchResult.ERRORNO.NETWORK_ERROR) {
                    Toast.makeText(SelectAddressActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            geoLatLng = result.getLocation();
            pager = 0;
            mCity = result.getAddressDetail().city;
            handler.sendEmptyMessage(0);
            poiList.clear();
            // A null place list counts as empty, so the list ends up cleared and mSelectInfo keeps
            // its old value.
            for(PoiInfo info: result.getPoiList() != null ? result.getPoiList() : new ArrayList<PoiInfo>()) {
                // Fresh copies are built so that province, district and city can be filled from
                // the result's address detail, which applies to every entry.
                PoiInfo poiInfo = new PoiInfo();
                poiInfo.address = info.getAddress();
                poiInfo.location = info.getLocation();
                poiInfo.name = info.name;
                poiInfo.province = result.getAddressDetail().province;
                poiInfo.area = result.getAddressDetail().district;
                poiInfo.city = result.getAddressDetail().city;
                poiList.add(poiInfo);
            }
            poiAdapter.notifyDataSetChanged();
            if (!poiList.isEmpty()) {
                mSelectInfo = poiList.get(0);
            }
        }
    };

    /**
     * Runs a new city search on every edit of the search box, so each keystroke sends one request.
     */
    class SearchTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            keyWord = charSequence.toString();
            // An emptied box sends the map back to mylatLng with geocoding turned on. The map-stop
            // handler then refills the list with places around that point.
            if (keyWord == null || keyWord.isEmpty() || "".equals(keyWord)) {
                if (mylatLng != null) {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(mylatLng).zoom(17.0f);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    autoGeo = true;
                    isCenterAnim = false;
                }
            } else {
                searchCity(mCity, keyWord);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }


    private MKOfflineMap offlineMap;

    /**
     * Receives results for both city keyword searches and nearby pages. Each result first ends the
     * load-more spinner, then entries missing a province, city, district or name are dropped.
     */
    private OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            llList.finishLoadMore(0);
            // Only city searches clear the list first; nearby pages are appended to what is
            // already shown.
            if (poiType) {
                poiList.clear();
            }
            if (poiResult != null) {
                if (poiResult.getAllPoi() != null && poiResult.getAllPoi().size() > 0) {
                    for(PoiInfo info : poiResult.getAllPoi()) {
                        if (!TextUtils.isEmpty(info.province) && !TextUtils.isEmpty(info.city) &&
                                !TextUtils.isEmpty(info.area) && !TextUtils.isEmpty(info.name)) {
                            poiList.add(info);
                        }
                    }
                }
            }
            poiAdapter.notifyDataSetChanged();
            // When nothing usable remains, the same city is searched once again with 路 appended to the
            // typed keyword; searchCity sets poiType, so that retry also replaces the list.
            if (poiList.size() == 0) {
                if (!retriedKeyWord) {
                    searchCity(mCity, keyWord + "路");
                    // Set after the call because searchCity itself resets the flag. The retry's
                    // own empty result then finds the flag true and stops.
                    retriedKeyWord = true;
                }
            } else {
                mSelectInfo = poiList.get(0);
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    };

    /**
     * Every message first closes the loading dialog. Message 0 shows mCity in the city label.
     * Message 1 marks the locate as failed and opens the error dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            LoadingDialog.dismiss();
            switch (message.what) {
                case 0:
                    cityText.setText(mCity);
                    break;
                case 1:
                    cityText.setText(getString(R.string.qd_position_fail));
                    showErrorDialog(getString(R.string.str_seek_failed));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fixes arrive in onReceiveLocation. The loading dialog stays up until the handler receives
     * its next message.
     */
    private void startLocating() {
        // 开始定位
        LocationHelper.getInstance(getApplicationContext()).startLocation(this);
        // 打开LoadingDialog
        LoadingDialog.show(context, R.string.wait_hint, true, false, null);
    }

    /**
     * Always requests page 0 only. Load-more does not page city results; it runs a nearby search
     * instead.
     */
    private void searchCity(String city, String keyWords) {
        poiType = true;
        retriedKeyWord = false;
        poiSearch.searchInCity(
                new PoiCitySearchOption().city(city).keyword(keyWords).pageNum(0));
    }

    /**
     * Searches within 2000 metres of loc for the fixed keyword, nearest first, at page pager. With
     * a null loc it only ends the load-more spinner.
     */
    private void searchNearby(String city, LatLng loc) {
        if (loc == null) {
            llList.finishLoadMore(0);
            return;
        }
        poiType = false;
        poiSearch.searchNearby(
                new PoiNearbySearchOption().location(loc).radius(2000)
                        .keyword("楼").pageNum(pager).sortType(PoiSortType.distance_from_near_to_far));
    }

    /**
     * The picked city replaces only mCity and the label. The map and the list stay as they are
     * until the next map stop or search. The loading dialog opened on selection is closed by the
     * message sent right after it.
     */
    private void showCityPicker() {
        // 弹出城市选择
        final CitySelectPopup popupWindow = new CitySelectPopup(getActivity(), mSharedFileUtils, cityText.getText().toString());
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.END, 0, 0);
        popupWindow.setCitySelectListener(new CitySelectPopup.CitySelectListener() {
            @Override
            public void onCitySelected(String city) {
                LoadingDialog.show(context, R.string.wait_hint, true, false, null);
                mCity = city;
                popupWindow.dismiss();
                handler.sendEmptyMessage(0);
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }
    
    /**
     * Looks up the views and wires the four clickable ones to onClick. It must run before initMap,
     * which uses these fields.
     */
    private void initView() {
        mLead.setVisibility(View.GONE);
        mTitleBar.setTitleText(getString(R.string.select_address_title));
        mTitleBar.setLeftIcon(R.drawable.back);
        recyclerView = findViewById(R.id.recyclerview);
        mapView = findViewById(R.id.bmapView);
        addressEdit = findViewById(R.id.edtAddress);
        centerIv = findViewById(R.id.center_image);
        locateIcon = findViewById(R.id.location_iv);
        clearIcon = findViewById(R.id.imgEdtClear);
        loadingIcon = findViewById(R.id.check_tip_iv);
        cancelText = findViewById(R.id.tvCancel);
        cityText = findViewById(R.id.tvCity);
        mapContainer = findViewById(R.id.llMapView);
        llList = findViewById(R.id.llList);

        clearIcon.setOnClickListener(this);
        locateIcon.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        cityText.setOnClickListener(this);
    }

    /**
     * Uses inputManager, which onCreate sets only after initView and initMap, so it works only
     * from later user actions.
     */
    private void hideKeyboard(View view) {
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }

    /**
     * Builds the adapter over poiList, wires the search box, prepares the animations, registers
     * the map listeners and hooks load-more to the next nearby page.
     */
    private void initMap() {
        baiduMap = mapView.getMap();
        poiAdapter = new PoiAddressAdapter(this, poiList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new com.jallalor.mds.sdk.news.DividerItemDecoration(context));
        recyclerView.setAdapter(poiAdapter);

        addressEdit.addTextChangedListener(new SearchTextWatcher());
        addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Focusing the search box hides the map so the list fills the screen. The cancel
                // text brings the map back.
                if (b) {
                    cancelText.setVisibility(View.VISIBLE);
                    mapContainer.setVisibility(View.GONE);
                }
            }
        });
        addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(textView);
                    // The search key runs a city search only when a city is known, and the key
                    // event is consumed either way.
                    if (!TextUtils.isEmpty(mCity)) {
                        searchCity(mCity, addressEdit.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        // One full linear turn per second around the icon's centre, repeated without end.
        checkAntiClose = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                .RELATIVE_TO_SELF, 0.5f);
        checkAntiClose.setDuration(1000);
        checkAntiClose.setRepeatCount(RotateAnimation.INFINITE);
        checkAntiClose.setInterpolator(new LinearInterpolator());
        loadingIcon.setColorFilter(getResources().getColor(R.color.jbt_color));
        loadingIcon.setImageResource(R.drawable.loading);

        centerAnim = AnimationUtils.loadAnimation(this, R.anim.center_anim);

        setupMapListeners();
        baiduMap.setCompassEnable(false);

        llList.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-to-refresh only ends the spinner; nothing is reloaded.
                llList.finishRefresh(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Raised before searching. A reverse geocode resets it to 0.
                pager++;
                searchNearby(mCity, geoLatLng);
            }
        });
    }

    /**
     * 地图监听事件
     */
    private void setupMapListeners() {
        // 去掉缩放控件
        mapView.showZoomControls(false);
        // Zooms to 17 and records the map's centre as mylatLng, so the locate button has a target
        // before any fix arrives.
        MapStatusUpdate msUpdate = MapStatusUpdateFactory.zoomTo(17.0f);
        baiduMap.setMapStatus(msUpdate);
        Point point = baiduMap.getMapStatus().targetScreen;
        mylatLng = baiduMap.getMapStatus().target;
        baiduMap.setMyLocationEnabled(true);
        // The geocoder and the place search are created here and released in onDestroy.
        geoCoder = GeoCoder.newInstance();// 地理编码
        geoCoder.setOnGetGeoCodeResultListener(listener);// 设置地址或经纬度反编译后的监听
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap only moves the map. The lookup happens in onMapStatusChangeFinish once the
                // move settles.
                baiduMap.clear();
                recyclerView.scrollToPosition(0);
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
                baiduMap.animateMapStatus(u);
                autoGeo = true;
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
                LatLng latLng = mapPoi.getPosition();
                baiduMap.clear();
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
                baiduMap.animateMapStatus(u);
                autoGeo = true;
            }
        });
        baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Lifting a finger after a drag turns geocoding and the marker animation back on
                // for the move that follows.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    autoGeo = true;
                    isCenterAnim = true;
                }
            }
        });
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // The new map centre drives the next lookup, unless the error dialog is open.
                baiduMap.clear();
                if (shownErrorDialog) {
                    return;
                }
                if (isCenterAnim) {
                    centerIv.startAnimation(centerAnim);
                }

                LatLng l = mapStatus.target;

                // With no city known, a new locate starts instead of geocoding. With a city, the
                // centre is geocoded unless a list pick turned autoGeo off.
                if (TextUtils.isEmpty(mCity)) {
                    // 如果没有定位城市，重新进行定位
                    startLocating();
                } else {
                    if (!autoGeo)
                        return;
                    geoCoder.reverseGeoCode(
                            new ReverseGeoCodeOption().location(l));
                    recyclerView.scrollToPosition(0);
                }
            }
        });
    }

    /**
     * 显示错误弹窗
     */
    public void showErrorDialog(String msg) {
        QuestionDialog.Builder builder = new QuestionDialog.Builder(context);
        builder.setTitleRes(R.string.str_alert_info_caption);
        builder.setGravity(Gravity.CENTER);
        builder.setMessage(msg);
        builder.setYesButton(getString(R.string.str_alert_info_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isFirstLoc = true;
                        shownErrorDialog = false;
                        startLocating();
                        dialog.dismiss();
                    }
                });
        builder.setNoButton(getString(R.string.str_alert_info_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                });

        errorDialog = builder.create();
        errorDialog.setOwnerActivity(getActivity());
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.show();
        shownErrorDialog = true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_address_select_layout;
    }

    @Override
    public void onPoiSelected(PoiInfo poiInfo, int pos) {
        autoGeo = false;
        isCenterAnim = true;
        baiduMap.clear();
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(poiInfo.location);
        baiduMap.animateMapStatus(u);
        mSelectInfo = poiInfo;
        // Only entries after the first start an offline-map city lookup for their city.
        if (pos != 0) {
            offlineMap.searchCity(poiInfo.city);
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("province", mSelectInfo.province);
        bundle.putString("city", mSelectInfo.city);
        bundle.putString("area", mSelectInfo.area);
        bundle.putString("address_detail", mSelectInfo.address);
        intent.putExtras(bundle);
        setResult(1, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // The locate and clear buttons both recentre on mylatLng at zoom 17. Clear also empties
        // the search box and skips the marker animation.
        switch (view.getId()) {
            case R.id.location_iv:
                if (mylatLng != null) {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(mylatLng).zoom(17.0f);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    autoGeo = true;
                    isCenterAnim = true;
                }
                break;
            case R.id.imgEdtClear:
                // Emptying the box also fires SearchTextWatcher, which recentres the map in the
                // same way.
                addressEdit.setText("");
                addressEdit.clearFocus();
                hideKeyboard(view);
                nearbyInfoList.clear();
                if (mylatLng != null) {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(mylatLng).zoom(17.0f);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    autoGeo = true;
                    isCenterAnim = false;
                }
                break;
            case R.id.tvCity:
                showCityPicker();
                break;
            // Leaves search mode by emptying the box and showing the map again. Clearing poiType
            // makes later results append to the list.
            case R.id.tvCancel:
                addressEdit.setText("");
                addressEdit.clearFocus();
                poiType = false;
                cancelText.setVisibility(View.GONE);
                mapContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initMap();
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        offlineMap = new MKOfflineMap();
        offlineMap.init(new MKOfflineMapListener() {
            @Override
            public void onGetOfflineMapState(int i, int i1) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        baiduMap.setMyLocationEnabled(false);
        // 释放地图
        LocationHelper.getInstance(getApplicationContext()).stopLocation();// 停止定位
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        if (offlineMap != null) {
            offlineMap.destroy();
        }
        if (poiSearch != null) {
            poiSearch.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        // Turns map-stop lookups back on when the activity returns to the foreground.
        shownErrorDialog = false;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // 只在首次定位时定位到用户所在地
        if (bdLocation == null || mapView == null || !isFirstLoc) {
            return;
        }

        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(bdLocation.getRadius())
                .latitude(bdLocation.getLatitude())
                .longitude(bdLocation.getLongitude()).build();
        // 设置定位数据
        baiduMap.setMyLocationData(locData);
        // 设置定位图标
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, false, null);
        baiduMap.setMyLocationConfigeration(config);

        latitude = bdLocation.getLatitude();
        longitude = bdLocation.getLongitude();

        LatLng ll = new LatLng(latitude, longitude);
        mylatLng = new LatLng(latitude, longitude);
        isFirstLoc = false;
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(ll);
        baiduMap.animateMapStatus(msu);
        geoCoder.reverseGeoCode(
                new ReverseGeoCodeOption().location(ll));
        if (TextUtils.isEmpty(bdLocation.getCity())) {
            mCity = "";
            handler.sendEmptyMessage(1);
        } else {
            mCity = bdLocation.getCity();
            handler.sendEmptyMessage(0);
        }
    }
}
