/*
 * Shows the vehicle packages in a LoadInfo passed by intent, lets the user download one package by
 * tapping it or all of them from the title bar's right button, and keeps that button in step with
 * the download state. On binding, each server entry is wrapped and joined with its saved Progress,
 * and saved progress for an older file version is discarded. The shared list sortedVehicles backs
 * the adapter, the side bar index and every download loop, while vehicles keeps the server order.
 * The synchronized state field (1, 2 or other) is set from task statuses, network changes and
 * progress callbacks, and only then pushed to the title bar. "Download all" runs as a Handler
 * chain that starts one item every 50 ms.
 */
package com.jallalor.mds.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jallalor.mds.adapter.VehicleListAdapter;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.dialog2.InformationDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.util3.VersionUtil;
import com.jallalor.mds.sdk.httpbean.DownloadVehicleData;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.entity.LoadInfo;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.download.OkHttpDownloadManager;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.pinyin.PinyinHelper;
import com.jallalor.mds.sdk.presenter.VehicleDownloadManager;
import com.jallalor.mds.sdk.util.StorageUtil;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sort.SortIndexBuilder;
import com.jallalor.mds.sort.WaveSideBar;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OnLineLoadDetailActivity extends ActivityBase implements AdapterView.OnItemClickListener, ProgressListener {

    private ListView listView;
    private WaveSideBar sideBar;
    private FrameLayout updateContent;
    private RelativeLayout noUpdateLayout;

    private VehicleListAdapter adapter;
    private VehicleDownloadManager presenter;
    /**
     * Letters shown in the side bar, rebuilt from sortedVehicles each time the list is refreshed.
     */
    private String[] indexItems;
    /**
     * Items in the order the server sent them, used to restore that order when the side bar is
     * released.
     */
    private List<DownloadVehicleData> vehicles = new ArrayList<>();
    /**
     * The adapter holds this same list object, so it is refilled in place with clear and addAll
     * rather than replaced.
     */
    private List<DownloadVehicleData> sortedVehicles = new ArrayList<>();

    // 1 显示全部下载 2 显示全部暂停 其他 隐藏右侧按钮
    private int state = 1;

    /**
     * Kept in a field so the OK button's listener can dismiss the dialog that showAlert built most
     * recently.
     */
    private InformationDialog dialog = null;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                int position = msg.arg1;
                downloadItem(position);
                // Once the chain has passed the last item (for example, position 5 in a 5-item
                // list), downloadItem posts nothing more, so the loading dialog is closed here.
                if (position >= sortedVehicles.size()) {
                    LoadingDialog.dismiss();
                }
            }
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so it only listens while the screen is
     * in front.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                handleNetworkChange();
            }
        }
    };

    /**
     * Fills sortedVehicles with the given items in their input order (no sorting happens here) and
     * rebuilds the index letters from each item's sort letter. A null list leaves the current list
     * and index unchanged.
     */
    private void refreshSortedList(List<DownloadVehicleData> children) {
        if (children == null) {
            return;
        }

        sortedVehicles.clear();
        sortedVehicles.addAll(assignSortLetters(children));
        ArrayList<String> indexList = new ArrayList<>();
        for (VehicleData loadData : sortedVehicles) {
            indexList.add(loadData.getSortLetter());
        }
        indexItems = SortIndexBuilder.build(indexList);
    }

    /**
     * Changes the given items in place and returns the same list. If a brand's pinyin starts with
     * "b", the item gets "B". If it starts with a digit such as "3", the item gets "#". An empty
     * pinyin leaves the item's letter as it was.
     */
    private List<DownloadVehicleData> assignSortLetters(List<DownloadVehicleData> children) {
        PinyinHelper pinyinHelper = PinyinHelper.getInstance();
        for (int i = 0; i < children.size(); i++) {
            String mHZstring = pinyinHelper.getPinyin(children.get(i).getVehicleBrand());
            if (!"".equals(mHZstring)) {
                String sortString = mHZstring.trim().substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    children.get(i).setSortLetter(sortString.toUpperCase());
                } else {
                    children.get(i).setSortLetter("#");
                }
            }
        }
        return children;
    }

    /**
     * Read and written only through these synchronized accessors, because the network receiver,
     * the title bar and progress callbacks all change it.
     */
    private synchronized int getState() {
        return state;
    }

    /**
     * The dialog cannot be cancelled, so only its OK button closes it.
     */
    private void showAlert(String text) {
        InformationDialog.InformationDialogBuilder builder = new InformationDialog.InformationDialogBuilder(
                getActivity());
        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(text);
        builder.setOkButton(getResources().getString(R.string.bn_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OnLineLoadDetailActivity.this.dialog.dismiss();
                    }
                });

        dialog = builder.build();
        dialog.setOwnerActivity(getActivity());
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Rebuilds everything from a server response; a null response gives an empty list. For each
     * entry, saved progress is reused only if its file version is not older than the server's
     * maxver. Otherwise the saved record and the in-memory task are both removed, so the item
     * counts as "needs download".
     */
    private void bindVehicles(List<VehicleData> response) {
        vehicles.clear();
        OkHttpDownloadDB downloadDb = OkHttpDownloadDB.getInstance();
        OkHttpDownloadManager downloadManager = OkHttpDownloadManager.getInstance();
        if (response != null) {
            for (VehicleData d : response) {
                DownloadVehicleData newD = new DownloadVehicleData(d);
                Progress dbProgress = downloadDb.get(d.getVehiclenum());
                if (dbProgress != null) {
                    if (VersionUtil.isOlderThan(dbProgress.fileVersion, d.getMaxver())) {
                        downloadDb.delete(d.getVehiclenum());
                        downloadManager.removeDownloadTask(d.getVehiclenum());
                    } else {
                        newD.setProgress(dbProgress);
                    }
                }
                vehicles.add(newD);
            }
        }

        // Sorting letters, index and side bar must be ready before the new adapter is built, and
        // the button state comes last because it reads sortedVehicles.
        refreshSortedList(vehicles);
        initSideBar();
        adapter = new VehicleListAdapter(context, sortedVehicles);
        listView.setAdapter(adapter);
        listView.setSelection(0);

        refreshDownloadState(true);
    }

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkReceiver, filter);
    }

    /**
     * The side bar gets the index computed by refreshSortedList, so it must be called after it.
     */
    private void initSideBar() {
        sideBar.setIndexItems(indexItems);
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index, boolean isUp) {
                onSideBarSelect(index, isUp);
            }
        });
    }

    /**
     * Losing the network only switches the button back to "download all"; running tasks are not
     * cancelled here.
     */
    private void handleNetworkChange() {
        if (NetWorkUtils.isNetworkAvailable(getActivity()) == 0) {
            setState(1);
            updateRightButton(getState());
        }
    }

    /**
     * Removing the pending "what 0" messages first stops the download-all chain before the tasks
     * are cancelled, so a queued message cannot start another item afterwards.
     */
    private synchronized void pauseDownloads() {
        handler.removeMessages(0);
        cancelAllTasks();
        setState(1);
        updateRightButton(getState());
    }

    private synchronized void setState(int state) {
        this.state = state;
    }

    /**
     * Builds an empty adapter on sortedVehicles at first; bindVehicles replaces it once data is
     * available.
     */
    private void initView() {
        listView = (ListView) findViewById(R.id.listViewTwo);
        sideBar = (WaveSideBar) findViewById(R.id.online_sidebar);
        updateContent = (FrameLayout) findViewById(R.id.flUpdateContent);
        noUpdateLayout = (RelativeLayout) findViewById(R.id.rlNoUpdate);

        listView.setOnItemClickListener(this);
        adapter = new VehicleListAdapter(context, sortedVehicles);
        listView.setAdapter(adapter);

        mTitleBar.setOnTitleBarViewClickListener(new TitleBar.OnTitleBarViewClickListener() {
            @Override
            public void onTitleBarRightViewClickListener() {
                if (getState() == 1) {
                    // 全部下载
                    startDownloadAll();
                } else if (getState() == 2) {
                    // 全部暂停
                    pauseDownloads();
                }


            }

            @Override
            public void onTitleBarLeftViewClickListener() {
                OnLineLoadDetailActivity.this.onBackPressed();
                OnLineLoadDetailActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }

            @Override
            public void onTitleBarTitleTextClickListener() {

            }
        });
    }

    /**
     * While the side bar is being dragged, the list is sorted by letter and scrolled to that
     * letter's first row. When isUp is true, the server order is restored from vehicles and the
     * list scrolls to the top.
     */
    private void onSideBarSelect(String index, boolean isUp) {
        if (isUp) {
            sortedVehicles.clear();
            sortedVehicles.addAll(assignSortLetters(vehicles));
            adapter.notifyDataSetChanged();
            listView.setSelection(0);
        } else {
            Collections.sort(sortedVehicles, new SortLetterComparator());
            adapter.notifyDataSetChanged();
            // 该字母首次出现的位置
            int position = adapter.getPositionForSection(index.charAt(0));
            // The adapter returns -1 when no row starts with the chosen letter, and in that case
            // the list is not scrolled.
            if (position != -1) {
                listView.setSelection(position);
            }
        }
    }

    /**
     * The free-space limit is 100 * 1024 * 1024 = 104,857,600 bytes, and exactly that amount is
     * already refused.
     */
    private void startDownloadAll() {
        if (NetWorkUtils.isNetworkAvailable(getActivity()) == 0) {
            ToastUtil.showToastResWithDuration(getActivity(), R.string.no_network, Toast.LENGTH_SHORT);
        } else if (StorageUtil.getDataPartitionAvailableBytes() <= 100 * 1024 * 1024L) {
            showAlert("检测到系统剩余的存储空间不足100M，无法进行全部下载，请注意清理存储空间。");
        } else {
            // Starts the chain at position 0 and switches the button to "pause all" at once,
            // before any task reports progress.
            downloadItem(0);
            setState(2);
            updateRightButton(getState());
        }
    }

    /**
     * Posts the next position before starting this one, so the chain keeps going whatever the
     * start call does. A position past the end posts nothing, which ends the chain. An item with a
     * registered task is resumed; any other item is started.
     */
    private void downloadItem(int position) {
        OkHttpDownloadManager downloadManager = OkHttpDownloadManager.getInstance();
        if (position < sortedVehicles.size()) {
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = position + 1;
            handler.sendMessageDelayed(msg, 50);

            DownloadVehicleData data = sortedVehicles.get(position);
            if (downloadManager.getDownloadTask(data.getVehiclenum()) == null) {

                presenter.startOrResumeDownload(data, AppConfig.imsClientNewUrl, "0180251", true);
            } else {
                presenter.resumeDownload(data);
            }
        }
    }

    private void updateRightButton(int state) {
        if (state == 1) {
            mTitleBar.setRightText(R.string.title_right_load_getall);
        } else if (state == 2) {
            mTitleBar.setRightText(R.string.title_right_load_pause);
        } else {
            mTitleBar.setRightTextVisibility(View.GONE);
        }
    }

    /**
     * Creates a task again from the saved Progress when none is registered, and attaches this
     * activity as the listener of every task. Any item that needs a download or needs to continue
     * sets state 1; otherwise any running item sets 2; otherwise 0 hides the button. For example,
     * [LOADING, PAUSE] gives 1, [LOADING, FINISH] gives 2, and an empty list gives 0.
     */
    private void refreshDownloadState(boolean refreshListView) {
        boolean needDownload = false;
        boolean inLoading = false;
        boolean needContinue = false;
        OkHttpDownloadManager downloadManager = OkHttpDownloadManager.getInstance();
        for (int i = 0; i < sortedVehicles.size(); i++) {
            DownloadTask task = downloadManager.getDownloadTask(sortedVehicles.get(i).getVehiclenum());
            if (task == null) {
                Progress progress = OkHttpDownloadDB.getInstance().get(sortedVehicles.get(i).getVehiclenum());
                if (progress != null) {
                    task = new DownloadTask(progress, this);
                    downloadManager.addDownloadTask(sortedVehicles.get(i).getVehiclenum(), task);
                }
            }
            if (task != null) {
                sortedVehicles.get(i).setProgress(task.progress);
                task.setProgressListener(this);
                switch (task.progress.status) {
                    case Progress.FINISH:
                        // A finished item whose unzipped folder is gone counts as needing a
                        // download again.
                        File unzipFile = new File(task.progress.unzipPath);
                        if (!unzipFile.exists()) {
                            needDownload = true;
                        }
                        break;
                    case Progress.NONE:
                        needDownload = true;
                        break;
                    case Progress.UNZIPPING:
                    case Progress.LOADING:
                    case Progress.WAITING:
                        inLoading = true;
                        break;
                    case Progress.PAUSE:
                    case Progress.ERROR:
                    case Progress.NET_ERROR:
                        needContinue = true;
                        break;
                }
            } else {
                needDownload = true;
            }
        }
        if (needDownload || needContinue) {
            setState(1);
        } else if (inLoading) {
            setState(2);
        } else {
            setState(0);
        }
        updateRightButton(getState());

        adapter.notifyDataSetChanged();
    }

    /**
     * Goes from the last item to the first and asks the presenter to cancel each one.
     */
    public void cancelAllTasks() {
        OkHttpDownloadManager downloadManager = OkHttpDownloadManager.getInstance();
        for (int i = sortedVehicles.size() - 1; i >= 0; i--) {
            DownloadVehicleData data = sortedVehicles.get(i);
            presenter.cancelDownload(data);
        }
    }

    /**
     * A null or empty list shows the "no update" layout. The list is still bound, so any old items
     * are cleared.
     */
    public void showVehicles(List<VehicleData> vehicleList) {
        if (vehicleList == null || vehicleList.size() == 0) {
            updateContent.setVisibility(View.GONE);
            noUpdateLayout.setVisibility(View.VISIBLE);
        } else {
            updateContent.setVisibility(View.VISIBLE);
            noUpdateLayout.setVisibility(View.GONE);
        }

        bindVehicles(vehicleList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        Bundle extras = getIntent().getExtras();
        // Expects the extras to hold a LoadInfo under "loadinfo"; the button starts as "download
        // all" until bindVehicles works out the real state.
        LoadInfo info = (LoadInfo) extras.getSerializable("loadinfo");
        int groupPosition = extras.getInt("groupPosition");
        String functionName = extras.getString("functionName");
        mTitleBar.setTitleText(functionName);
        mTitleBar.setLeftIcon(R.drawable.back);
        mTitleBar.setRightText(R.string.title_right_load_getall);
        mLead.setVisibility(View.GONE);

        info.getMapState();
        showVehicles(info.getList());

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_onlineupdate;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (CommonUtils.getNetworkType(context) == 0) {
            ToastUtil.showToastWithDuration(context, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
        } else {
            VehicleData data = sortedVehicles.get(position);
            long availableBytes = StorageUtil.getDataPartitionAvailableBytes();
            // A single item is refused only when the free space is strictly less than that item's
            // file size, unlike the fixed 100 MB limit used by "download all".
            if (availableBytes < data.getFilesize()) {
                showAlert("检测到系统剩余的存储空间不足，无法下载，请注意清理存储空间。");
            } else {
                presenter.startOrResumeDownload(data, AppConfig.imsClientNewUrl, "0180251", true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(networkReceiver);
    }

    /**
     * Stores the incoming progress on the item whose vehicle number equals its tag. It sets state
     * 0 (hiding the button) only if every item's progress, as read when the loop reaches it, is
     * FINISH, and the incoming progress is FINISH too. Any unfinished item stops the loop without
     * changing the state. If no item matches, the state becomes 0 only when all items are already
     * finished.
     */
    @Override
    public void onProgress(Progress progress) {
        boolean flag = true;
        // 当前任务已完成且之前的条目均已完成
        boolean matchedFinished = false;
        for (int i = 0; i < sortedVehicles.size(); i++) {
            if (sortedVehicles.get(i).getProgress() == null
                    || sortedVehicles.get(i).getProgress().status != Progress.FINISH) {
                flag = false;
                if (matchedFinished) {
                    break;
                }
            }
            // For the matching item the check above used the progress stored before this update,
            // so an item that is only now finishing leaves flag false.
            if (sortedVehicles.get(i).getVehiclenum().equals(progress.tag)) {
                sortedVehicles.get(i).setProgress(progress);
                adapter.notifyDataSetChanged();
                if (progress.status != Progress.FINISH) {
                    flag = false;
                    break;
                }
                if (!flag) {
                    break;
                }
                matchedFinished = true;
            }
        }
        if (flag) {
            setState(0);
            updateRightButton(getState());
        }
    }

    /**
     * The presenter is created again on every resume and is null before the first onResume, so the
     * download methods depend on onResume having run.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter = new VehicleDownloadManager(getActivity(), this);
        listView.setAdapter(adapter);
        registerNetworkReceiver();
    }

    /**
     * "@" sorts before every other letter and "#" after every other letter; other letters sort
     * alphabetically. For example, "#" against "B" returns 1, so "#" goes last.
     */
    private class SortLetterComparator implements Comparator<VehicleData> {

        @Override
        public int compare(VehicleData lhs, VehicleData rhs) {
            if (lhs.getSortLetter().equals(rhs.getSortLetter())) {
                return 0;
            } else if (lhs.getSortLetter().equals("@") || rhs.getSortLetter().equals("#")) {
                return -1;
            } else if (lhs.getSortLetter().equals("#") || rhs.getSortLetter().equals("@")) {
                return 1;
            } else {
                return lhs.getSortLetter().compareTo(rhs.getSortLetter());
            }
        }
    }
}
