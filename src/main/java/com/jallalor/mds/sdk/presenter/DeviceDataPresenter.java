/*
 * Fetches the firmware update listing for a device and turns it into the list of files still to
 * download. loadDeviceData sends a GET with the firmware service number and the VIN, and the
 * callback routes each result code to LocalGroupView.onDeviceDataResult. On "0000",
 * handleDeviceData maps the SDK and APP entries into DeviceItem records whose local paths lie
 * under StoragePaths.vciDir + "IMS_HJG". filterFiles then drops items that both have a matching
 * FirmwareDao record and already exist on disk. Files left over at the remaining items' paths are
 * deleted before the list is handed over.
 */
package com.jallalor.mds.sdk.presenter;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.device.download.DeviceItem;
import com.jallalor.mds.sdk.httpbean.NetAppData;
import com.jallalor.mds.sdk.httpbean.NetDeviceDataBean;
import com.jallalor.mds.sdk.httpbean.NetSdkData;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.upgrade.command.FirmwareDao;
import com.jallalor.mds.sdk.upgrade.model.FirmwareInfo;
import com.jallalor.mds.sdk.view.LocalGroupView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceDataPresenter implements DeviceDataRequester {

    private OkHttpRequest httpRequest;
    private LocalGroupView view;

    public DeviceDataPresenter(LocalGroupView view) {
        this.view = view;
        httpRequest = OkHttpRequest.getInstance();
    }

    @Override
    public void loadDeviceData(String url, String deviceVin) {
        Map<String, Object> params = new HashMap<>();
        // The "" + prefix turns every value into a String, so a null VIN is sent as the text
        // "null".
        params.put("serviceno", "" + AppConfig.firmwareUpdateServiceNo);
        params.put("customerno", "" + deviceVin);
        httpRequest.get(url, params, new DialogOkhttpCallback<NetDeviceDataBean>(view.getActivity(), view.getHttpRequestProgress()) {
            @Override
            public void onSuccess(okhttp3.Response response, NetDeviceDataBean bean) {
                String resultCode = bean.getResultcode();

                // Only "0000" builds an item list. Every other code is reported with a null list,
                // and any unrecognised code is passed on as "0001".
                if (resultCode.equals("0000")) {
                    handleDeviceData(bean);
                } else if (resultCode.equals("0022")) {
                    DeviceDataPresenter.this.view.onDeviceDataResult("0022", bean.getVersion(), null);
                } else if (resultCode.equals("0019")) {
                    DeviceDataPresenter.this.view.onDeviceDataResult("0019", bean.getVersion(), null);
                } else if (resultCode.equals("0001")) {
                    DeviceDataPresenter.this.view.onDeviceDataResult("0001", bean.getVersion(), null);
                } else {
                    DeviceDataPresenter.this.view.onDeviceDataResult("0001", bean.getVersion(), null);
                }
            }

            @Override
            public void onRequestFailure(okhttp3.Request request, IOException msg) {
                super.onRequestFailure(request, msg);
                // "10000" marks a transport failure and carries neither a version nor a list.
                DeviceDataPresenter.this.view.onDeviceDataResult("10000",null, null);
            }

            @Override
            public void onTokenError(okhttp3.Response response, int code) {
                // The base callback runs first, then the view is asked to log in again.
                super.onTokenError(response, code);
                view.loginAgain();
            }
        });
    }

    /**
     * Builds one DeviceItem per SDK entry and then one per APP entry, filters out files already
     * downloaded, and reports the remainder to the view.
     */
    private void handleDeviceData(NetDeviceDataBean bean) {
        List<DeviceItem> items = new ArrayList<DeviceItem>();
        for (int i = 0; i < bean.getSdkdata().size(); i++) {
            DeviceItem item = new DeviceItem();
            item.setDownloadurl(((NetSdkData) bean.getSdkdata().get(i)).getUrl());
            // For SDK items the PCB version is the base version and versionnum is the file
            // version. filterFiles pairs getPCBVer with getSDKBINVer in the same way.
            item.setSDKBINVer(((NetSdkData) bean.getSdkdata().get(i)).getVersionnum());
            item.setPCBVer(((NetSdkData) bean.getSdkdata().get(i)).getPcbversionnum());
            item.setDescription(((NetSdkData) bean.getSdkdata().get(i)).getDescription());
            item.setFileLength(((NetSdkData) bean.getSdkdata().get(i)).getFilesize());
            String urlVer = ((NetSdkData) bean.getSdkdata().get(i)).getUrl();
            // The file name is the URL part after the last '/': "a/b/sdk_1.bin" gives "sdk_1.bin".
            // A URL with no '/' gives lastIndexOf -1, so the whole string is used.
            String fileName = urlVer.substring(urlVer.lastIndexOf("/")+1,urlVer.length());
            // Target path is vciDir + "IMS_HJG/SDK/" + file name. filterFiles tests this same path
            // to decide whether the file is already present.
            item.setURLVer(StoragePaths.vciDir + "IMS_HJG" + File.separator + "SDK" + File.separator + fileName);
            item.setBINType("SDK");
            item.setFileName(fileName);
            items.add(item);
        }
        for (int i = 0; i < bean.getAppdata().size(); i++) {
            DeviceItem item = new DeviceItem();
            item.setDownloadurl(((NetAppData) bean.getAppdata().get(i)).getUrl());
            item.setAPPBINVer(((NetAppData) bean.getAppdata().get(i)).getVersionnum());
            // For APP items the minimum SDK version is stored in the SDK field and acts as the
            // base version when matching records. versionnum goes into the APP field.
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
        // With no SDK or APP entries the filter is skipped, and execution falls through to the
        // final call with an empty list.
        if (items.size() != 0) {
            // SDK results are added before the APP query runs. If the APP lookup throws, the SDK
            // items stay in the list; if the SDK lookup throws, neither type is added.
            try {
                String path = StoragePaths.vciDir + "IMS_HJG";
                order_capcities.addAll(filterFiles(items, FirmwareDao.queryFirmwareByType(path, "SDK"), "SDK"));
                order_capcities.addAll(filterFiles(items, FirmwareDao.queryFirmwareByType(path, "APP"), "APP"));
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            // When every item is already downloaded, the list argument is null. The no-entries
            // case passes an empty list instead.
            if (order_capcities.size() == 0) {
                view.onDeviceDataResult(bean.getResultcode(), bean.getVersion(), null);
                return;
            }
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
        // The view gets only the filtered items. With no SDK or APP entries
        // the filter is skipped and an empty list is passed.
        view.onDeviceDataResult(bean.getResultcode(), bean.getVersion(), order_capcities);
    }

    /**
     * Returns the items of the given type that are not yet downloaded. If there are no records
     * (null or empty), every item of that type is kept.
     */
    private List<DeviceItem> filterFiles(List<DeviceItem> items, List<FirmwareInfo> firmwareInfos,String type) {
        List<DeviceItem> result = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            DeviceItem item = items.get(i);
            if (item.getBINType().equals(type)) {
                if (firmwareInfos != null && firmwareInfos.size() > 0) {
                    boolean hasDownloaded = false;
                    // A record matches when its base version equals the item's base version (PCB
                    // version for SDK, minimum SDK for APP) and its file name equals the item's
                    // own version. Example: an SDK item with PCB "P1" and version "V2" matches a
                    // record with base "P1" and file name "V2". It is dropped if its local file
                    // exists and kept if that file is missing.
                    for (FirmwareInfo firmwareInfo : firmwareInfos) {
                        String baseVersion;
                        if (type.equals("SDK")) {
                            baseVersion = item.getPCBVer();
                        } else if (type.equals("APP")) {
                            baseVersion = item.getSDKBINVer();
                        } else {
                            baseVersion = "";
                        }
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
                                // The search stops at the first full match whether or not the file
                                // exists, so later records are never consulted for this item.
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
}
