package com.jallalor.mds.sdk.presenter;

import android.content.Context;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.device.download.DeviceDownloadHelper;
import com.jallalor.mds.sdk.device.download.DeviceItem;
import com.jallalor.mds.sdk.httpbean.NetAppData;
import com.jallalor.mds.sdk.httpbean.NetDeviceDataBean;
import com.jallalor.mds.sdk.httpbean.NetSdkData;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.upgrade.command.FirmwareDao;
import com.jallalor.mds.sdk.upgrade.model.FirmwareInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches SDK and APP firmware entries for a device and starts downloading them. It is also the
 * ProgressListener handed to the download helper.
 */
public class DownloadPresenter implements ProgressListener {

    private OkHttpRequest httpRequest;
    /**
     * Items handed to the download helper. Nothing in this class removes entries, so each
     * successful load appends its items again.
     */
    List<DeviceItem> pendingFiles = new ArrayList<DeviceItem>();

    public DownloadPresenter() {
        httpRequest = OkHttpRequest.getInstance();
    }

    public void loadDeviceData(Context context, String url, String deviceVin) {
        Map<String, Object> params = new HashMap<>();
        // String concatenation turns a null deviceVin into the text "null" rather than leaving the
        // parameter out.
        params.put("serviceno", "" + AppConfig.firmwareUpdateServiceNo);
        params.put("customerno", "" + deviceVin);
        httpRequest.get(url, params, new SimpleOkHttpCallback<NetDeviceDataBean>(context) {
            @Override
            public void onSuccess(okhttp3.Response response, NetDeviceDataBean bean) {
                String resultCode = bean.getResultcode();

                // Only result code "0000" leads anywhere. Other codes and request failures end
                // here with no further action, and a null result code throws.
                if (resultCode.equals("0000")) {
                    handleDeviceData(bean);
                }
            }


            @Override
            public void onTokenError(okhttp3.Response response, int code) {
                super.onTokenError(response, code);
            }

            @Override
            public void onRequestFailure(okhttp3.Request request, IOException msg) {
                // failures are ignored here
            }
        });
    }

    private void handleDeviceData(NetDeviceDataBean bean) {
        List<DeviceItem> items = new ArrayList<DeviceItem>();
        for (int i = 0; i < bean.getSdkdata().size(); i++) {
            DeviceItem item = new DeviceItem();
            item.setDownloadurl(((NetSdkData) bean.getSdkdata().get(i)).getUrl());
            item.setSDKBINVer(((NetSdkData) bean.getSdkdata().get(i)).getVersionnum());
            item.setPCBVer(((NetSdkData) bean.getSdkdata().get(i)).getPcbversionnum());
            item.setDescription(((NetSdkData) bean.getSdkdata().get(i)).getDescription());
            item.setFileLength(((NetSdkData) bean.getSdkdata().get(i)).getFilesize());
            String urlVer = ((NetSdkData) bean.getSdkdata().get(i)).getUrl();
            // The file name is everything after the last '/'. For ".../fw/sdk_v2.bin" that is
            // "sdk_v2.bin", and a URL with no '/' yields the whole string.
            String fileName = urlVer.substring(urlVer.lastIndexOf("/")+1,urlVer.length());
            item.setURLVer(StoragePaths.vciDir + "IMS_HJG" + File.separator + "SDK" + File.separator + fileName);
            item.setBINType("SDK");
            item.setFileName(fileName);
            items.add(item);
        }
        for (int i = 0; i < bean.getAppdata().size(); i++) {
            DeviceItem item = new DeviceItem();
            item.setDownloadurl(((NetAppData) bean.getAppdata().get(i)).getUrl());
            item.setAPPBINVer(((NetAppData) bean.getAppdata().get(i)).getVersionnum());
            // For APP items the SDK version field holds the minimum SDK version, which filterFiles
            // compares as the base version.
            item.setSDKBINVer(((NetAppData) bean.getAppdata().get(i)).getMinsdkversionnum());
            item.setDescription(((NetAppData) bean.getAppdata().get(i)).getDescription());
            item.setFileLength(((NetAppData) bean.getAppdata().get(i)).getFilesize());
            String urlVer = ((NetAppData) bean.getAppdata().get(i)).getUrl();
            String fileName = urlVer.substring(urlVer.lastIndexOf("/")+1,urlVer.length());
            item.setURLVer(StoragePaths.vciDir + "IMS_HJG" + File.separator + "APP" + File.separator + fileName);
            item.setBINType("APP");
            item.setFileName(fileName);
            items.add(item);
        }
        String str = "";
        // 判断当前文件是否已下载，已下载列表与当前查询升级结果列表的差值才需要升级
        List<DeviceItem> order_capcities = new ArrayList<>();
        if (items.size() != 0) {
            try {
                String path = StoragePaths.vciDir + "IMS_HJG";
                order_capcities.addAll(filterFiles(items, FirmwareDao.queryFirmwareByType(path, "SDK"), "SDK"));
                order_capcities.addAll(filterFiles(items, FirmwareDao.queryFirmwareByType(path, "APP"), "APP"));
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            if (order_capcities.size() == 0) {
                return;
            }
            // Files queued here either have no matching firmware record or are absent locally.
            // Deleting a same-named file forces a fresh download.
            for (int j = 0; j < order_capcities.size(); j++) {
                str += order_capcities.get(j).getDescription() + " ";
                order_capcities.get(j).getFileLength();
                // 先删除可能存在的同名未下完的文件
                File fl = new File(order_capcities.get(j).getURLVer());
                if (fl.exists()) {
                    fl.delete();
                }
            }
        }
        // Only the filtered items are queued. A response with no SDK or APP entries queues
        // nothing.
        if (items.size() > 0) {
            pendingFiles.addAll(order_capcities);
            Progress progress = DeviceDownloadHelper.findProgress(pendingFiles, this);
            // A new download starts unless the helper already reports progress for these files
            // with status 5.
            if (progress == null || progress.status != Progress.FINISH) {
                new DeviceDownloadHelper().startDownload(pendingFiles, this);
            }
        }
    }

    /**
     * Returns the items of the given type that still need downloading, and never items of another
     * type. With a null or empty firmware list, all items of the type are kept. Otherwise an item
     * is dropped only when the first record matching it also has a file present at the item's
     * path. A record matches when its base version equals the item's base version (PCB version for
     * SDK, SDK version for APP) and its file name equals the item's version.
     */
    private List<DeviceItem> filterFiles(List<DeviceItem> items, List<FirmwareInfo> firmwareInfos, String type) {
        List<DeviceItem> result = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            DeviceItem item = items.get(i);
            if (item.getBINType().equals(type)) {
                if (firmwareInfos != null && firmwareInfos.size() > 0) {
                    boolean hasDownloaded = false;
                    for (FirmwareInfo firmwareInfo : firmwareInfos) {
                        String baseVersion;
                        if (type.equals("SDK")) {
                            baseVersion = item.getPCBVer();
                        } else if (type.equals("APP")) {
                            baseVersion = item.getSDKBINVer();
                        } else {
                            baseVersion = "";
                        }
                        // The item's version fields must be non-null, since equals is called on
                        // them.
                        if (baseVersion.equals(firmwareInfo.getBaseVersion())) {
                            String baseSVersion;
                            if (type.equals("SDK")) {
                                baseSVersion = item.getSDKBINVer();
                            } else if (type.equals("APP")) {
                                baseSVersion = item.getAPPBINVer();
                            } else {
                                baseSVersion = "";
                            }
                            if (baseSVersion.equals(firmwareInfo.getFileName())) {
                                String urlVer = item.getURLVer();
                                File file = new File(urlVer);
                                if (file.exists()) {
                                    // 文件已下载过
                                    hasDownloaded = true;
                                }
                                // The first record matching both versions ends the search even
                                // when the file is missing, so later records are never checked.
                                break;
                            }
                        }
                    }
                    if (!hasDownloaded) {
                        result.add(item);
                    }
                } else {
                    result.add(item);
                }
            }
        }

        return result;
    }

    @Override
    public void onProgress(Progress progress) {
        // The helper applies each progress update to pendingFiles.
        DeviceDownloadHelper.updateProgress(progress, pendingFiles);
    }
}
