/*
 * Shows a full-screen popup for picking a city from a located city, a grid of hot cities, an
 * alphabetical list with a letter side bar, and a search result list. The constructor inflates the
 * layout and calls loadCityData, which uses the cached JSON in PreferenceStore while it is under a
 * day old and otherwise fetches from NewsApiClient. applyCityData then sorts the cities, builds
 * the index letters, the side bar and the two-section list. The list adapter and the search
 * adapter both read the shared displayedCities list, which the search and side-bar code refill in
 * place. Every city tap goes through selectCity to the registered CitySelectListener, and location
 * results reach the UI through resultHandler.
 */
package com.jallalor.mds.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.jallalor.mds.adapter.CitySelectAdapter;
import com.jallalor.mds.adapter.CityTopAdapter;
import com.jallalor.mds.adapter2.SingleLayoutAdapter;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.pinyin.PinyinUtils;
import com.jallalor.mds.sdk.location.LocationHelper;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.news.DividerItemDecoration;
import com.jallalor.mds.sdk.news.NewsApiClient;
import com.jallalor.mds.sdk.news.QdLinearLayoutManager;
import com.jallalor.mds.sdk.qd.bean.CityBean;
import com.jallalor.mds.sdk.qd.bean.CityListBean;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.jallalor.mds.sdk.recycler.listener.OnItemEventListener;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sort.WaveSideBar;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CitySelectPopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    private String currentCity;
    private PreferenceStore cityDataStore;
    private List<CityBean> allCities = new ArrayList<>();
    /**
     * Handed to both CitySelectAdapter instances; updateCityList, filterCities, scrollToIndex and
     * onSearchTextChanged clear and refill this same object instead of replacing it, so both
     * adapters keep pointing at it.
     */
    private List<CityBean> displayedCities = new ArrayList<>();
    private WaveSideBar sideBar;
    /**
     * Built in updateCityList from the first letters of displayedCities and given to the side bar
     * in initSideBar; stays null until city data is applied.
     */
    private String[] indexLetters;
    private RelativeLayout mainLayout;
    private ImageView closeButton;
    private RecyclerView cityRecyclerView;
    private RecyclerView cityListRecyclerView;
    private RecyclerView searchRecyclerView;
    private VirtualLayoutManager layoutManager;
    private CitySelectAdapter cityListAdapter;
    private CitySelectAdapter searchAdapter;
    private LinearLayout locationLayout;
    private TextView locationText;
    private LinearLayout leftTopLayout;
    private TextView currentCityText;
    private CustomEditText searchEditText;
    private List<CityBean> hotCities = new ArrayList<>();
    private DelegateAdapter delegateAdapter;
    private SingleLayoutAdapter hotCityDelegate;
    private SingleLayoutAdapter cityDelegate;
    private View contentView;
    /**
     * Per-position heights reported by QdLinearLayoutManager for the inner city list;
     * scrollToIndex sums the entries before a target position, counting a missing entry as 0.
     */
    private Map<Integer, Integer> sectionPositions = new HashMap<>();
    /**
     * Running sum of vertical scroll deltas of cityRecyclerView, kept by bindListeners, used as
     * the outer list's current scroll position in pixels.
     */
    private int scrollOffset = 0;
    private String locationCity;
    private CitySelectListener citySelectListener;
    /**
     * Pixel target of the previous side-bar jump, compared with scrollOffset in scrollToIndex.
     */
    private int lastScrollOffset = 0;
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled, and requestLocation is its only sender.
            switch (msg.what) {
                case 1: {
                    locationText.setText(locationCity);
                    LoadingDialog.dismiss();
                }
                break;
            }

        }
    };

    /**
     * Fields are set before initViews because initViews shows currentCity and loadCityData reads
     * cityDataStore.
     */
    public CitySelectPopup(Context context, PreferenceStore cityDataStore, String currentCity) {
        super(context);
        this.context = context;
        this.cityDataStore = cityDataStore;
        this.currentCity = currentCity;
        initViews();
    }

    /**
     * A null list leaves displayedCities and indexLetters untouched; otherwise the list is copied
     * and one first letter per city, duplicates included, goes to PinyinUtils.getIndexLetters.
     */
    private void updateCityList(List<CityBean> cities) {
        if (cities == null) {
            return;
        }
        displayedCities.clear();
        displayedCities.addAll(cities);
        ArrayList<String> letters = new ArrayList<>();
        for (CityBean city : displayedCities) {
            letters.add(city.getFirstLetter());
        }
        indexLetters = PinyinUtils.getIndexLetters(letters);
    }

    /**
     * On a network error it shows a toast and still calls initCityLists, so the list sections are
     * built from whatever hotCities and displayedCities hold, which are empty lists on a first
     * load.
     */
    private void fetchCityList() {
        NewsApiClient client = new NewsApiClient(context, null);
        client.getCityList(new SimpleOkHttpCallback<String>() {
            @Override
            public void onError(Response request, int code, Exception e) {
                super.onError(request, code, e);
                ToastUtil.showToastText(context, context.getString(R.string.str_get_city_fail));
                initCityLists();
            }

            @Override
            public void onSuccess(Response request, String t) {
                super.onSuccess(request, t);
                // An empty body builds nothing and shows no toast.
                if (TextUtils.isEmpty(t)) {
                    return;
                }
                CityListBean cityListBean = GsonUtils.fromJson(t, CityListBean.class);
                // Only a result equal to the string 10000 applies the data; any other result only
                // shows the failure toast.
                if (cityListBean.getResult().equals("10000")) {
                    applyCityData(cityListBean);
                    // The raw response is cached after it is applied, including the lastTime that
                    // loadCityData later uses for its age check.
                    cityDataStore.setQdCityList(t);
                } else {
                    ToastUtil.showToastText(context, context.getString(R.string.str_get_city_fail));
                }
            }
        });
    }

    /**
     * The age is (now - lastTime) / 1000 seconds, then integer-divided by 3600 into whole hours,
     * and a refetch happens only when that exceeds 24; 25 hours is 90000 s, 25 > 24, so it
     * fetches, while 24 h 59 min is 89940 s, 24, so the cache is used.
     */
    private void loadCityData() {
        String cachedCities = cityDataStore.getQdCityList();
        if (!TextUtils.isEmpty(cachedCities)) {
            CityListBean cityListBean = GsonUtils.fromJson(cachedCities, CityListBean.class);
            // The subtraction treats lastTime as epoch milliseconds, like
            // System.currentTimeMillis.
            Long ageSeconds = (System.currentTimeMillis() - cityListBean.getData().getLastTime()) / 1000;
            if (ageSeconds / 3600 > 24) {
                fetchCityList();
            } else {
                applyCityData(cityListBean);
            }
        } else {
            fetchCityList();
        }
    }

    private void bindListeners() {
        cityRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when content moves up, so this grows as the user scrolls down.
                scrollOffset = scrollOffset + dy;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is lower-cased before searching, so the city-name pass in filterCities
                // also sees the lowered text.
                onSearchTextChanged(s.toString().toLowerCase());
            }
        });
    }

    /**
     * Builds the outer list as a VirtualLayoutManager whose DelegateAdapter holds two single-item
     * sections, the hot-city header and then the whole city list; called from applyCityData and
     * from the fetch error path.
     */
    private void initCityLists() {
        layoutManager = new VirtualLayoutManager(context);
        cityRecyclerView.setLayoutManager(layoutManager);
        RecyclerView.RecycledViewPool viewPool =
                new RecyclerView.RecycledViewPool();
        cityRecyclerView.setRecycledViewPool(viewPool);
        // Caps the recycled views of view type 0 at 5 in the pool set on cityRecyclerView.
        viewPool.setMaxRecycledViews(0, 5);
        delegateAdapter = new DelegateAdapter(layoutManager, true);

        // Each bind of this section re-reads the location views, calls requestLocation and
        // rebuilds the grid with a new adapter, so every re-bind starts another location request.
        hotCityDelegate = new SingleLayoutAdapter(R.layout.incloud_layout_hot_city) {
            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                locationLayout = holder.getView(R.id.layout_location_city);
                locationText = holder.getTextView(R.id.tv_location_city);
                locationLayout.setVisibility(View.VISIBLE);
                leftTopLayout = holder.getView(R.id.layout_left_top);
                requestLocation();
                locationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap goes on only when ClickFilter.check(v, 1000L) returns 1; the
                        // same gate guards every city tap in this class.
                        if (ClickFilter.check(v, 1000L) != 1) {
                            return;
                        }
                        // The label holds the re-position string when the last location had no
                        // city; then the tap shows a loading dialog, which resultHandler
                        // dismisses, and requests location again, otherwise the label text is
                        // taken as the city name.
                        if (locationText.getText().toString().equals(context.getString(R.string.str_re_position))) {
                            LoadingDialog.show(context, R.string.wait_hint, true, false, null);
                            requestLocation();
                        } else {
                            selectCity(locationText.getText().toString());
                        }
                    }
                });
                RecyclerView hotRecyclerView = holder.getView(R.id.select_city_recyclerview);
                // Hot cities are laid out three per row.
                GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
                hotRecyclerView.setLayoutManager(layoutManager);
                hotRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // Adds 15 px of space to the left and below each hot-city cell.
                        outRect.left = 15;
                        outRect.bottom = 15;
                    }
                });
                CityTopAdapter adapter = new CityTopAdapter(context, hotCities);
                hotRecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                adapter.setItemEventListener(new OnItemEventListener() {
                    @Override
                    public void onItemClick(View childView, int position) {
                        if (ClickFilter.check(childView, 1000L) != 1) {
                            return;
                        }
                        selectCity(hotCities.get(position).getCityName());
                    }

                    @Override
                    public boolean onItemLongClick(View childView, int position) {
                        return false;
                    }
                });

            }
        };

        cityDelegate = new SingleLayoutAdapter(R.layout.incloud_layout_city) {
            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

                // The whole city list sits inside one section of the outer RecyclerView, so the
                // outer view does the scrolling and scrollToIndex moves it by pixel amounts built
                // from these row heights.
                cityListRecyclerView = holder.getView(R.id.select_city_recyclerview);
                QdLinearLayoutManager layoutManager = new QdLinearLayoutManager(context);
                cityListRecyclerView.setLayoutManager(layoutManager);
                layoutManager.setHeightListener(new QdLinearLayoutManager.HeightListener() {
                    @Override
                    public void onHeightsMeasured(Map<Integer, Integer> heights) {
                        // Each measurement replaces the map rather than merging into it.
                        sectionPositions = heights;
                    }
                });
                cityListRecyclerView.addItemDecoration(new DividerItemDecoration(context));
                // cityListAdapter is assigned only here, when this section binds; scrollToIndex
                // and onSearchTextChanged call it, so they need this bind to have run.
                cityListAdapter = new CitySelectAdapter(context, displayedCities);
                cityListRecyclerView.setAdapter(cityListAdapter);
                cityListAdapter.notifyDataSetChanged();
                cityListAdapter.setItemEventListener(new OnItemEventListener() {
                    @Override
                    public void onItemClick(View childView, int position) {
                        if (ClickFilter.check(childView, 1000L) != 1) {
                            return;
                        }
                        // The position indexes displayedCities, the same list the adapter shows.
                        selectCity(displayedCities.get(position).getCityName());
                    }

                    @Override
                    public boolean onItemLongClick(View childView, int position) {
                        return false;
                    }
                });
            }
        };

        // Adding order sets section order: hot cities at the top, the full list below them.
        delegateAdapter.addAdapter(hotCityDelegate);
        delegateAdapter.addAdapter(cityDelegate);

        cityRecyclerView.setAdapter(delegateAdapter);
    }

    /**
     * The search list starts hidden and is shown by onSearchTextChanged; it shares displayedCities
     * with the main list.
     */
    private void initSearchList() {
        searchRecyclerView = contentView.findViewById(R.id.search_recyclerview);
        searchRecyclerView.setVisibility(View.GONE);
        searchAdapter = new CitySelectAdapter(context, displayedCities);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        searchRecyclerView.addItemDecoration(new DividerItemDecoration(context));
        searchRecyclerView.setAdapter(searchAdapter);
        searchAdapter.notifyDataSetChanged();
        searchAdapter.setItemEventListener(new OnItemEventListener() {
            @Override
            public void onItemClick(View childView, int position) {
                if (ClickFilter.check(childView, 1000L) != 1) {
                    return;
                }
                // displayedCities holds the matches filterCities put there, so the position maps
                // to the tapped match.
                selectCity(displayedCities.get(position).getCityName());
            }

            @Override
            public boolean onItemLongClick(View childView, int position) {
                return false;
            }
        });
    }

    private void initSideBar() {
        // Needs indexLetters, so it runs only after updateCityList.
        sideBar.setIndexItems(indexLetters);
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index, boolean current) {
                cityRecyclerView.scrollTo(0, 0);
                scrollToIndex(index, current);
            }
        });
    }

    private void initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_qd_select_city_popupwindow, null, false);
        setContentView(contentView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // Focusable lets the search field take keyboard input inside the popup.
        setFocusable(true);
        setAnimationStyle(R.style.AnimationFade);
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), ""));
        setOutsideTouchable(true);

        closeButton = contentView.findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);

        sideBar = contentView.findViewById(R.id.sidrbar);
        cityRecyclerView = contentView.findViewById(R.id.city_recyclerview);
        mainLayout = contentView.findViewById(R.id.layout_main);
        currentCityText = contentView.findViewById(R.id.tv_current_city);
        mainLayout.setVisibility(View.VISIBLE);
        searchEditText = contentView.findViewById(R.id.etCity);
        currentCityText.setText(currentCity);

        // Order matters: a fresh cache builds the lists right here, before the listeners exist;
        // bindListeners needs cityRecyclerView and searchEditText found above, and initSearchList
        // creates the searchAdapter that filterCities uses.
        loadCityData();
        bindListeners();
        initSearchList();
    }

    /**
     * Keeps the received hot and full lists by reference and sorts allCities in place, then copies
     * it into displayedCities; initSideBar must follow updateCityList, which produces
     * indexLetters.
     */
    private void applyCityData(CityListBean cityListBean) {
        hotCities = cityListBean.getData().getHotCity();
        allCities = cityListBean.getData().getList();
        Collections.sort(allCities, new CityComparator());
        updateCityList(allCities);
        initSideBar();
        initCityLists();
    }

    /**
     * Orders by first letter only: "@" before everything, "#" after everything, other letters by
     * String.compareTo, and equal letters return 0 so the stable Collections.sort keeps received
     * order within a letter; for example "@" vs "A" gives -1, "Z" vs "#" gives -1, and "#" vs "B"
     * gives 1.
     */
    private class CityComparator implements Comparator<CityBean> {
        @Override
        public int compare(CityBean currentCity, CityBean nextCity) {
            if (currentCity.getFirstLetter().equals(nextCity.getFirstLetter())) {
                return 0;
            }
            if (currentCity.getFirstLetter().equals("@") || nextCity.getFirstLetter().equals("#")) {
                return -1;
            }
            if (currentCity.getFirstLetter().equals("#") || nextCity.getFirstLetter().equals("@")) {
                return 1;
            }
            return currentCity.getFirstLetter().compareTo(nextCity.getFirstLetter());
        }
    }

    /**
     * Matches in two passes: first cities whose name contains the keyword, and only if none match,
     * cities whose pinyin contains the lower-cased keyword; with no cities loaded, displayedCities
     * is passed to searchAdapter unchanged.
     */
    private void filterCities(String keyword) {
        if (allCities != null && allCities.size() > 0) {
            displayedCities.clear();
            for (int i = 0; i < allCities.size(); i++) {
                if (allCities.get(i).getCityName().contains(keyword)) {
                    displayedCities.add(allCities.get(i));
                }
            }
            if (displayedCities.size() <= 0) {
                for (int i = 0; i < allCities.size(); i++) {
                    if (allCities.get(i).getPinYin().contains(keyword.toLowerCase())) {
                        displayedCities.add(allCities.get(i));
                    }
                }
            }
        }
        searchAdapter.setData(displayedCities);
    }

    private void selectCity(String cityName) {
        if (citySelectListener != null) {
            citySelectListener.onCitySelected(cityName);
        }
    }

    /**
     * With current true the full list is restored and scrolled to the top; otherwise the target is
     * the summed heights of rows before the letter's first row, plus the header height, plus one
     * pixel per earlier row. For example, rows of 100, 100 and 120 px before position 3 and a 400
     * px header give 723; with both offsets 0 it scrolls by 723 and stores 723 as the last target.
     */
    private void scrollToIndex(String index, boolean current) {
        if (current) {
            displayedCities.clear();
            displayedCities.addAll(allCities);
            cityListAdapter.setData(displayedCities);
            cityRecyclerView.scrollToPosition(0);
            return;
        }
        int position = cityListAdapter.findFirstIndexOfLetter(index.charAt(0));
        if (position != -1) {
            int px = 0;
            for (int i = 0; i < position; i++) {
                px = px + (sectionPositions.get(i) == null ? 0 : sectionPositions.get(i));
            }
            px = px + leftTopLayout.getHeight() + position;

            int scrollData = 0;
            // If the user scrolled since the last jump, scrollOffset differs and is taken as the
            // current position; otherwise the previous target is.
            if (scrollOffset != lastScrollOffset) {
                scrollData = px - scrollOffset;
            } else {
                scrollData = px - lastScrollOffset;
            }
            cityRecyclerView.scrollBy(0, scrollData);
            lastScrollOffset = px;
        }
    }

    /**
     * Registers a listener that stores the located city, or the re-position string when the city
     * is empty, posts message 1 to resultHandler and then stops LocationHelper.
     */
    private void requestLocation() {
        LocationHelper.getInstance(context).registerListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (TextUtils.isEmpty(bdLocation.getCity())) {
                    locationCity = context.getString(R.string.str_re_position);
                } else {
                    locationCity = bdLocation.getCity();
                }
                resultHandler.sendEmptyMessage(1);
                LocationHelper.getInstance(context).stop();
            }
        });
    }

    /**
     * Empty text restores all cities into cityListAdapter and shows the main layout; any other
     * text hides it and fills the search list instead.
     */
    private void onSearchTextChanged(String s) {
        if (TextUtils.isEmpty(s)) {
            displayedCities.clear();
            displayedCities.addAll(allCities);
            cityListAdapter.setData(displayedCities);
            mainLayout.setVisibility(View.VISIBLE);
            searchRecyclerView.setVisibility(View.GONE);
        } else {
            mainLayout.setVisibility(View.GONE);
            searchRecyclerView.setVisibility(View.VISIBLE);
            filterCities(s);
        }
    }

    /**
     * Without a listener, selectCity does nothing.
     */
    public void setCitySelectListener(CitySelectListener citySelectListener) {
        this.citySelectListener = citySelectListener;
    }

    /**
     * The close icon dismisses the popup; the location-city case repeats the hot section's rule,
     * requesting location for the re-position text and selecting the label text otherwise.
     */
    @Override
    public void onClick(View v) {
        if (ClickFilter.check(v, 1000L) != 1) {
            return;
        }
        switch (v.getId()) {
            case R.id.img_close:
                dismiss();
                break;
            case R.id.layout_location_city:
                if (locationText.getText().toString().equals(context.getString(R.string.str_re_position))) {
                    requestLocation();
                } else {
                    selectCity(locationText.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the chosen city name as shown in the list, grid or location label.
     */
    public interface CitySelectListener {
        void onCitySelected(String cityName);
    }
}
