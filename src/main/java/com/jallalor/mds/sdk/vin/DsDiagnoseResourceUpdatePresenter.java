/*
 * Checks a platform endpoint for diagnosis resource updates and keeps the vehicles whose installed
 * version is older than the server's maximum version. The installed version is the third CSV
 * column of Car_Type_Num.txt under the vehicle's client path. It then queues those vehicles in
 * mSortBrandList and walks the queue one index at a time through mDownloadAllHandler, starting,
 * resuming or restarting each download. Finished downloads are recorded in DsDownloadResourceDB on
 * a worker thread and confirmed to the server. The query methods overwrite the shared mCallback
 * and mLifecycleOwner. startDownload appends to the queue while addTaskToDownload replaces it, so
 * the last caller's listener and owner win.
 */
package com.jallalor.mds.sdk.vin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.lifecycle.LifecycleOwner;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.VersionUtil;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.httpbean.DownloadVehicleData;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.okhttp.db.DsDownloadResourceDB;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.download.OkHttpDownloadManager;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.presenter.VehicleDownloadManager;
import com.jallalor.mds.sdk.util.FileLineReader;
import com.jallalor.mds.sdk.vin.bean.BaseRsp;
import com.jallalor.mds.sdk.vin.bean.DsDiagnoseResourceInfo;
import com.jallalor.mds.sdk.vin.bean.DsTarget;
import com.jallalor.mds.sdk.vin.http.entity.RxDownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import rxhttp.wrapper.param.RxHttp;

/**
 * 诊断资源更新列表查询
 */
public class DsDiagnoseResourceUpdatePresenter {

	/**
	 * Message code whose arg1 carries the next queue index to process.
	 */
	private static final int MSG_DOWNLOAD_ITEM = 0;

	/**
	 * Set by each queryUpdate or timingQueryUpdate call, so only the most recent caller receives
	 * results.
	 */
	private IDsDiagnoseResourceUpdateQueryCallback mCallback;
	private LifecycleOwner mLifecycleOwner;
	private Context mContext;

	/**
	 * Download queue walked by index in startDownloadAllHandler; autoUpdate clears it,
	 * startDownload appends to it and addTaskToDownload swaps it for the caller's list.
	 */
	private List<DownloadVehicleData> mSortBrandList = new ArrayList<>();
	private ProgressListener mProgressListener;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates this presenter, so
	 * each queue step runs on that thread.
	 */
	private Handler mDownloadAllHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_DOWNLOAD_ITEM) {
				// arg1 is the index already advanced by the previous step.
				startDownloadAllHandler(msg.arg1);
			}
		}
	};


	/**
	 * Returns the result of VersionUtil.isOlderThan(local, maxver). The local version stays empty
	 * when the type file is missing, unreadable or has fewer than three columns. For example, a
	 * first line "a,b,2.0.1" yields local version "2.0.1".
	 */
	public static boolean checkVehicleVersion(VehicleData data) {
		String version = "";
		// Server paths may use backslashes; converting them keeps the built path valid on Android.
		String clientPath = data.getClientPath().replace("\\", "/");
		File typeFile = new File(StoragePaths.diagnosisProgramDir + File.separator + clientPath + File.separator + "Car_Type_Num.txt");
		if (typeFile.exists()) {
			List<String> fileContent = FileLineReader.readLinesAsCsv(typeFile);
			String[] csvStrings = null;
			if (fileContent != null && fileContent.size() > 0) {
				if (fileContent.get(0) != null) {
					csvStrings = fileContent.get(0).split(",");
				}
			}
			if (csvStrings != null && csvStrings.length > 2) {
				version = csvStrings[2];
			}
		}
		return VersionUtil.isOlderThan(version, data.getMaxver());
	}

	/**
	 * A null input gives an empty list. Each entry that needs an update is added as the result of
	 * its clone().
	 */
	public static List<VehicleData> getNeedUpdateVehicleData(List<VehicleData> vehicleDataList) {
		List<VehicleData> needUpdateList = new ArrayList<>();
		if (vehicleDataList == null) {
			return needUpdateList;
		}
		for (VehicleData data : vehicleDataList) {
			if (checkVehicleVersion(data)) {
				needUpdateList.add((VehicleData) data.clone());
			}
		}
		return needUpdateList;
	}

	/**
	 * 回调更新信息
	 *
	 * @param vehicleDataList
	 */
	private void callBackUpdateInfo(List<VehicleData> vehicleDataList) {
		if (mCallback != null) {
			// Results from the plain query are filtered against local versions before being handed
			// on.
			mCallback.resourceUpdateInfo(getNeedUpdateVehicleData(vehicleDataList));
		}
	}

	private void callbackFailure(Throwable e) {
		if (mCallback != null) {
			mCallback.checkResourceUpdateFailure(e);
		}
	}

	/**
	 * 检测是否需要更新
	 *
	 * @param rspDiagnoseResourceUpdate
	 */
	private void handleQueryResponse(RspDiagnoseResourceUpdate rspDiagnoseResourceUpdate) {
		// A null response is dropped without calling either callback method.
		if (rspDiagnoseResourceUpdate != null) {
			callBackUpdateInfo(rspDiagnoseResourceUpdate.getData());
		}
	}

	/**
	 * 定时查询更新-- 回调信息
	 *
	 */
	private void handleTimingQueryResponse(RspDiagnoseResourceUpdate rspDiagnoseResourceUpdate) {
		// Unlike handleQueryResponse, the list is passed on without filtering against local
		// versions.
		Logger.d("TAG", "rspDiagnoseResourceUpdate : " + GsonUtils.toJsonStr(rspDiagnoseResourceUpdate));

		if (rspDiagnoseResourceUpdate != null && mCallback != null) {
			mCallback.resourceUpdateInfo(rspDiagnoseResourceUpdate.getData());
		} else {
			// callbackFailure itself skips a null callback, so with no callback nothing is
			// reported.
			callbackFailure(new Throwable());
		}
	}


	/**
	 * 添加任务下载进下载列表
	 *
	 * @param lifecycleOwner
	 * @param downloadVehicleDataChecked
	 * @param apkDownloadCallback
	 */
	public void addTaskToDownload(LifecycleOwner lifecycleOwner, List<DownloadVehicleData> downloadVehicleDataChecked, ProgressListener apkDownloadCallback) {
		this.mLifecycleOwner = lifecycleOwner;
		mProgressListener = apkDownloadCallback;
		//1.判断有无选择 品牌
		if (downloadVehicleDataChecked == null || downloadVehicleDataChecked.size() <= 0) {
			Progress progress = new Progress();
			progress.status = Progress.ERROR;
			if (apkDownloadCallback != null) {
				apkDownloadCallback.onProgress(progress);
			}
		}
		//2.存在选择品牌
		else {
			// Keeps a reference to the caller's list rather than a copy, and starts the walk at
			// index 0.
			mSortBrandList = downloadVehicleDataChecked;
			startDownloadAllHandler(0);
		}
	}

	//分品牌 自动更新车型，
	public void autoUpdate(LifecycleOwner owner, final IDsRxDownloadListener<VehicleData> listener) {
		// Clears the queue so the following startDownload call only queues this query's results.
		mLifecycleOwner = owner;
		mSortBrandList.clear();
		queryUpdate(owner, new IDsDiagnoseResourceUpdateQueryCallback() {
			@Override
			public void resourceUpdateInfo(List<VehicleData> vehicleDataList) {
				// The listener only hears about query failures; downloads run with a null progress
				// listener.
				if (vehicleDataList != null && vehicleDataList.size() > 0) {
					//有更新 执行下载
					startDownload(mLifecycleOwner, vehicleDataList, null);
				}
			}

			@Override
			public void checkResourceUpdateFailure(Throwable e) {
				if (listener != null) {
					listener.apkDownloadError(new RxDownloadInfo<VehicleData>(), e);
				}
			}
		});
	}

	/**
	 * 配置页点击分品牌 自动安装，查询更新
	 *
	 * @param owner
	 * @param apkDownloadCallback
	 */
	public void autoUpdateFromHjg(Context context, LifecycleOwner owner, final ProgressListener apkDownloadCallback) {
		// mContext is stored here because queued items without an existing task create a
		// VehicleDownloadManager with it.
		mLifecycleOwner = owner;
		this.mContext = context;
		mSortBrandList.clear();
		queryUpdate(owner, new IDsDiagnoseResourceUpdateQueryCallback() {
			@Override
			public void resourceUpdateInfo(List<VehicleData> vehicleDataList) {
				if (vehicleDataList != null && vehicleDataList.size() > 0) {
					//有更新 执行下载
					startDownload(mLifecycleOwner, vehicleDataList, apkDownloadCallback);
				}
			}

			@Override
			public void checkResourceUpdateFailure(Throwable e) {
				if (apkDownloadCallback != null) {
					Progress progress = new Progress();
					progress.status = Progress.ERROR;
					apkDownloadCallback.onProgress(progress);
				}
			}
		});
	}


	/**
	 * 安装成功确认
	 */
	public void confirmUpdate(LifecycleOwner owner, String country, String brand, String version) {
		Logger.d("TAG", "ConfirmUpdateFinish--> country:" + country + " , brand : " + brand + " , version : " + version);

		// Without an owner the confirmation is skipped, since the request is bound to that owner's
		// lifecycle. Success and error results are both ignored.
		if (owner != null) {
			RxHttp.get(AppConfig.dsPlatformUrl)
					.add("method", "ds.resource.confirm")
					.add("type", "diagnose")
					.add("target", getDownloadTarget(country, brand, version))
					.asObject(BaseRsp.class)
					.as(com.rxjava.rxlife.RxLife.asOnMain(owner))
					.subscribe(rsp -> {
						//Do Nothing
					}, e -> {
					});
		}
	}


	/**
	 * 查询诊断资源更新
	 */
	public void queryUpdate(LifecycleOwner owner, IDsDiagnoseResourceUpdateQueryCallback callback) {
		// Overwrites the shared callback and owner. The response is delivered on the main thread
		// and ends in handleQueryResponse or callbackFailure.
		this.mCallback = callback;
		this.mLifecycleOwner = owner;
		RxHttp.get(AppConfig.dsPlatformUrl)
				.add("method", "ds.resource.diagnose.query")
				.asObject(RspDiagnoseResourceUpdate.class)
				.as(com.rxjava.rxlife.RxLife.asOnMain(mLifecycleOwner))
				.subscribe(rspDiagnoseResourceUpdate -> {
					handleQueryResponse(rspDiagnoseResourceUpdate);
				}, throwable -> {
					callbackFailure(throwable);
				});
	}

	/**
	 * 特征码上报 需要更新的车辆信息
	 * 定时查询诊断资源更新通知
	 */
	public void timingQueryUpdate(String uploadJson, LifecycleOwner owner, IDsDiagnoseResourceUpdateQueryCallback callback) {
		// Same query as queryUpdate, but sent as a form POST carrying uploadDiagnoseJson, and its
		// result is not filtered by local version.
		this.mCallback = callback;
		this.mLifecycleOwner = owner;
		RxHttp.postForm(AppConfig.dsPlatformUrl)
				.add("method", "ds.resource.diagnose.query")
				.add("uploadDiagnoseJson", uploadJson)
				.asObject(RspDiagnoseResourceUpdate.class)
				.as(com.rxjava.rxlife.RxLife.asOnMain(mLifecycleOwner))
				.subscribe(rspDiagnoseResourceUpdate -> {
					handleTimingQueryResponse(rspDiagnoseResourceUpdate);
				}, throwable -> {
					callbackFailure(throwable);
				});

	}

	/**
	 * Serialises country, brand and version into the JSON "target" parameter of the confirm
	 * request.
	 */
	private String getDownloadTarget(String country, String brand, String version) {
		DsTarget dsTarget = new DsTarget();
		dsTarget.setCountry(country);
		dsTarget.setBrand(brand);
		dsTarget.setVersion(version);
		return GsonUtils.toJsonStr(dsTarget);
	}


	/**
	 * 开启循环下载
	 *
	 * @param position
	 */
	private void startDownloadAllHandler(final int position) {
		OkHttpDownloadManager manager = OkHttpDownloadManager.getInstance();
		// The chain stops once position reaches the queue size. With three items, indexes 0, 1 and
		// 2 each post the next index, and index 3 does nothing.
		if (position < mSortBrandList.size()) {
			// The next step is posted 100 ms ahead before the current item is handled, so items
			// start in turn without waiting for earlier downloads to finish.
			Message message = new Message();
			message.what = MSG_DOWNLOAD_ITEM;
			message.arg1 = position + 1;
			mDownloadAllHandler.sendMessageDelayed(message, 100L);

			// Queue entries are DownloadVehicleData, and they are read here as VehicleData.
			VehicleData itemData = mSortBrandList.get(position);

			// Tasks are keyed by vehicle number. An item without a task gets a fresh download,
			// while an existing task is steered by its stored status.
			DownloadTask task = manager.getDownloadTask(itemData.getVehiclenum());
			if (task == null) {
				VehicleDownloadManager newDownload = new VehicleDownloadManager(mContext, mProgressListener);
				newDownload.startOrResumeDownload(itemData,
						AppConfig.imsClientNewUrl,
						"018021",
						true);
			} else {
				if (mProgressListener != null) {
					// Reattaches the current listener so progress of a task created earlier
					// reaches this caller.
					task.setProgressListener(mProgressListener);
				}
				//写入国家和品牌
				Progress listenProgress = task.progress;
				listenProgress.country = itemData.getEnCountry();
				listenProgress.brand = itemData.getEnBrand();
				switch (listenProgress.status) {
					case Progress.FINISH:
					case Progress.DOWNLOAD_FINISH:
						// A finished download whose unzip directory is gone is downloaded again
						// rather than reported.
						File installFile = new File(listenProgress.unzipPath);
						if (!installFile.exists()) {
							task.restart();
							break;
						}
						// The install is recorded and confirmed, and the finished progress is
						// replayed to the listener.
						saveDiagnoseResourceInfo(listenProgress);
						if (mProgressListener != null) {
							mProgressListener.onProgress(listenProgress);
						}
						break;
					case Progress.NONE:
					case Progress.PAUSE:
						task.start();
						break;
					case Progress.ERROR:
						task.restart();
						break;
					// Tasks in any other status are left running as they are.
					default:
						break;

				}
			}
		}

	}

	/**
	 * 保存本地的诊断资源信息
	 *
	 * @param progress
	 */
	public void saveDiagnoseResourceInfo(Progress progress) {
		if (progress != null) {
			// Each call gets its own single-thread executor. Locking on the class object keeps
			// saves from several calls from running at once.
			Executors.newSingleThreadExecutor().execute(() -> {
				synchronized (DsDiagnoseResourceUpdatePresenter.class) {
					DsDiagnoseResourceInfo diagnoseResourceInfo = new DsDiagnoseResourceInfo();
					String unzipPath = progress.unzipPath;
					String country = "";
					String brand = "";
					if (unzipPath != null) {
						// The last two path segments give country and brand. For example,
						// "/data/CN/BMW" gives country "CN" and brand "BMW"; a path without a
						// separator leaves both empty.
						String[] split = unzipPath.split("/");
						if (split.length > 1) {
							country = split[split.length - 2];
							brand = split[split.length - 1];
						}
					}
					diagnoseResourceInfo.setCountry(country);
					diagnoseResourceInfo.setBrand(brand);
					diagnoseResourceInfo.setVersion(progress.fileVersion);
					diagnoseResourceInfo.setTag(progress.tag);
					diagnoseResourceInfo.setUnzipPath(unzipPath);
					diagnoseResourceInfo.setUrl(progress.url);
					DsDownloadResourceDB.saveDsDiagnoseResourceInfo(diagnoseResourceInfo);
					// 安装完成 回调
					confirmUpdate(mLifecycleOwner, country, brand, progress.fileVersion);
				}
			});
		}
	}

	/**
	 * 校验本地的车型版本，小于需要更新的列表 ，则下载
	 * 本地没有这些文件 ，直接下载全部
	 *
	 * @param vehicleDataSArrayList
	 */
	public void startDownload(LifecycleOwner owner, List<VehicleData> vehicleDataSArrayList, ProgressListener apkDownloadCallback) {
		// Replaces the shared owner and listener even when the listener is null, as autoUpdate
		// passes.
		this.mLifecycleOwner = owner;
		this.mProgressListener = apkDownloadCallback;
		OkHttpDownloadDB db = OkHttpDownloadDB.getInstance();
		OkHttpDownloadManager manager = OkHttpDownloadManager.getInstance();
		for (VehicleData vehicle : vehicleDataSArrayList) {
			DownloadVehicleData vehicleData = new DownloadVehicleData(vehicle);
			// Looks up the stored download record by vehicle number to decide whether to reuse it
			// or start fresh.
			Progress progress = db.get(vehicle.getVehiclenum());
			if (progress != null) {
				//下载的本地版本低于接口更新拉取的最新版本
				if (VersionUtil.isOlderThan(progress.fileVersion, vehicle.getMaxver())) {
					// 更新的版本比本地下载的版本高，删除下载和下载任务数据
					db.delete(vehicle.getVehiclenum());
					// Removing both the record and the task makes startDownloadAllHandler find no
					// task and start a new download of the newer version.
					manager.removeDownloadTask(vehicle.getVehiclenum());
				} else {
					//下载的本地版本等于或者高于接口更新拉取的最新版本
					vehicleData.setProgress(progress);
				}
			}
			// Every vehicle is queued whether or not a record was reused.
			mSortBrandList.add(vehicleData);
		}
		// Walks the whole queue from index 0, including any entries appended earlier.
		startDownloadAllHandler(0);

	}


}
