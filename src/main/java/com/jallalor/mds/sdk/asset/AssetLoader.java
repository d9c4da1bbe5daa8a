/*
 * Copies bundled files from the "menuresource/" assets into the StoragePaths directories on a
 * background thread, and opens the vehicle databases from there. run() first posts message 0 so
 * the callback shows loading, and makes sure the download directory exists. It then calls
 * updateMenuResources, initVehicleAuthor, updateVehicleDb and updateVcipathResources in that
 * order. Each update step recopies its files when the app version stored in PreferenceStore is
 * below targetVersion or when the files are missing; its catch sets the shared loadFailed flag so
 * later steps still run. A final message, 1 or 2 depending on that flag, delivers the result
 * through the Handler.
 */
package com.jallalor.mds.sdk.asset;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.data.VehicleAuthorManager;
import com.jallalor.mds.sdk.database.VehicleDbManager;
import com.jallalor.mds.sdk.util.FileUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 加载Assets资源线程
 */
public class AssetLoader implements Runnable {

    private LoadCallback callback;
    private Context context;
    /**
     * Supplies the stored app version, and receives the vehicle MD5 and the menu versions written
     * after a copy.
     */
    private PreferenceStore config;
    private Thread thread;
    private File zipFile;
    private int targetVersion = 0;
    /**
     * Captured once in the constructor; every update step treats storedVersion < targetVersion as
     * a forced refresh and recopies even files that already exist.
     */
    private int storedVersion = 0;
    /**
     * Reset at the start of run and set by the catch of any update step; at the end it selects
     * message 2 over 1.
     */
    private boolean loadFailed = false;

    public AssetLoader(LoadCallback callback,int targetVersion,PreferenceStore config){
        // Uses the callback's getActivity() result as the Context for asset access.
        this(callback.getActivity(),callback,targetVersion,config) ;
    }

    public AssetLoader(Context context, LoadCallback callback,int targetVersion,PreferenceStore config) {
        this.callback = callback;
        this.context = context;
        this.config = config;
        this.targetVersion = targetVersion;
        this.storedVersion = config.getAppVersionCode();
    }

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this AssetLoader, and the callback methods run there rather than on the loader
     * thread. Codes: 0 loading, 1 success, 2 failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    callback.showAssetsFileLoading();
                    break;
                case 1:
                    callback.loadAssetsFileResult(true);
                    break;
                case 2:
                    callback.loadAssetsFileResult(false);
                    break;
            }
        }
    };

    /**
     * dir and name are joined by plain concatenation, so dir must end with a separator for the
     * file to land inside it. Any existing target is deleted first, then the asset is streamed in
     * 1024-byte chunks.
     */
    private void copyAsset(Context context, String assetDir, String fileName, String dir, String name) throws IOException {
        InputStream is = context.getAssets().open(assetDir + fileName);
        File dirFile = new File(dir);
        if (!dirFile.exists())
            dirFile.mkdirs();
        File file = new File(dir + name);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = new FileOutputStream(file);
        byte[] buf = new byte[1024];
        int read;
        while ((read = is.read(buf)) != -1) {
            fos.write(buf, 0, read);
        }
        fos.flush();
        if(is != null){
            is.close();
        }
        fos.close();
    }

    /**更新车型信息数据库*/
    private void updateVehicleDb(){
        File vehicleDb = new File(StoragePaths.downloadDir + File.separator + "Vehicle.db");
        // 车型版本检测
        if (storedVersion < targetVersion || !vehicleDb.exists()) {
            try {
                FileUtils2.deleteFile(vehicleDb.getPath());
                copyAsset(context, "menuresource/", "Vehicle.db", StoragePaths.downloadDir, "Vehicle.db");
                String vehicleDataMd5 = readAssetText(
                        context, "menuresource/", "MD5VEHICLE");
                // An empty MD5 asset is stored as "0" instead of an empty string.
                if(TextUtils.isEmpty(vehicleDataMd5)){
                    vehicleDataMd5 = "0" ;
                }
                config.setVehicleDataMd5(vehicleDataMd5);
            } catch (Exception e) {
                e.printStackTrace();
                loadFailed = true;
            }
        }
        // Runs even when no copy happened or the copy failed, so the database is opened from
        // whatever file is present.
        VehicleDbManager.getInstance().open(StoragePaths.downloadDir);
    }

    private void updateMenuResources() {
        try {
            boolean updateMenuRes = false ;
            int masterVersion = 0 ;
            int secondVersion = 0 ;

            // The text has the form "master&#second", e.g. "3&#12" gives master 3 and second 12.
            String menuVersionInfo = readAssetText(context, "menuresource/", "menuversion.dat");
            if(!TextUtils.isEmpty(menuVersionInfo)){
                // Version text without "&#" makes versionInfo[1] throw, and a non-number makes
                // valueOf throw; either is caught below, sets loadFailed and skips the menu
                // refresh.
                String[] versionInfo = menuVersionInfo.split("&#");
                masterVersion = Integer.valueOf(versionInfo[0]) ;
                secondVersion = Integer.valueOf(versionInfo[1]) ;
                int storedMasterVersion = config.getMenuMasterVersion() ;
                int storedSecondVersion = config.getMenuSecondVersion() ;
                // The master version dominates: with 3/12 stored, an asset of 3/13 or 4/0 triggers
                // an update, while 2/99 does not.
                if(masterVersion > storedMasterVersion){
                    updateMenuRes = true ;
                }else {
                    if(masterVersion == storedMasterVersion
                            && secondVersion > storedSecondVersion){
                        updateMenuRes = true ;
                    }
                }
            }

            File menuFile = new File(StoragePaths.menuDir + File.separator + "Menu.xml");
            File menuTabFile = new File(StoragePaths.menuDir + File.separator + "StrTable.txt");

            if (storedVersion < targetVersion
                    || updateMenuRes
                    || !menuFile.exists()
                    || !menuTabFile.exists()) {
                // The whole menu directory is wiped before unzipping, so no files from an older
                // menu remain.
                FileUtils2.deleteDir(new File(StoragePaths.menuDir));
                copyAsset(context, "menuresource/", "menu.zip", StoragePaths.downloadDir, "menu.zip");
                // Built the same way copyAsset built its target (downloadDir + name), so it names
                // the zip just copied; menu.zip stays in the download directory afterwards.
                zipFile = new File(StoragePaths.downloadDir + "menu.zip");
                if (zipFile != null && zipFile.isFile() && zipFile.exists()) {
                    File menuDir = new File(StoragePaths.menuDir);
                    if (!menuDir.exists()) {
                        menuDir.mkdirs();
                    }
                    FileUtils2.unzip(zipFile.toString(), StoragePaths.menuDir);
                }
                // Versions are saved only after copy and unzip return, since any exception jumps
                // to the catch first; a missing version text leaves them unchanged.
                if(!TextUtils.isEmpty(menuVersionInfo)){
                    config.setMenuMasterVersion(masterVersion);
                    config.setMenuSecondVersion(secondVersion);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadFailed = true;
        }
    }

    private void updateVcipathResources() {
        try {
            // VCIPATH under customerDir is wiped as a directory; the zip is copied next to it,
            // extracted into customerDir and then deleted.
            File vcipathFile = new File(StoragePaths.customerDir + "VCIPATH");
            if (storedVersion < targetVersion || !vcipathFile.exists()) {
                FileUtils2.deleteDir(vcipathFile);
                copyAsset(context, "menuresource/", "VCIPATH.zip", StoragePaths.customerDir, "VCIPATH.zip");
                File zipFile = new File(StoragePaths.customerDir + "VCIPATH.zip");
                if (zipFile.isFile() && zipFile.exists()) {
                    File vcipathDir = new File(StoragePaths.customerDir);
                    if (!vcipathDir.exists()) {
                        vcipathDir.mkdirs();
                    }
                    FileUtils2.unzip(zipFile.toString(), StoragePaths.customerDir);
                }

                FileUtils2.deleteFile(zipFile.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadFailed = true;
        }
    }

    /**
     * 读取assets中指定文件的内容
     */
    private String readAssetText(Context context, String assetDir, String fileName) throws IOException {
        // Decodes as GBK and joins lines without separators, e.g. lines "3&#" and "12" give
        // "3&#12".
        StringBuffer text = new StringBuffer("");
        InputStream is = context.getAssets().open(assetDir + fileName);
        InputStreamReader isr = new InputStreamReader(is, "GBK");
        BufferedReader br = new BufferedReader(isr);
        String line;
        while ((line = br.readLine()) != null) {
            text.append(line);
        }
        // Closing the InputStreamReader also closes the wrapped asset stream.
        isr.close();
        return text.toString();
    }

    /**
     * 拷贝看门狗程序安装包
     */
    public void installProcessWatcher(Context context){
        // Replaces the context field used by later steps. The APK is copied only when absent, and
        // the callback is called directly on the calling thread rather than through handler; when
        // the file already exists no result is reported.
        this.context = context ;
        try {
            File target = new File(StoragePaths.watcherApkDir + "processWatcher_v1.0.3.apk");
            if(!target.exists()){
                copyAsset(this.context, "apk/", "processWatcher_v1.0.3.apk", StoragePaths.watcherApkDir,"processWatcher_v1.0.3.apk");
                callback.loadAssetsFileResult(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.loadAssetsFileResult(false);
        }
    }

    public void initVehicleAuthor(){
        VehicleAuthorManager vehicleAuthorManager = VehicleAuthorManager.getInstance() ;
        File vehicleDb = new File(StoragePaths.downloadDir + File.separator + "VehicleAuthor.db");
        // Both branches open the same directory, so the version check does not change the outcome.
        if (storedVersion < targetVersion || !vehicleDb.exists()) {
            vehicleAuthorManager.open(StoragePaths.downloadDir);
        }else {
            vehicleAuthorManager.open(StoragePaths.downloadDir);
        }
    }

    public void startLoading(){
        // Each call starts a new thread that runs the whole sequence in run().
        thread = new Thread(this) ;
        thread.start() ;
    }

    @Override
    public void run() {
        loadFailed = false;
        handler.sendEmptyMessage(0);
        File dir = new File(StoragePaths.downloadDir);
        // zipFile temporarily holds the download directory so that mkdirs can create it;
        // updateMenuResources later reassigns it.
        zipFile = new File(dir.toString());
        if (!zipFile.exists()) {
            zipFile.mkdirs();
        }
        // Steps run one after another on this thread, and the result message is sent only after
        // the last one returns.
        updateMenuResources();
        initVehicleAuthor();
        updateVehicleDb();
        updateVcipathResources();
        handler.sendEmptyMessage(loadFailed ? 2 : 1);
    }
}
