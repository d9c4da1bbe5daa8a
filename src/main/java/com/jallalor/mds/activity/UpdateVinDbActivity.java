/*
 * Lists the VIN database packages passed in the intent, ordered and indexed by the first pinyin
 * letter of each brand name, and drives their downloads through OkHttpDownloadManager tasks and
 * VciPathDownloadPresenter. initData loads the list from the "updateVinInfo" extra and shows it.
 * Then refreshDownloadStatus attaches a task to each item, from memory or rebuilt from
 * OkHttpDownloadDB, and derives updateState. updateState sets the title bar's right button: 1
 * offers get-all, 2 offers pause-all, 0 hides it. Get-all walks displayItems one position at a
 * time through messageHandler messages 50 ms apart, and onProgress, as each task's listener,
 * writes progress back into the items.
 */
package com.jallalor.mds.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.mds.adapter.VinDownloadAdapter;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.httpbean.DownloadVinDbData;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.download.OkHttpDownloadManager;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.pinyin.PinyinHelper;
import com.jallalor.mds.sdk.pinyin.PinyinUtils;
import com.jallalor.mds.sdk.presenter.VciPathDownloadPresenter;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.vin.VciDBManager;
import com.jallalor.mds.sdk.vin.bean.DsTarget;
import com.jallalor.mds.sdk.vin.bean.RouteVersionInfo;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sort.WaveSideBar;
import com.jallalor.mds.view.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UpdateVinDbActivity extends ActivityBase implements AdapterView.OnItemClickListener,
        ProgressListener {

    private ListView vinListView;
    private WaveSideBar sideBar;
    private RelativeLayout updateListLayout;
    private RelativeLayout noUpdateLayout;
    private TextView updateTipText;
    private VinDownloadAdapter vinAdapter;
    /**
     * Holds the full list taken from the intent and is replaced in initData by the bundle's list,
     * which may be null.
     */
    private List<DownloadVinDbData> allItems = new ArrayList<>();
    /**
     * Holds the list the adapter shows; it contains the same objects as allItems, so progress set
     * on one is seen through the other, but side-bar sorting reorders only this list.
     */
    private List<DownloadVinDbData> displayItems = new ArrayList<>();
    private String[] sortIndexItems;
    /**
     * Starts at 1 to match the get-all text that initData puts on the right button.
     */
    private int updateState = 1;
    private VciPathDownloadPresenter downloadPresenter;
    /**
     * Bound to the thread that constructs the activity; message what=0 carries in arg1 the next
     * position of the get-all chain and continues it through downloadFrom.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    downloadFrom(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A null list leaves displayItems and the side-bar index untouched.
     */
    private void fillDisplayItems(List<DownloadVinDbData> items) {
        if (items == null) {
            return;
        }
        displayItems.clear();
        // assignSortLetters fills in the letters on the given objects in place and returns the
        // same list, so the source list gets its letters too.
        displayItems.addAll(assignSortLetters(items));
        ArrayList<String> itemSort = new ArrayList<>();
        for (DownloadVinDbData item : displayItems) {
            itemSort.add(item.getSortLetter());
        }
        // The index is built from one sort letter per item, in the current display order.
        sortIndexItems = PinyinUtils.toIndexItems(itemSort);
    }

    private List<DownloadVinDbData> assignSortLetters(List<DownloadVinDbData> items) {
        PinyinHelper pinyinHelper = PinyinHelper.getInstance();
        String pinyin;
        for (int index = 0; index < items.size(); index++) {
            // An empty pinyin result leaves the item's sort letter as it was. Otherwise the first
            // letter is upper-cased: pinyin "abc" gives "A" and "3xy" gives "#".
            pinyin = pinyinHelper.toPinyin(items.get(index).getBrandName().trim());
            if (!"".equals(pinyin)) {
                String firstInfo = pinyin.trim().substring(0, 1).toUpperCase();
                if (firstInfo.matches("[A-Z]")) {
                    items.get(index).setSortLetter(firstInfo.toUpperCase());
                } else {
                    items.get(index).setSortLetter("#");
                }
            }
        }

        return items;
    }

    private void setupSideBar() {
        sideBar.setIndexItems(sortIndexItems);
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index, boolean top) {
                onSideBarSelect(index, top);
            }
        });
    }

    /*
        暂停所有下载
     */
    private synchronized void pauseAllDownloads() {
        // 先移除所有消息
        messageHandler.removeMessages(0);
        // 取消下载
        cancelAllDownloads();
        // Returns the button to get-all so the next tap restarts the chain from position 0.
        setUpdateState(1);
        updateRightButton(getUpdateState());
    }

    /*
        显示车型列表
     */
    private void showVinList() {
        if (allItems != null && allItems.size() > 0) {
            updateListLayout.setVisibility(View.VISIBLE);
            noUpdateLayout.setVisibility(View.GONE);
            // The list and the side-bar index are rebuilt before a new adapter is created over
            // displayItems; this replaces the placeholder adapter made in initView.
            fillDisplayItems(allItems);

            setupSideBar();
            vinAdapter = new VinDownloadAdapter(context, displayItems);
            vinListView.setAdapter(vinAdapter);
            vinListView.setSelection(0);
        } else {
            updateListLayout.setVisibility(View.GONE);
            noUpdateLayout.setVisibility(View.VISIBLE);
        }
        LoadingDialog.dismiss();
    }

    private void showEmptyMessage(String msg) {
        updateListLayout.setVisibility(View.GONE);
        noUpdateLayout.setVisibility(View.VISIBLE);
        updateTipText.setText(msg);
    }

    /*
        索引条选择
     */
    private void onSideBarSelect(String index, boolean top) {
        // When top is true, the intent's original order is restored by refilling from allItems,
        // since assignSortLetters does not sort. Otherwise the list is sorted by letter and
        // scrolled to the first item of the chosen section, and a result of -1 leaves the scroll
        // position unchanged.
        if (top) {
            displayItems.clear();
            displayItems.addAll(assignSortLetters(allItems));
            vinAdapter.notifyDataSetChanged();
            vinListView.setSelection(0);
        } else {
            Collections.sort(displayItems, new VehicleSortComparator());
            vinAdapter.notifyDataSetChanged();
            int position = vinAdapter.getPositionForSection(index.charAt(0));
            if (position != -1) {
                vinListView.setSelection(position);
            }
        }
    }

    /*
        下载所有车型信息
     */
    private void startAllDownloads() {
        // A return value of 0 from NetWorkUtils is treated as no network: a toast is shown and
        // nothing starts.
        if (NetWorkUtils.isNetworkAvailable(getActivity()) == 0) {
            ToastUtil.showToastResWithDuration(getActivity(), R.string.no_network, Toast.LENGTH_SHORT);
            return;
        }
        // Starts the self-rescheduling chain at the first displayed item, then switches the button
        // to pause-all.
        downloadFrom(0);
        setUpdateState(2);
        updateRightButton(getUpdateState());
    }

    /*
        从指定位置开始下载，并延时发送消息处理下一项
     */
    private void downloadFrom(int position) {
        OkHttpDownloadManager downloadManager = OkHttpDownloadManager.getInstance();
        DownloadTask downloadTask;
        // The next position is queued 50 ms ahead before this item is handled, so the chain goes
        // on even when this item returns early. It ends once position reaches the list size: with
        // 3 items, positions 0 to 2 run and position 3 queues nothing.
        if (position < displayItems.size()) {
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = position + 1;
            messageHandler.sendMessageDelayed(msg, 50);
            DownloadVinDbData item = displayItems.get(position);
            downloadTask = downloadManager.getDownloadTask(item.getRouteInfo().getUrl());
            if (downloadTask == null) {
                // With no task yet for this URL, the item is passed to the presenter instead of
                // being started here.
                downloadPresenter.addOrResume(item);
                return;
            }
            // When both versions are non-empty and differ, the old task is not reused and the item
            // goes through the presenter. An empty version on either side skips this check.
            if (!TextUtils.isEmpty(downloadTask.progress.fileVersion) &&
                    !TextUtils.isEmpty(item.getRouteInfo().getVersion())) {
                if (!downloadTask.progress.fileVersion.equals(item.getRouteInfo().getVersion())) {
                    downloadPresenter.addOrResume(item);
                    return;
                }
            }
            // Attaching this activity as listener is what routes this task's updates into
            // onProgress.
            downloadTask.setProgressListener(this);
            // NONE and PAUSE resume, ERROR restarts, and FINISH is checked on disk; waiting,
            // loading and other states are left alone.
            switch (downloadTask.progress.status) {
                case Progress.NONE:
                case Progress.PAUSE:
                    downloadTask.start();
                    break;
                case Progress.ERROR:
                    downloadTask.restart();
                    break;
                case Progress.FINISH:
                    // 检查，如果文件存在则不处理，否则重新下载
                    if (!TextUtils.isEmpty(downloadTask.progress.downloadTarget)) {
                        DsTarget target = GsonUtils.fromJson(downloadTask.progress.downloadTarget, DsTarget.class);
                        String vciPath = VciDBManager.getVciDBDir(target.getCountry(), target.getBrand());
                        File vciFile = new File(vciPath);
                        if (!vciFile.exists()) {
                            downloadTask.restart();
                        }
                    } else {
                        downloadTask.restart();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /*
        刷新下载按钮状态
     */
    private void updateRightButton(int downloadState) {
        if (downloadState == 1) {
            // 获取所有
            mTitleBar.setRightText(R.string.title_right_load_getall);
        } else if (downloadState == 2) {
            // 暂停所有
            mTitleBar.setRightText(R.string.title_right_load_pause);
        } else {
            // 隐藏
            mTitleBar.setRightTextVisibility(View.GONE);
        }
    }

    /*
        刷新下载状态
     */
    private void refreshDownloadStatus() {
        OkHttpDownloadManager downloadManager = OkHttpDownloadManager.getInstance();
        DownloadTask downloadTask;
        boolean hasNone = false;
        boolean hasPaused = false;
        boolean hasRun = false;

        // Each item gets its task from the manager. Failing that, one is rebuilt from the Progress
        // stored in OkHttpDownloadDB and registered, so downloads recorded before reappear with
        // their status.
        for (int index = 0; index < displayItems.size(); index++) {
            RouteVersionInfo item = displayItems.get(index).getRouteInfo();
            downloadTask = downloadManager.getDownloadTask(item.getUrl());
            if (downloadTask == null) {
                Progress progress = OkHttpDownloadDB.getInstance().get(item.getUrl());
                if (progress != null) {
                    downloadTask = new DownloadTask(progress, this);
                    downloadManager.addDownloadTask(item.getUrl(), downloadTask);
                }
            }
            if (downloadTask != null) {
                displayItems.get(index).setProgress(downloadTask.progress);
                downloadTask.setProgressListener(this);
                // hasNone covers items with no task, status NONE, or FINISH whose directory or
                // target is missing. hasRun covers waiting, loading and unzipping. hasPaused
                // covers pause, error and network error.
                if (downloadTask.progress.status == Progress.NONE) {
                    hasNone = true;
                } else if (downloadTask.progress.status == Progress.FINISH) {
                    // 已完成但文件不存在时视为未下载
                    if (!TextUtils.isEmpty(downloadTask.progress.downloadTarget)) {
                        DsTarget target = GsonUtils.fromJson(downloadTask.progress.downloadTarget, DsTarget.class);
                        String vciPath = VciDBManager.getVciDBDir(target.getCountry(), target.getBrand());
                        File vciFile = new File(vciPath);
                        if (!vciFile.exists()) {
                            hasNone = true;
                        }
                    } else {
                        hasNone = true;
                    }
                }
                switch (downloadTask.progress.status) {
                    case Progress.WAITING:
                    case Progress.LOADING:
                    case Progress.UNZIPPING:
                        hasRun = true;
                        break;
                    case Progress.PAUSE:
                    case Progress.ERROR:
                    case Progress.NET_ERROR:
                        hasPaused = true;
                        break;
                    default:
                        break;
                }
            } else {
                hasNone = true;
            }
        }
        // Priority order: any item not downloaded or paused gives 1, otherwise any running item
        // gives 2, otherwise 0. Example: one item finished on disk plus one loading gives 2;
        // adding one paused item gives 1; an empty list gives 0 and hides the button.
        if (hasNone || hasPaused) {
            setUpdateState(1);
        } else if (hasRun) {
            // 暂停所有
            setUpdateState(2);
        } else {
            setUpdateState(0);
        }
        updateRightButton(getUpdateState());
        vinAdapter.notifyDataSetChanged();
    }

    public synchronized int getUpdateState() {
        return updateState;
    }

    /*
        取消所有下载
     */
    public void cancelAllDownloads() {
        // 从后向前暂停
        for (int index = displayItems.size() - 1; index >= 0; index--) {
            DownloadVinDbData item = displayItems.get(index);
            downloadPresenter.pauseOrRemove(item);
        }
    }

    /**
     * 设置更新状态
     */
    public synchronized void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    public void initData() {
        // Loading text shown while the intent's list is read.
        LoadingDialog.show(getActivity(), "正在加载数据...", false, false, null);
        Bundle bundle = getIntent().getExtras();
        // The screen title comes from the "functionName" extra.
        String title = bundle.getString("functionName");
        mTitleBar.setTitleText(title);
        mTitleBar.setLeftIcon(R.drawable.back);
        // 初始化右侧按钮
        mTitleBar.setRightText(R.string.title_right_load_getall);
        mLead.setVisibility(View.GONE);

        // When the extra is missing or empty, the tip text is shown instead of the list.
        allItems = bundle.getParcelableArrayList("updateVinInfo");
        if (allItems != null && allItems.size() > 0) {
            showVinList();
        } else {
            showEmptyMessage("查询不到升级信息");
        }
        // 设置下载监听
        downloadPresenter = new VciPathDownloadPresenter(this, this);
        // Dismissed here as well because only the non-empty path goes through showVinList, which
        // also dismisses it.
        LoadingDialog.dismiss();
        // Runs after the list is filled, so that tasks and the button state match the items now
        // displayed.
        refreshDownloadStatus();
    }

    public void initView() {
        vinListView = (ListView) findViewById(R.id.brand_vin_list_rv);
        noUpdateLayout = (RelativeLayout) findViewById(R.id.vin_update_none_rl);
        updateListLayout = (RelativeLayout) findViewById(R.id.vin_update_list_rl);
        updateTipText = (TextView) findViewById(R.id.update_tip_message_tv);
        sideBar = (WaveSideBar) findViewById(R.id.online_sidebar);
        // A placeholder adapter over the still-empty displayItems, so that refreshDownloadStatus
        // can always notify an adapter even when no items arrive.
        vinAdapter = new VinDownloadAdapter(context, displayItems);
        vinListView.setAdapter(vinAdapter);
        vinListView.setOnItemClickListener(this);

        // 监听标题栏按钮
        mTitleBar.setOnTitleBarViewClickListener(new TitleBar.OnTitleBarViewClickListener() {
            @Override
            public void onTitleBarLeftViewClickListener() {
                // 返回键的逻辑
                UpdateVinDbActivity.this.onBackPressed();
                // Plays the left-to-right slide animation for the exit.
                UpdateVinDbActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }

            @Override
            public void onTitleBarTitleTextClickListener() {

            }

            @Override
            public void onTitleBarRightViewClickListener() {
                if (NetWorkUtils.isNetworkAvailable(getActivity()) == 0) {
                    ToastUtil.showToastResWithDuration(getActivity(), R.string.no_network, Toast.LENGTH_SHORT);
                    return;
                }
                // 右侧按钮控制全部
                if (updateState == 1) {
                    updateState = 2;
                    startAllDownloads();
                } else if (updateState == 2) {
                    updateState = 1;
                    pauseAllDownloads();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    /*
        车型列表项点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (NetWorkUtils.isNetworkAvailable(getActivity()) == 0) {
            ToastUtil.showToastResWithDuration(getActivity(), R.string.no_network, Toast.LENGTH_SHORT);
            return;
        }
        // position indexes displayItems, the list the adapter shows. Finished items are ignored,
        // and any other item is added or resumed through the presenter.
        if (displayItems != null && displayItems.size() > 0) {
            // 已经下载完成则不再处理
            Progress progress = displayItems.get(position).getProgress();
            if (progress != null && progress.status == Progress.FINISH) {
                return;
            }
            DownloadVinDbData item = displayItems.get(position);
            downloadPresenter.addOrResume(item);
        }
    }

    @Override
    public void onProgress(Progress progress) {
        int index;
        boolean isAllFinished = true;
        boolean hasDownloading = false;

        // isAllFinished ends true only if every item's stored progress already reads FINISH when
        // visited. The matching item is checked before its new progress is stored. The loop breaks
        // at the matching item unless it is FINISH and all before it were finished; after such a
        // match, it breaks at the first unfinished item.
        for (index = 0; index < allItems.size(); index++) {
            if (allItems.get(index).getProgress() != null &&
                    allItems.get(index).getProgress().status == Progress.FINISH) {
            } else if (hasDownloading) {
                isAllFinished = false;
                break;
            } else {
                isAllFinished = false;
            }
            if (allItems.get(index).getRouteInfo().getUrl().equals(progress.tag)) {
                // allItems and displayItems share these objects, so the adapter shows the new
                // progress after the notify.
                allItems.get(index).setProgress(progress);
                vinAdapter.notifyDataSetChanged();
                if (progress.status == Progress.FINISH) {
                    if (!isAllFinished) {
                        break;
                    }
                    hasDownloading = true;
                } else {
                    isAllFinished = false;
                    break;
                }
            }
        }
        // State 0 hides the right button once everything is finished.
        if (isAllFinished) {
            setUpdateState(0);
            updateRightButton(getUpdateState());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (vinAdapter != null) {
            // Redraws the list on return to this screen, since progress may have changed
            // meanwhile.
            vinAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_update_vin_db;
    }

    /**
     * Equal letters compare as 0. "@" sorts before any other letter, "#" after any other, and the
     * rest compare as strings. Example: "#" against "A" returns 1, so "#" goes last;
     * Collections.sort keeps equal letters in their prior order.
     */
    private static class VehicleSortComparator implements Comparator<DownloadVinDbData> {
        @Override
        public int compare(DownloadVinDbData first, DownloadVinDbData second) {
            if (first.getSortLetter().equals(second.getSortLetter())) {
                return 0;
            } else if (first.getSortLetter().equals("@")
                    || second.getSortLetter().equals("#")) {
                return -1;
            } else if (first.getSortLetter().equals("#")
                    || second.getSortLetter().equals("@")) {
                return 1;
            }
            return first.getSortLetter().compareTo(second.getSortLetter());
        }
    }
}
