/*
 * Shows a city-filtered, paged news list. onResume resets paging and then either asks for a
 * location or, when a city is already known, loads page one. A located or user-picked city goes
 * through submitCity, and its success triggers loadFirstPage. Presenter results come back through
 * the NewsCallback methods, which fill newsItems and close the loading dialog and the refresh
 * indicators. The fields page, requestMode, newsItems, newsBean and city are shared by these
 * steps, and requestMode must be set before each list request so the result handler knows whether
 * to replace or append.
 */
package com.jallalor.mds.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.jallalor.mds.activity.DownLoadAppQdActivity;
import com.jallalor.mds.activity.IWebViewActivity;
import com.jallalor.mds.adapter.NewsListAdapter;
import com.jallalor.mds.base.BaseFragment;
import com.jallalor.mds.dialog.DownLoadAppPopupDialog;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.httpbean.CheckApkUpdateBean;
import com.jallalor.mds.sdk.location.LocationHelper;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.news.NewsApiClient;
import com.jallalor.mds.sdk.news.NewsCallback;
import com.jallalor.mds.sdk.qd.bean.OpenParams;
import com.jallalor.mds.sdk.qd.bean.QdNewsListBean;
import com.jallalor.mds.sdk.qd.util.QdAppUtils;
import com.jallalor.mds.sdk.qd.util.QdUrls;
import com.jallalor.mds.sdk.widget.CurrencyRefreshLayout;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.view.CitySelectPopup;
import com.jallalor.mds.view.QdProcessPopup;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own presenter callback, refresh and load-more listener, adapter item listener and
 * click listener; onClick is overridden and setOnClickListener(this) compiles, so the click
 * interface comes from BaseFragment.
 */
public class QdNewsFragment extends BaseFragment implements NewsCallback, OnRefreshLoadMoreListener,
        BaseListAdapter.OnItemEventListener {

    private RecyclerView newsList;
    private CurrencyRefreshLayout refreshLayout;
    private RelativeLayout nullLayout;
    private ConstraintLayout processLayout;
    private CardView downloadAppCard;
    private TextView downloadAppButton;
    private LinearLayout selectCityLayout;
    private ImageView cityArrow;
    private TextView cityText;
    private NewsListAdapter adapter;
    /**
     * Last non-empty response; onLoadMore compares its total with newsItems.size() to decide
     * whether another page exists, and while it is null no further page is requested.
     */
    private QdNewsListBean newsBean;
    private String city;
    private NewsApiClient presenter;
    private PreferenceStore userConfig;
    /**
     * Backing list for the adapter; a refresh or initial result replaces this reference with the
     * response's own list while load-more appends to it, so adapter.setData is called after each
     * change.
     */
    private List<QdNewsListBean.DataBean.ListBean> newsItems = new ArrayList<QdNewsListBean.DataBean.ListBean>();
    private int page = 1;//页码
    private int modeInit = 0;//初始化
    private int modeRefresh = 1;//刷新
    private int modeLoadMore = 2;//加载更多
    /**
     * Set before each request and read by onNewsListLoaded and finishRefreshing; for example
     * onLoadMore sets modeLoadMore so the next page is appended and only the load-more footer is
     * closed.
     */
    private int requestMode = modeInit;//当前请求的工作模式
    private View contentView;
    private QuestionDialog alertDialog = null;
    /**
     * Guard so showAlert shows at most one dialog until loadFirstPage or onResume clears it again.
     */
    private boolean alertShowing = false;
    private QdProcessPopup cityDialog;
    private BDLocationListener locationListener;

    /**
     * The no-argument constructor binds this handler to the Looper of the thread that creates the
     * fragment. Message 0 writes the current city into the header; message 1 marks a location
     * failure, hides the list, offers the city picker through showAlert and closes the loading
     * dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    cityText.setText(city);
                    break;
                case 1:
                    cityText.setText(getString(R.string.qd_position_fail));
                    hideContent();
                    showAlert(getString(R.string.str_seek_failed));
                    LoadingDialog.dismissLoading();
                    break;
            }
        }
    };

    private void bindViews(View rootView) {

    }

    @Override
    public void initData(Bundle arguments) {

    }

    /**
     * Relies on createContentView having run first, since refreshLayout, adapter,
     * downloadAppButton and contentView are assigned there; otherwise these calls hit null fields.
     */
    @Override
    public void initViews() {
        refreshLayout.setOnRefreshLoadMoreListener(this);
        adapter.setItemEventListener(this);
        downloadAppButton.setOnClickListener(this);
        contentView.findViewById(R.id.btn_img_close_download).setOnClickListener(this);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_qd_news, container, false);
        // The presenter reports list results, errors and ids back to this fragment through the
        // NewsCallback methods.
        presenter = new NewsApiClient(getContext(), QdNewsFragment.this);
        newsList = contentView.findViewById(R.id.qd_news_recyclerview);
        refreshLayout = contentView.findViewById(R.id.refresh_layout);
        nullLayout = contentView.findViewById(R.id.null_layout);
        processLayout = contentView.findViewById(R.id.layout_qd_process);
        downloadAppCard = contentView.findViewById(R.id.layout_download_app);
        downloadAppButton = contentView.findViewById(R.id.btn_download_app);
        contentView.findViewById(R.id.btn_img_close_download).setOnClickListener(this);
        selectCityLayout = contentView.findViewById(R.id.linear_select_city);
        cityArrow = contentView.findViewById(R.id.img_city_arrow);
        cityText = contentView.findViewById(R.id.tv_city);
        selectCityLayout.setOnClickListener(this);
        bindViews(contentView);
        initRecyclerView();
        // Preferences come from the base class's sharedFileUtils and supply the guid and user name
        // for every request.
        userConfig = sharedFileUtils;
        processLayout.setOnClickListener(this);
        return contentView;
    }

    /**
     * 初始化recycleView
     */
    private void initRecyclerView() {
        // The adapter starts with the current newsItems object; later replacements of that
        // reference reach it only through setData.
        adapter = new NewsListAdapter(getContext(), newsItems);
        newsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each item gets 10px on top and 10px below, so neighbours sit 20px apart, and the last
        // item gets 20px below instead; with 5 items, position 4 gets bottom 20 and positions 0 to
        // 3 get 10. Bottom offsets are only set for vertical layouts, top always.
        newsList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
                if (linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                    int position = parent.getChildAdapterPosition(view);
                    if (position == linearLayoutManager.getItemCount() - 1) {
                        outRect.bottom = 20;
                    } else {
                        outRect.bottom = 10;
                    }
                }
                outRect.top = 10;
            }

        });
        newsList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        refreshLayout.setEnableLoadMore(true);
        // The download card is shown only while the other app's package is not installed.
        if (!QdAppUtils.isAppInstalled(activityContext, QdAppUtils.QD_PACKAGE_NAME)) {
            downloadAppCard.setVisibility(View.VISIBLE);
        } else {
            downloadAppCard.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // Download hides the card and opens the download activity; close only hides it; the city
        // row opens the picker; the process area lazily creates one QdProcessPopup, reuses it, and
        // shows it only if it is not already visible.
        switch (v.getId()) {
            case R.id.btn_download_app:
                downloadAppCard.setVisibility(View.GONE);
                openDownloadApp();
                break;
            case R.id.btn_img_close_download:
                downloadAppCard.setVisibility(View.GONE);
                break;
            case R.id.linear_select_city:
                showCitySelector();
                break;
            case R.id.layout_qd_process:
                if (cityDialog == null) {
                    cityDialog = new QdProcessPopup(getContext());
                }
                if (!cityDialog.isShowing()) {
                    cityDialog.showAtLocation(contentView, Gravity.END, 0, 0);
                }
                break;
        }
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadFirstPage();
    }

    /**
     * 完成刷新
     */
    private void finishRefreshing() {
        // Closes whichever indicator the current request used; in modeInit no gesture started the
        // request, so both refresh and load-more are finished.
        LoadingDialog.dismissLoading();
        if (requestMode == modeRefresh) {
            refreshLayout.finishRefresh();
        } else if (requestMode == modeLoadMore) {
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * 打开下载app
     */
    private void openDownloadApp() {
        Intent intent = new Intent(getActivity(), DownLoadAppQdActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Stops without a request when no response is held yet or all items are loaded; for
        // example a total of 30 with 30 items in newsItems shows the toast and ends load-more.
        // Otherwise page advances (1 to 2) and the request reuses the stored city.
        if (newsBean == null || newsBean.getData() == null || newsBean.getData().getTotal() == newsItems.size()) {
            ToastUtil.showToastText(getContext(), getString(R.string.qd_not_more));
            this.refreshLayout.finishLoadMore();
        } else {
            page++;
            requestMode = modeLoadMore;
            presenter.getLobbyList(userConfig.getGuid(), page + "", city);
        }
    }

    /**
     * 加载第一页
     */
    private void loadFirstPage() {
        // Resets to page 1 in refresh mode and re-arms the alert. With no city known it reports
        // failure via message 1 instead of requesting, and closes the indicators itself because no
        // callback will arrive.
        page = 1;
        requestMode = modeRefresh;
        alertShowing = false;
        if (TextUtils.isEmpty(city)) {
            handler.sendEmptyMessage(1);
            finishRefreshing();
        } else {
            presenter.getLobbyList(userConfig.getGuid(), page + "", city);
        }
    }

    @Override
    public void onNoNetwork() {
        ToastUtil.showToastText(activityContext, activityContext.getString(R.string.no_network));
        finishRefreshing();
        // Without a network the list is hidden even if items were loaded before.
        showEmptyView();
    }

    @Override
    public void onNewsListLoaded(QdNewsListBean bean) {
        // A missing or empty list shows the empty view and leaves newsItems and newsBean
        // untouched. Otherwise refresh and initial modes replace the list while load-more appends,
        // then the list is shown, the adapter is updated and the response data is stored as JSON
        // in preferences.
        if (bean == null || bean.getData() == null || bean.getData().getList().size() <= 0) {
            showEmptyView();
        } else {
            newsBean = bean;
            if (requestMode == modeRefresh) {
                newsItems.clear();
                newsItems = bean.getData().getList();
            } else if (requestMode == modeLoadMore) {
                newsItems.addAll(bean.getData().getList());
            } else {
                newsItems.clear();
                newsItems = bean.getData().getList();
            }
            showContent();
            adapter.setData(newsItems);
            userConfig.setQdAppNewsList(GsonUtils.toJsonStr(bean.getData()));
        }
        // Runs on both branches so the spinner and indicators close even for an empty page.
        finishRefreshing();
    }

    @Override
    public void showNewsError(String message) {
        finishRefreshing();
        // An error keeps already-loaded items on screen and shows the empty view only when nothing
        // was loaded.
        if (newsItems != null && newsItems.size() > 0) {
            showContent();
        } else {
            hideContent();
        }
        ToastUtil.showToastText(activityContext, message);
    }

    @Override
    public void showError(String message) {
        ToastUtil.showToastText(activityContext, message);
        LoadingDialog.dismissLoading();
    }

    /**
     * Puts the id into QdUrls.REPORT_URL and opens the result in the web view activity under the
     * URL and TITLE extras; an empty id shows an error toast instead.
     */
    @Override
    public void onDiagnosticIdReceived(String id) {
        if (!TextUtils.isEmpty(id)) {
            String url = String.format(QdUrls.REPORT_URL, id);
            Intent intent = new Intent(getActivity(), IWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            bundle.putString("TITLE", activityContext.getString(R.string.qd_report));
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            showError(getString(R.string.qd_not_report));
        }
    }

    /**
     * Starts DownLoadAppPopupDialog as an activity, passing the update bean as a Serializable
     * extra together with title and message strings.
     */
    @Override
    public void onUpdateAvailable(CheckApkUpdateBean bean) {
        Intent downloadIntent = new Intent(activityContext, DownLoadAppPopupDialog.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("update_bean", bean);
        bundle.putString("title", getString(R.string.str_alert_info_caption));
        bundle.putString("message", getString(R.string.str_go_to_download_qdapp));
        downloadIntent.putExtras(bundle);
        startActivity(downloadIntent);
    }

    /**
     * An empty city clears city and sends message 1; otherwise the city is uploaded via
     * submitCity. Coordinates of any non-null result go to the adapter before location updates are
     * stopped. A null result hides the list and closes the loading dialog.
     */
    private class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                if (TextUtils.isEmpty(location.getCity())) {
                    city = "";
                    handler.sendEmptyMessage(1);
                } else {
                    city = location.getCity();
                    submitCity(city, "");
                }
                double latitude = location.getLatitude();//纬度
                double longitude = location.getLongitude();//经度
                adapter.setCurrentLocation(latitude, longitude);
                LocationHelper.getInstance(activityContext).stopLocation();
            } else {
                hideContent();
                LoadingDialog.dismissLoading();
            }

        }
    }

    /**
     * 将城市信息提交服务器
     *
     * @param city
     */
    private void submitCity(String city, String code) {
        // Message 0 shows the city in the header before the upload. Success starts loadFirstPage,
        // while an error only closes the loading dialog, so the list stays as it was. code is
        // passed through unchanged, and every shown caller gives an empty string.
        handler.sendEmptyMessage(0);
        presenter.getCurrentCity(userConfig.getGuid(), city, code, new SimpleOkHttpCallback<String>() {
            @Override
            public void onSuccess(Response call, String response) {
                loadFirstPage();
            }

            @Override
            public void onError(Response call, int statusCode, Exception e) {
                super.onError(call, statusCode, e);
                LoadingDialog.dismissLoading();
            }
        });
    }

    /**
     * 显示搜索到的新闻列表
     */
    private void showContent() {
        nullLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        newsList.setVisibility(View.VISIBLE);
    }

    /**
     * 显示空数据
     */
    private void showEmptyView() {
        hideContent();
    }

    /**
     * 隐藏搜索到的新闻列表，显示空数据界面
     */
    private void hideContent() {
        // refreshLayout is left visible here, unlike the list itself.
        nullLayout.setVisibility(View.VISIBLE);
        newsList.setVisibility(View.GONE);
    }

    /**
     * Shows a non-cancelable dialog whose yes button opens the city picker and whose no button
     * only closes it; alertShowing blocks a second dialog until loadFirstPage or onResume resets
     * it.
     */
    public void showAlert(String message) {
        if (alertShowing) {
            return;
        }
        QuestionDialog.Builder builder = new QuestionDialog.Builder(activityContext);
        builder.setTitleRes(R.string.str_alert_info_caption);
        builder.setGravity(Gravity.CENTER);
        builder.setMessage(message);
        builder.setYesButton(getString(R.string.str_alert_info_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showCitySelector();
                dialog.dismiss();
            }
        });
        builder.setNoButton(getString(R.string.str_alert_info_no), (dialog, which) -> {
            dismissAlert(dialog, which);
        });
        alertDialog = builder.create();
        alertDialog.setOwnerActivity(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        alertShowing = true;
    }

    private void dismissAlert(DialogInterface dialog, int which) {
        alertDialog.dismiss();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes newsItems, so it must match the adapter's current data. The
        // presentation button asks for bidding details of that item's order number; the quote
        // button hands the position to launchQuote.
        switch (view.getId()) {
            case R.id.btn_qd_news_presentation:
                String billId = newsItems.get(position).getOrderNumber();
                presenter.getBiddingDetails(userConfig.getGuid(), billId);
                break;
            case R.id.btn_qd_news_quote_immediately:
                launchQuote(position);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    /**
     * 启动报价功能
     *
     * @param index
     */
    private void launchQuote(int index) {
        // Packs token, order number, service module and user name into OpenParams and sends them
        // as JSON to presenter.openQdApp; when that returns false the download activity opens
        // instead.
        OpenParams params = new OpenParams();
        params.setIsHJG(true);
        params.setLauncherUser("HJG");
        params.setToken(userConfig.getGuid());
        params.setBiddingNumber(newsItems.get(index).getOrderNumber());
        params.setServiceModule(newsItems.get(index).getServiceModule() + "");
        params.setUserName(userConfig.getUserName());
        boolean success = presenter.openQdApp(GsonUtils.toJsonStr(params));
        if (!success) {
            openDownloadApp();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts from scratch: initial mode, empty list, page 1 and the alert
        // re-armed. A zero network result shows the empty view; otherwise an unknown city triggers
        // location, and a known one loads page 1 behind the loading dialog.
        requestMode = modeInit;
        newsItems.clear();
        page = 1;
        alertShowing = false;
        if (NetWorkUtils.isNetworkAvailable(activityContext) == 0) {
            //无网络
            showEmptyView();
        } else {
            if (TextUtils.isEmpty(city)) {
                requestLocation();//定位
            } else {
                LoadingDialog.showLoading(activityContext, R.string.wait_hint, true, false, null);
                loadFirstPage();
            }
        }

    }


    /**
     * 定位请求
     */
    private void requestLocation() {
        // One LocationListener is kept and registered at most once, and the loading dialog stays
        // up until a location callback or the upload result closes it.
        presenter.initLocation();
        if (locationListener == null) {
            locationListener = new LocationListener();
        }
        LocationHelper.getInstance(activityContext).registerListener(locationListener);//注册定位监听接口
        LoadingDialog.showLoading(activityContext, R.string.wait_hint, true, false, null);
    }

    private void showCitySelector() {
        // The popup is seeded with the header text. The arrow turns to 180 degrees while it is
        // open and back to 0 on dismiss. Picking a city stores it, shows the loading dialog and
        // uploads it via submitCity, whose success reloads page 1.
        CitySelectPopup popup = new CitySelectPopup(getContext(), userConfig, cityText.getText().toString());
        popup.showAtLocation(contentView, Gravity.END, 0, 0);
        cityArrow.animate().setDuration(200).rotation(180).start();
        popup.setCitySelectListener(city -> {
            LoadingDialog.showLoading(activityContext, R.string.wait_hint, true, false, null);
            QdNewsFragment.this.city = city;
            popup.dismiss();
            submitCity(city, "");
        });
        popup.setOnDismissListener(() -> cityArrow.animate().setDuration(200).rotation(0).start());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates, closes the process popup if it is showing, and cancels
        // countdowns held by the adapter.
        LocationHelper.getInstance(activityContext).stopLocation();
        if (cityDialog != null && cityDialog.isShowing()) {
            cityDialog.dismiss();
        }
        adapter.cancelAllCountDowns();
    }

}
