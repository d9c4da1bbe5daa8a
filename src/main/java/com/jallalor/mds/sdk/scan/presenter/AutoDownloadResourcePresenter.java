/*
 * Downloads a list of vehicle resource packages one at a time, in list order. startDownload stores
 * the list and resets the index, and restartDownload starts the item at that index or reports
 * completion once the index passes the end. onProgress moves the sequence on: a finish saves the
 * version and advances, an error deletes the partial file and its record and advances, and a pause
 * reports cancellation. Each progress event is then forwarded with a 1-based position and the list
 * size.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.content.Context;

import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.presenter.VehicleDownloadManager;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.vin.VciDBManager;
import com.jallalor.mds.sdk.vin.bean.ResourceVersion;

import java.io.File;
import java.util.List;

public class AutoDownloadResourcePresenter implements ProgressListener
{
    private IDownloadScanResourceCallback mCallback;
    private VehicleDownloadManager mDownloadVehiclePresenter;
    private Context mContext;
    private String mAppId;
    private List<VehicleData> mNetVehicleData;
    /**
     * Position in mNetVehicleData. Only startDownload resets it and only nextDownload advances it.
     */
    private int mCurrentIndex = 0;
    private VehicleData mDownloadVehicleData = null;
    public AutoDownloadResourcePresenter(Context context , String appid , IDownloadScanResourceCallback callback)
    {
        this.mContext = context;
        this.mAppId = appid;
        this.mCallback = callback;
        mDownloadVehiclePresenter = new VehicleDownloadManager(mContext , this);
    }

    private void callbackPauseDownload()
    {
        if(mCallback!=null)
            mCallback.cancelDownload();
    }

    private void callbackFinish()
    {
        if(mCallback!=null)
            mCallback.onDownloadFinish();
    }

    private void callbackProgress(int curret , int count , Progress progress)
    {
        if(mCallback!=null)
            mCallback.onDownloadProgress(curret , count , progress);
    }


    public void restartDownload()
    {
        // A null list, an empty list, or an index past the end reports completion instead of
        // starting a download.
        if(mNetVehicleData!=null && mNetVehicleData.size()>mCurrentIndex)
        {
            this.mDownloadVehicleData = mNetVehicleData.get(mCurrentIndex);
            Logger.d("TAG" ,"Download : " + mDownloadVehicleData.getVehicleBrand() + " , version : " + mDownloadVehicleData.getMaxver());
            mDownloadVehiclePresenter.startOrResumeDownload(mDownloadVehicleData , AppConfig.imsClientNewUrl , mAppId , true);
        }else{
            callbackFinish();
        }
    }

    public void startDownload(List<VehicleData> data)
    {
        mCurrentIndex = 0;
        this.mNetVehicleData = data;
        restartDownload();
    }


    /**
     * With no item in progress, the cancellation is reported straight away. Otherwise only the
     * current item's download is cancelled.
     */
    public void pauseDownload()
    {
        if(mDownloadVehiclePresenter!=null && mDownloadVehicleData!=null)
            mDownloadVehiclePresenter.cancelDownload(mDownloadVehicleData);
        else
            callbackPauseDownload();
    }

    public void nextDownload()
    {
        mCurrentIndex++;
        restartDownload();
    }

    @Override
    public void onProgress(Progress progress)
    {
        switch (progress.status)
        {
            // A pause keeps the index, so restartDownload resumes the same item.
            case Progress.PAUSE:
            {
                //如果点击了暂停操作
                callbackPauseDownload();
            }
            break;
            case Progress.FINISH:
            {
                saveVersion();
                nextDownload();
            }
            break;
            case Progress.ERROR:
            {
                //下载失败
                String path = progress.filePath;
                // A failed item is skipped after its download record and partial file are removed,
                // when a file path exists.
                if(path!=null){
                    OkHttpDownloadDB.getInstance().delete(progress.tag);
                    FileUtils2.deleteFile(new File(path));
                }
                nextDownload();
            }
            break;
        }
        // Runs after the switch, so a finish or error has already moved the index. Finishing the
        // first of three items reports 2 of 3. mNetVehicleData must be non-null here, which
        // startDownload ensures.
        callbackProgress(mCurrentIndex+1,mNetVehicleData.size(),progress);
    }

    private void saveVersion()
    {
        // Records the finished item's version so the resource database reflects what was
        // downloaded.
        if(mDownloadVehicleData!=null) {
            ResourceVersion bean = new ResourceVersion();
            bean.setVehicleNum(mDownloadVehicleData.getVehiclenum());
            bean.setClientPath(mDownloadVehicleData.getClientPath());
            bean.setDesc(mDownloadVehicleData.getDesc());
            bean.setVersion(mDownloadVehicleData.getMaxver());
            bean.setVehicleBrand(mDownloadVehicleData.getVehicleBrand());
            VciDBManager.saveResourceDbVersionInfo(bean);
        }
    }

}
