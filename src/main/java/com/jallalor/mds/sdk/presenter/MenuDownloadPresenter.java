/*
 * Keeps the local vehicle menu tree current by asking a server for increments since the stored
 * menu versions. onDeviceDataLoaded sends the stored master and second versions. A reply with
 * update state 0 goes to processDownloadMenu, which uses appendToFile to merge each entry's
 * string-table line and menu XML fragment into per-folder files and into the shared "All" files
 * beside them. Stored versions advance only if every entry merges without an IOException. Every
 * path ends in view.downloadMenuResult: 0 for an applied increment, 1 for a full package, 2 for no
 * update or failure.
 */
package com.jallalor.mds.sdk.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.menu.VehicleMenuParser;
import com.jallalor.mds.sdk.httpbean.DownloadMenuBean;
import com.jallalor.mds.sdk.httpbean.DownloadMenuIncrementMenuBean;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;
import com.jallalor.mds.sdk.view.DownloadMenuView;
import com.jallalor.mds.sdk.xml.model.StrTable;
import com.jallalor.mds.sdk.xml.model.Vehicle;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class MenuDownloadPresenter extends BasePresenter3 implements DeviceDataCallback {
    private Context context;
    private DownloadMenuView view;
    private PreferenceStore fileUtils;

    public MenuDownloadPresenter(DownloadMenuView view) {
        this.view = view;
        context = view.getActivity();
        fileUtils = view.getSharedFileUtils();
    }

    /**
     * Appends one entry to a text or XML file and creates the file if absent. For "menu" the
     * closing root tag is written again after the new content, so the file still ends in
     * "</root>". IOException is rethrown to the caller; any other exception is printed and
     * swallowed.
     */
    private void appendToFile(String dirPath, String fileName, String content,
                              String fileType) throws IOException {
        File file = null;
        FileInputStream fis = null;
        RandomAccessFile randomAccessFile = null;
        try {
            file = new File(dirPath, fileName);
            if (!file.exists()) // 如果文件不存在
            {
                file.createNewFile(); // 新建一个文件
            }
            fis = new FileInputStream(file);
            // available() is taken as the current file length for the seek positions below.
            int length = fis.available();
            byte[] buffer = new byte[length];
            fis.read(buffer);
            randomAccessFile = new RandomAccessFile(file, "rw");
            if (length > 0) {
                if (fileType.equals("txt")) {
                    // Starts on the final byte, so the line break overwrites it: in a 10-byte file
                    // the break goes to offsets 9 and 10 and the content follows.
                    randomAccessFile.seek(length - 1);
                } else if (fileType.equals("menu") && length > 7) {
                    // 覆盖末尾的 "</root>"
                    randomAccessFile.seek(length - 7 - 1);
                }
                // A menu file of 1 to 7 bytes gets no seek, so the break is written at offset 0
                // over the existing start.
                randomAccessFile.writeBytes("\r\n");
            } else {
                // Empty file: content starts at offset 0 with no leading line break.
                randomAccessFile.seek(0);
            }
            if (fileType.equals("txt")) {
                randomAccessFile.write(content.getBytes());
            } else if (fileType.equals("menu")) {
                randomAccessFile.write((content + "</root>").getBytes());
            }
            fis.close();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(dirPath);
        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Runs once device data is available. The request carries the stored menu versions so the
     * server can tell which increments are still missing.
     */
    @Override
    public void onDeviceDataLoaded(String url, String customerNo) {
        String masterversion = "" + fileUtils.getMenuMasterVersion();
        String secondversion = "" + fileUtils.getMenuSecondVersion();
        Map<String, String> requestMap = new HashMap<>();
        // The "" concatenation turns values into text; a null customerNo is sent as "null".
        requestMap.put("serviceno", AppConfig.menuUpdateServiceNo + "");
        requestMap.put("customerno", customerNo + "");
        requestMap.put("masterversion", masterversion);
        requestMap.put("secondversion", secondversion);
        requestMap.put("isnew", "new");
        mOkHttpRequest.get(url, requestMap, new DialogOkhttpCallback<DownloadMenuBean>(view.getActivity(), view.getHttpRequestProgress()) {
            @Override
            public void onSuccess(okhttp3.Response call, DownloadMenuBean downloadMenuBean) {
                String resultcode = downloadMenuBean.getResultcode();
                // Only "0000" counts as success; every other code, including the repair case,
                // reports 2 to the view.
                if (resultcode.equals("0000")) {
                    if (downloadMenuBean.getUpdatestate() == 0) { // 有需要增量的菜单包
                        // 处理下载菜单请求
                        processDownloadMenu(downloadMenuBean);
                    } else if (downloadMenuBean.getUpdatestate() == 1) { // 整包下载
                        view.downloadMenuResult(1, downloadMenuBean);
                    } else { // 无菜单包更新
                        view.downloadMenuResult(2, null);
                    }
                } else if (resultcode.equals("0022")) {  // 菜单包在修复中，不能更新
                    view.downloadMenuResult(2, null);
                } else { // 请求失败
                    view.downloadMenuResult(2, null);
                }
            }

            @Override
            public void onTokenError(okhttp3.Response call, int errorCode) {
                super.onTokenError(call, errorCode);
                // A token error sends the user to log in again instead of reporting a download
                // result.
                view.loginAgain();
            }

            @Override
            public void onError(okhttp3.Response call, int errorCode, Exception error) {
                super.onError(call, errorCode, error);
                view.downloadMenuResult(2, null);
            }

            @Override
            public void onRequestFailure(okhttp3.Request request, IOException e) {
                // Transport failures are handled only by the base callback; no downloadMenuResult
                // is sent from here.
                super.onRequestFailure(request, e);
            }

            @Override
            public void onRequestComplete(okhttp3.Response call) {
                super.onRequestComplete(call);
            }
        });
    }

    /**
     * Merges every increment entry into the files on disk. Entries whose path resolves outside the
     * menu directory are skipped. An IOException on one entry sets failed, but the loop goes on.
     * Duplicates are found by string key or menu caption, so a retry after failure does not append
     * an entry twice.
     */
    public void processDownloadMenu(DownloadMenuBean bean) {
        File dataPath = null;
        VehicleMenuParser menuParser;
        String zipFileName;
        String srcContent;
        String strTablePath;
        String menuPath;
        String allMenuPathXml;
        String lastPart;
        String newPart;
        Map<String, StrTable> allStrTableMap;
        Map<String, VehicleMenu> menuMap;
        Map<String, VehicleMenu> allMenuMap;
        VehicleMenu parent;
        Vehicle vehicle;
        boolean failed = false;
        for (int i = 0; i < bean.getMenu().size(); i++) {
            DownloadMenuIncrementMenuBean incrementBean = (DownloadMenuIncrementMenuBean) bean.getMenu().get(i);
            menuPath = StoragePaths.menuDir + incrementBean.getFilepath();
            dataPath = new File(menuPath);
            // filepath is appended directly to menuDir, so a value containing ".." is caught here
            // before any folder is created.
            if (!isInsideMenuDir(dataPath)) {
                continue;
            }
            if (!dataPath.exists() && !dataPath.isDirectory()) {
                dataPath.mkdirs();
            }
            Map<String, StrTable> strTableMap = new HashMap<>();
            menuMap = new HashMap<>();
            lastPart = dataPath.getParent();
            // Example: filepath "A/B/C" gives dataPath menuDir/A/B/C, lastPart menuDir/A/B and
            // strTablePath menuDir/A/All/. All folders under A share one "All" string table.
            strTablePath = new File(lastPart).getParent() + File.separator + "All" + File.separator;
            File strTableFile = new File(strTablePath);
            if (!strTableFile.exists()) {
                strTableFile.mkdirs();
            }
            if (!TextUtils.isEmpty(incrementBean.getStrtablecontent())) {
                // The first tab-separated field is the key; a run of several tabs counts as one
                // separator.
                String[] strTableKey = incrementBean.getStrtablecontent().split("\\t+");
                String key = strTableKey[0];
                try {
                    // The loaded map is also what the menu parser below receives. When the entry
                    // has no string-table content, the parser gets a fresh empty map.
                    strTableMap = StrTableUtils.loadStrTable(lastPart, "StrTable.txt", false);
                    if (strTableMap.get(key) == null) {
                        appendToFile(lastPart, "StrTable.txt", incrementBean.getStrtablecontent(), "txt");
                    }
                    allStrTableMap = StrTableUtils.loadStrTable(strTablePath, "StrTable.txt", false);
                    if (allStrTableMap.get(key) == null) {
                        appendToFile(strTablePath, "StrTable.txt", incrementBean.getStrtablecontent(), "txt");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                }
            }
            if (!TextUtils.isEmpty(incrementBean.getMenuxmlcontent())) {
                newPart = dataPath.getParent();
                try {
                    menuParser = new VehicleMenuParser(context, strTableMap);
                    vehicle = menuParser.parseMenu(incrementBean.getMenuxmlcontent());
                    menuMap = menuParser.parseMenuMap(newPart, "Menu.xml", false);
                    // The fragment's caption is its key in the local Menu.xml. An empty caption
                    // skips the local append but not the "All" step.
                    zipFileName = vehicle.getCaption();
                    if (!TextUtils.isEmpty(zipFileName)) {
                        parent = menuMap.get(zipFileName);
                        if (parent == null) {
                            appendToFile(newPart, "Menu.xml", incrementBean.getMenuxmlcontent(), "menu");
                        }
                    }
                    // newPart equals lastPart, so for menuDir/A/B this is menuDir/A/All/, the
                    // folder holding the shared string table.
                    allMenuPathXml = new File(newPart).getParent() + File.separator + "All" + File.separator;
                    allMenuMap = menuParser.parseMenuMap(allMenuPathXml, "Menu.xml", false);
                    String allZipFileName = menuParser.parseCaption(incrementBean.getMenuxmlcontent());
                    if (!TextUtils.isEmpty(allZipFileName)) {
                        parent = allMenuMap.get(allZipFileName);
                        if (parent == null) {
                            // 在 path 属性值前插入所在目录名
                            srcContent = incrementBean.getMenuxmlcontent();
                            // Splits just after the first path=" so the folder name can be
                            // inserted. With newPart named "B" and "/" as separator, path="x.zip"
                            // becomes path="B/x.zip" in the shared file.
                            String migi = srcContent.substring(0, srcContent.indexOf("path=\"") + "path=\"".length());
                            String hidari = srcContent.substring(srcContent.indexOf("path=\"") + "path=\"".length(),
                                    srcContent.length());
                            appendToFile(allMenuPathXml, "Menu.xml", migi + new File(newPart).getName() + File.separator + hidari, "menu");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                }
            }
        }
        // On any failure the stored versions stay as they were, so the next request asks for the
        // same increments again.
        if (failed) {
            view.downloadMenuResult(2, null);
            return;
        }
        fileUtils.setMenuMasterVersion(bean.getMasterversion());
        fileUtils.setMenuSecondVersion(bean.getSecondversion());
        view.downloadMenuResult(0, bean);
    }

    /**
     * Canonical paths resolve ".." and links before comparing, and the target must lie strictly
     * below the base. With base "/m/", "/m/../etc" resolves to "/etc" and is rejected, and "/m"
     * itself fails the length test. An IOException counts as outside.
     */
    private static boolean isInsideMenuDir(File target) {
        try {
            String base = new File(StoragePaths.menuDir).getCanonicalPath();
            // The trailing separator stops a sibling such as "/m2" from passing the prefix test
            // for "/m".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String path = target.getCanonicalPath();
            return path.startsWith(base) && path.length() > base.length();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
