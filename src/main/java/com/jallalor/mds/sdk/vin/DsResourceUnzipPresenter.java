/*
 * Installs downloaded diagnosis resource zips listed in DsDownloadResourceDB. A worker thread goes
 * through the pending list up to a caller-given count and unzips each valid file through
 * DsUnzipManager. When a package finishes or fails, the database records are cleaned up, files are
 * deleted, the resource info is saved and the install is confirmed to the server. Each package is
 * worth 100 progress units, and the reported percent is (finished units + current block) × 100 /
 * total units. Results reach mCallback through a WeakRefHandler, and the run is locked on the
 * class so runs don't overlap and the shared counters can be reset at the start of each run.
 */
package com.jallalor.mds.sdk.vin;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.okhttp.db.DsDownloadResourceDB;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.vin.bean.BaseRsp;
import com.jallalor.mds.sdk.vin.bean.DsDiagnoseResourceInfo;
import com.jallalor.mds.sdk.vin.bean.DsTarget;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;

import rxhttp.wrapper.param.RxHttp;

/**
 * 检查待更新的本地资源
 */
public class DsResourceUnzipPresenter {

    /**
     * Serves both as the weight of one package and as the percent scale.
     */
    private static final int BASE_PROGRESS = 100; // 底数
    private static final int CALLBACK_PROGRESS = 0;
    private static final int CALLBACK_ERROR = 1;
    private static final int CALLBACK_FINISH = 2;

    /**
     * Last percent sent; used to suppress repeated identical updates.
     */
    private int mTotalProgress;// 解压总进度
    /**
     * Total units: 100 times the number of counted packages.
     */
    private int mTotalZipSize;// 所有zip包进度累加
    /**
     * Units of packages already finished or failed; the current block's percent is added to this
     * when computing progress.
     */
    private int mProgressSize;
    private IDsResourceUnzipCallback mCallback;

    private Handler mHandler = new UnzipHandler(this);

    /**
     * Turns worker-thread messages into callback calls on the handler's thread. arg1 carries the
     * percent and obj carries the error text.
     */
    private static class UnzipHandler extends WeakRefHandler<DsResourceUnzipPresenter> {

        private final DsResourceUnzipPresenter mRef = getRef();

        public UnzipHandler(DsResourceUnzipPresenter ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CALLBACK_PROGRESS:
                    if (mRef.mCallback != null) {
                        int progress = msg.arg1;
                        mRef.mCallback.unzipProgress(progress);
                    }
                    break;
                case CALLBACK_ERROR:
                    if (mRef.mCallback != null) {
                        String message = (String) msg.obj;
                        mRef.mCallback.unzipError(message);
                    }
                    break;
                case CALLBACK_FINISH:
                    if (mRef.mCallback != null) {
                        mRef.mCallback.unzipFinish();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    public interface IDsResourceUnzipCallback {
        //解压进度
        void unzipProgress(int progress);

        //完成
        void unzipFinish();

        //解压错误
        void unzipError(String errorMsg);

    }


    /**
     * 检查本地更新
     */
    public void checkLocalResourceUnzip(final int downloadProgress, IDsResourceUnzipCallback ds2ResourceUnzipCallback) {
        // The callback is a shared field, so a later call redirects messages from a run already in
        // progress. Each call starts its own single-thread executor.
        mCallback = ds2ResourceUnzipCallback;
        Executors.newSingleThreadExecutor().execute(() -> unzipPendingResources(downloadProgress));
    }


    /**
     * 保存本地的诊断资源信息
     *
     * @param progress
     */
    private void saveDiagnoseResourceInfo(Progress progress) {
        // Same path-splitting record as in DsDiagnoseResourceUpdatePresenter, but without the
        // server confirmation, which unzipFinish sends itself.
        if (progress != null) {
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    DsDiagnoseResourceInfo diagnoseResourceInfo = new DsDiagnoseResourceInfo();
                    String unzipPath = progress.unzipPath;
                    String country = "";
                    String brand = "";
                    if (unzipPath != null) {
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

                }
            });
        }
    }

    /**
     * 安装成功确认
     */
    @SuppressLint("CheckResult")
    public void confirmUpdate(String country, String brand, String version) {
        Logger.d("TAG", "ConfirmUpdateFinish--> country:" + country + " , brand : " + brand + " , version : " + version);
        // Not bound to any lifecycle; the reply and any error are ignored.
        RxHttp.get(AppConfig.dsPlatformUrl)
                .add("method", "ds.resource.confirm")
                .add("type", "diagnose")
                .add("target", getDownloadTarget(country, brand, version))
                .asObject(BaseRsp.class)
                .subscribe(rsp -> {
                    //Do Nothing
                }, e -> {
                });
    }

    private String getDownloadTarget(String country, String brand, String version) {
        DsTarget dsTarget = new DsTarget();
        dsTarget.setCountry(country);
        dsTarget.setBrand(brand);
        dsTarget.setVersion(version);
        return GsonUtils.toJsonStr(dsTarget);
    }


    /**
     * 获取本地待解压资源，
     */
    private void unzipPendingResources(final int downloadProgress) {
        synchronized (DsResourceUnzipPresenter.class) {
            // Counters are reset inside the lock, so each run computes progress from scratch.
            mTotalProgress = 0;
            mTotalZipSize = 0;
            mProgressSize = 0;

            List<Progress> dsDownloadProgressList = DsDownloadResourceDB.getDsDownloadProgressList();
            if (dsDownloadProgressList.size() > 0) {
                //计算出下载包辰数进度
                for (int i = 0; i < dsDownloadProgressList.size(); i++) {
                    Progress progress = dsDownloadProgressList.get(i);
                    if (i < downloadProgress && progress != null && !TextUtils.isEmpty(progress.filePath)) {
                        mTotalZipSize += 1;
                    }
                }
                mTotalZipSize = BASE_PROGRESS * mTotalZipSize;
                Log.e("TAG", "mTotalZipSize : " + mTotalZipSize);


                // Runs to size inclusive so the loop always ends in the finish branch. That branch
                // is reached at the list's end or at the first index reaching downloadProgress.
                for (int i = 0; i <= dsDownloadProgressList.size(); i++) {
                    if (i == dsDownloadProgressList.size() || i >= downloadProgress) {
                        // Forcing finished units to the total makes progress(0) report 100 before
                        // the finish callback.
                        mProgressSize = mTotalZipSize;
                        progress(0);
                        callbackFinish();
                        return;
                    }

                    final Progress progress = dsDownloadProgressList.get(i);
                    final String unzipFile = progress.filePath;
                    // A missing or invalid file only has its progress and download records
                    // removed; no units are added for it.
                    if (!TextUtils.isEmpty(unzipFile) && FileUtils2.isValidFile(unzipFile)) {
                        //解压
                        DsUnzipManager.unzipFile(unzipFile, progress.unzipPath, progress.unzipSize, new DsUnzipManager.IDsUnzipProgress() {
                            @Override
                            public void unzipProgress(int blockProgress) {
                                Log.e("TAG", "country : " + progress.country + " , brand : " + progress.brand);

                                Log.e("TAG", "blockProgress : " + blockProgress);

                                // 100 不计入进度
                                if (blockProgress != BASE_PROGRESS) {
                                    // A block value of 100 is skipped because unzipFinish adds the
                                    // full 100 units itself. For example, with total 200, finished
                                    // 100 and block 50, the result is (150 × 100) / 200 = 75.
                                    progress(blockProgress);
                                }
                            }

                            @Override
                            public void unzipError(String errorMessage) {
                                Log.e("TAG", "unzipError : " + errorMessage);
                                //1.本地移除解压进度
                                DsDownloadResourceDB.deleteDsDownloadProgress(progress);
                                //2.删除数据库下载记录
                                OkHttpDownloadDB.getInstance().delete(progress.tag);
                                //3.本地删除 下载zip包
                                try {
                                    FileUtils2.deleteFile(new File(progress.filePath));
                                    //4.删除解压出来的文件
                                    FileUtils2.deleteDir(progress.unzipPath);
                                    //5.删除诊断资源信息
                                    DsDownloadResourceDB.removeDsDiagnoseResourceInfoByTag(progress.tag);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A failed package still counts as done so the overall percent can
                                // reach 100.
                                mProgressSize += BASE_PROGRESS;
                                progress(0);

                            }

                            @Override
                            public void unzipFinish() {
                                //1.更新数据库解压状态
                                DsUnzipManager.finishUnzipFile(progress);
                                //2.同步服务端完成状态
                                confirmUpdate(progress.country, progress.brand, progress.fileVersion);
                                //3.清除解压进度
                                DsDownloadResourceDB.deleteDsDownloadProgress(progress);
                                // 4.本地保存资源信息
                                saveDiagnoseResourceInfo(progress);
                                //5.清除下载表中的记录
                                OkHttpDownloadDB.getInstance().delete(progress.tag);

                                mProgressSize += BASE_PROGRESS;
                                progress(0);

                            }
                        });
                    } else {
                        //本地移除解压进度
                        DsDownloadResourceDB.deleteDsDownloadProgress(progress);
                        //2.删除数据库下载记录
                        OkHttpDownloadDB.getInstance().delete(progress.tag);
                    }

                }


            } else {
                // An empty pending list sends an error and no finish callback.
                callbackError("unzip data is null");
            }
        }
    }

    private void progress(long blockProgress) {
        // With no counted packages the percent is 100. The sum is computed as long because
        // blockProgress is a long.
        int progress = mTotalZipSize == 0 ? BASE_PROGRESS
                : (int) (((mProgressSize + blockProgress) * BASE_PROGRESS) / mTotalZipSize);
        Log.e("TAG", "progress : " + progress);

        // Only a changed percent is posted, so repeated block reports with the same value send no
        // messages.
        if (progress != mTotalProgress) {
            mTotalProgress = progress;
            callbackProgress(mTotalProgress);
        }
    }

    private void callbackProgress(int downloadProgress) {
        // Reuses a message from the handler's pool. The callback then runs on the handler's thread
        // rather than the worker thread.
        Message message = mHandler.obtainMessage();
        message.what = CALLBACK_PROGRESS;
        message.arg1 = downloadProgress;
        mHandler.sendMessage(message);

    }

    private void callbackError(String message) {
        Message errorMsg = mHandler.obtainMessage();
        errorMsg.what = CALLBACK_ERROR;
        errorMsg.obj = message;
        mHandler.sendMessage(errorMsg);
    }

    private void callbackFinish() {
        mHandler.sendEmptyMessage(CALLBACK_FINISH);
    }


}
