/*
 * Builds the list of vehicle path updates for a VinDbDownloadView. checkUpdate asks VinUtils for
 * updates. Its updateInfo callback turns each RouteVersionInfo into a DownloadVinDbData with an
 * icon path, a display brand name and a version description found under the local menu folders,
 * then passes the list to the view. Error progress and the finish signal are forwarded to the view
 * as they arrive. One shared instance is reached through getInstance.
 */
package com.jallalor.mds.sdk.presenter;

import androidx.annotation.NonNull;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.httpbean.DownloadVinDbData;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.vin.IOnVciUpdateListener;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.bean.RouteVersionInfo;
import com.jallalor.mds.sdk.xml.model.StrTable;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResourceUpdatePresenter {

    private static ResourceUpdatePresenter instance;

    private ResourceUpdatePresenter() {

    }

    /**
     * Loads StrTable.txt from the country folder and returns the Chinese text of the first entry
     * whose key or English text equals the brand, ignoring case. With no match, the brand itself
     * is returned.
     */
    private String getBrandName(String countryName, String brand) {
        String brandPath = getDiagnosePath(countryName, brand);
        Map<String, StrTable> map = StrTableUtils.loadStrTable(brandPath, "StrTable.txt", false);
        for (String src : map.keySet()) {
            StrTable dest = map.get(src);
            if (src.toLowerCase().equalsIgnoreCase(brand.toLowerCase())
                    || dest.getStrEnglish().equalsIgnoreCase(brand.toLowerCase())) {
                return dest.getStrChinese();
            }
        }
        return brand;
    }

    private String getIconPath(String countryName, String brand) {
        // Looks inside <country folder>/<brand>/; for example brand "Demo" in country "Asia" gives
        // .../Function/Asia/Demo/. A missing folder returns "". A folder holding a png returns the
        // first one listFiles gives, whose order isn't fixed. A folder without one returns
        // .../Asia/Demo/Demo.png, which may not exist.
        String brandPath = getDiagnosePath(countryName, brand) + brand + File.separator;
        try {
            File file = new File(brandPath);
            if (!file.exists()) {
                return "";
            }
            File[] imgs = file.listFiles(new PngFilter());
            if (imgs != null && imgs.length > 0)     //文件夹存在并且不为空
            {
                return imgs[0].toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return brandPath + brand + ".png";
    }

    public static class PngFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // Matches a name ending in "png" in any case, with no dot required.
            return name.toLowerCase().endsWith("png");
        }
    }

    public static ResourceUpdatePresenter getInstance() {
        if (instance == null) {
            synchronized (ResourceUpdatePresenter.class) {
                if (instance == null) {
                    instance = new ResourceUpdatePresenter();
                }
            }
        }
        return instance;
    }

    @NonNull
    private String getDiagnosePath(String countryName, String brand) {
        String brandPath;
        if(brand.contains("OBDII")){
           brandPath = StoragePaths.menuDir + "DIAGNOSIS" + File.separator + brand + File.separator + countryName + File.separator;
        }else {
           brandPath = StoragePaths.menuDir + "DIAGNOSIS" + File.separator + "Function" + File.separator + countryName + File.separator;
        }
        return brandPath;
    }

    private void buildUpdateItems(List<RouteVersionInfo> routeVersionInfos, final VinDbDownloadView view) {
        List<DownloadVinDbData> listData = new ArrayList<>();

        for (int i = 0; i < routeVersionInfos.size(); i++) {
            RouteVersionInfo item = routeVersionInfos.get(i);
            DownloadVinDbData itemData = new DownloadVinDbData();
            itemData.setRouteInfo(item);
            // Country and brand are trimmed before paths are built and names looked up.
            itemData.setIconPath(getIconPath(item.getCountry().trim(), item.getBrand().trim()));
            itemData.setBrandName(getBrandName(item.getCountry().trim(), item.getBrand().trim()));
            // For example, version "1.2" yields a description ending in ",V1.2".
            itemData.setDesc("更新部分路径信息" + ",V" + item.getVersion());
            listData.add(itemData);
        }
        view.onVinDbDataLoaded(listData);
    }

    public void checkUpdate(List<String> vins, final VinDbDownloadView view) {
        // The false argument is passed to VinUtils unchanged. Progress is forwarded only for ERROR
        // and NET_ERROR; updateInfo fills the list, and onFinish tells the view the check ended.
        VinUtils.checkUpdate(vins, false, new IOnVciUpdateListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(Progress progress, Throwable e) {
                view.onDownloadProgress(progress);
            }

            @Override
            public void onFinish() {
                view.onDownloadFinished();
            }

            @Override
            public void onProgress(Progress progress) {
                switch (progress.status) {
                    case Progress.ERROR:
                    case Progress.NET_ERROR:
                        if (progress.exception != null) {
                            progress.exception.printStackTrace();
                        }
                        view.onDownloadProgress(progress);
                        break;
                }
            }

            @Override
            public void updateInfo(List<RouteVersionInfo> routeVersionInfos) {
                buildUpdateItems(routeVersionInfos, view);
            }
        });
    }

}
