/*
 * Fetches repair-data lists from the server and manages locally cached document files for an MVP
 * view. Each request method posts a parameter map to AppConfig.DEFAULT_API_URL, where the "method"
 * key selects the server operation. In the callback it hides loading and forwards the parsed
 * response to IMvpView.onSuccess, and some methods also report failures through onError. The
 * static file helpers walk a directory tree and sort files newest first, which delOldFile uses to
 * trim the cache. progressBarPresenter keeps the started DownloadTask in downloadTask so that
 * removeTask can cancel it later.
 */
package com.jallalor.mds.sdk.repairdata.operativeskills;

import android.content.Context;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.repairdata.model.ChooseBrandResponse;
import com.jallalor.mds.sdk.repairdata.model.ChooseSeriesResponse;
import com.jallalor.mds.sdk.repairdata.model.ChooseVehicleResponse;
import com.jallalor.mds.sdk.repairdata.model.GetMaintainBrandResponse;
import com.jallalor.mds.sdk.repairdata.model.TypeGetDocumentResponse;
import com.jallalor.mds.sdk.technicalbean.IMvpView;
import com.jallalor.mds.sdk.util.FileUtils2;

import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperativeSkillsPresenter extends BasePresenter3 {
    /**
     * Receives every loading, success and error callback from the requests below.
     */
    private IMvpView mIMvpView;
    /**
     * Holds the most recent download; each progressBarPresenter call replaces it, and it stays
     * null until the first one.
     */
    private DownloadTask downloadTask = null;
    private static String TAG = OperativeSkillsPresenter.class.getName();

    public OperativeSkillsPresenter(Context mContext, IMvpView mIMvpView) {
        super();
        this.mContext = mContext;
        this.mIMvpView = mIMvpView;
    }


    /**
     * Collects every regular file under path, including those in subdirectories, and sorts them by
     * last-modified time, newest first. A path that is not a directory yields an empty list.
     */
    public static List<File> getFileSort(String path) {
        List<File> list = getFiles(path, new ArrayList<File>());
        if (list != null && list.size() > 0) {
            Collections.sort(list, new Comparator<File>() {
                @Override
                public int compare(File file, File newFile) {
                    // The comparison is reversed: an older file returns 1 and so sorts later. For
                    // example, times 100 and 200 come out in the order 200, 100.
                    if (file.lastModified() < newFile.lastModified()) {
                        return 1;
                    } else if (file.lastModified() == newFile.lastModified()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
        }
        return list;
    }

    /**
     * Walks the tree depth first, appending regular files to the caller's list and returning that
     * same list. Directories are descended into but never added.
     */
    public static List<File> getFiles(String realpath, List<File> files) {
        File realFile = new File(realpath);
        if (realFile.isDirectory()) {
            File[] subfiles = realFile.listFiles();
            for (File file : subfiles) {
                if (file.isDirectory()) {
                    // The recursion passes the same list down, so files from every level end up in
                    // one flat list.
                    getFiles(file.getAbsolutePath(), files);
                } else {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * Posts the method and type parameters through the inherited mOkHttpRequest, while the other
     * request methods use OkHttpRequest.getInstance().
     */
    public void GetBrandListPresenter(final String method, String type){
        mIMvpView.showLoading();
        Map<String, Object> map = new HashMap<>(1);
        map.put("method", method);
        map.put("type", type);
        mOkHttpRequest.post(AppConfig.DEFAULT_API_URL, map, new SimpleOkHttpCallback<GetMaintainBrandResponse>(mContext) {

            @Override
            public void onRequestFailure(Request request, IOException iOException) {
                // On a network failure only the loading indicator is hidden; the view gets no
                // onError.
                super.onRequestFailure(request, iOException);
                mIMvpView.hideLoading();
            }

            @Override
            public void onError(Response httpResponse, int errCode, Exception e) {
                super.onError(httpResponse, errCode, e);
                try {
                    mIMvpView.hideLoading();
                    // The view gets an empty message and the string resource id
                    // R.string.RESPONSE_SERVER_FAILED as the second argument.
                    mIMvpView.onError("", R.string.RESPONSE_SERVER_FAILED);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Response response, GetMaintainBrandResponse tResponse) {
                super.onSuccess(response, tResponse);
                // Exceptions thrown by the view are caught and printed, so they do not propagate
                // into the HTTP callback.
                try {
                    mIMvpView.hideLoading();
                    // The response is forwarded even when null, unlike the choose-list methods
                    // below.
                    mIMvpView.onSuccess(tResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 清理过多缓存
     */
    public void delOldFile(String path) {
        File delFile;
        // The list is newest first, so indexes 0 to 8 are kept and every file from index 9 on is
        // deleted. For example, with 12 files the 3 oldest go. Files in subdirectories count too,
        // and directories themselves are left in place.
        List<File> fileList = OperativeSkillsPresenter.getFileSort(path);
        // 保留最新的9个
        for (int i = 0; i < fileList.size(); i++) {
            if (i >= 9) {
                delFile = fileList.get(i);
                FileUtils2.deleteFile(delFile);
            }
        }
    }

    /**
     * Posts only the method. On error just the loading indicator is hidden, and a null response is
     * dropped without telling the view.
     */
    public void getChooseBrandList(String method) {
        mIMvpView.showLoading();
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", method);

        OkHttpRequest.getInstance().post(AppConfig.DEFAULT_API_URL, paramMap, new SimpleOkHttpCallback<ChooseBrandResponse>(mContext) {
            @Override
            public void onError(Response response, int errCode, Exception e) {
                super.onError(response, errCode, e);
                mIMvpView.hideLoading();
            }

            @Override
            public void onSuccess(Response response, ChooseBrandResponse tResponse) {
                super.onSuccess(response, tResponse);
                try {
                    mIMvpView.hideLoading();
                    if (tResponse != null) {
                        mIMvpView.onSuccess(tResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Follows the same flow as getChooseBrandList, sending contextCode under the key "number" and
     * delivering a ChooseSeriesResponse.
     */
    public void getChooseSeriesList(String method, String contextCode) {
        mIMvpView.showLoading();
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", method);
        paramMap.put("number", contextCode);

        OkHttpRequest.getInstance().post(AppConfig.DEFAULT_API_URL, paramMap, new SimpleOkHttpCallback<ChooseSeriesResponse>(mContext) {
            @Override
            public void onError(Response response, int errCode, Exception e) {
                super.onError(response, errCode, e);
                mIMvpView.hideLoading();
            }

            @Override
            public void onSuccess(Response response, ChooseSeriesResponse tResponse) {
                super.onSuccess(response, tResponse);
                try {
                    mIMvpView.hideLoading();
                    if (tResponse != null) {
                        mIMvpView.onSuccess(tResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Follows the same flow as getChooseSeriesList but delivers a ChooseVehicleResponse.
     */
    public void getChooseVehicleList(String method, String contextCode) {
        mIMvpView.showLoading();
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", method);
        paramMap.put("number", contextCode);

        OkHttpRequest.getInstance().post(AppConfig.DEFAULT_API_URL, paramMap, new SimpleOkHttpCallback<ChooseVehicleResponse>(mContext) {
            @Override
            public void onError(Response response, int errCode, Exception e) {
                super.onError(response, errCode, e);
                mIMvpView.hideLoading();
            }

            @Override
            public void onSuccess(Response response, ChooseVehicleResponse tResponse) {
                super.onSuccess(response, tResponse);
                try {
                    mIMvpView.hideLoading();
                    if (tResponse != null) {
                        mIMvpView.onSuccess(tResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests one page of documents. It does not show loading itself, though both callbacks hide
     * it. refreshType is captured so the view can tell which refresh a reply belongs to.
     */
    public void getDocumentListPresenter(String number, Integer pageNum, String doc, final String method, final int refreshType){
        Map<String, Object> map = new HashMap<>(1);
        map.put("number", number);
        map.put("type", doc);
        map.put("method", method);
        map.put("pageNum", pageNum);
        OkHttpRequest.getInstance().post(AppConfig.DEFAULT_API_URL, map, new SimpleOkHttpCallback<TypeGetDocumentResponse>(mContext) {

            @Override
            public void onError(Response httpResponse, int errCode, Exception e) {
                super.onError(httpResponse, errCode, e);
                try {
                    // On failure refreshType is passed as the second onError argument, in place of
                    // a message resource id.
                    mIMvpView.onError("", refreshType);
                    mIMvpView.hideLoading();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }


            @Override
            public void onSuccess(Response response, TypeGetDocumentResponse tResponse) {
                super.onSuccess(response, tResponse);
                if (tResponse != null) {
                    // Stamped onto the response before the view sees it; a null response falls
                    // through to onError with the same refreshType.
                    tResponse.setRefreshType(refreshType);
                }
                try {
                    mIMvpView.hideLoading();
                    if (tResponse != null) {
                        mIMvpView.onSuccess(tResponse);
                    } else {
                        mIMvpView.onError("", refreshType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates the directory at path. Only one missing parent level is created first, because
     * File.mkdir does not create ancestors.
     */
    public void mkDir(String path) {
        File file = new File(path);
        if (!file.getParentFile().exists()) {//判断其上级父目录是否存在
            file.getParentFile().mkdir();
        }
        if (!file.exists()) {//判断目录是否存在
            file.mkdir();//创建目录
        }
    }

    /**
     * Returns true only when something exists at path and it is a regular file; a directory at
     * path gives false.
     */
    public boolean pdfExistenceLocal(String path) {
        File file = new File(path);
        boolean isFile = false;
        if (file.exists()) {
            if (file.isFile()) {
                isFile = true;
            }
        }
        return isFile;
    }

    /**
     * Downloads url into localPath under the name pdfName, reporting progress to progressListener.
     * The new task overwrites downloadTask, so removeTask affects only the latest download.
     */
    public void progressBarPresenter(ProgressListener progressListener, String url, String localPath, String pdfName) {
        DownloadTask.Builder builder = new DownloadTask.Builder();
        downloadTask = builder.setUrl(url)
                .setSavePath(localPath)
                .setFileName(pdfName)
                .setProgressListener(progressListener)
                .build();
        downloadTask.start();
    }


    /**
     * Returns the new absolute path on success. It returns an empty string when the old path is
     * missing, is not a regular file, or renameTo fails, so callers must check for it.
     */
    public String reName(String oldPath, String newPath) {
        File file = new File(oldPath);
        File fileNew = new File(newPath);
        if (file.exists()) {
            if (file.isFile()) {
                if (file.renameTo(fileNew)) {
                    return fileNew.getAbsolutePath();
                }
            }
        }
        return "";
    }


    /**
     * 取消下载
     */
    public void removeTask() {
        // Does nothing before any download has started.
        if (downloadTask != null) {
            downloadTask.remove(true);
        }
    }

}
