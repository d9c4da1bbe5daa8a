/*
 * Prepares a protocol shared library and registers it with the native layer. prepareLibrary
 * chooses a directory and file name from the VCICfg and decrypts the library from a .txt file when
 * the .so is absent. loadLibrary then copies the library into the app's files directory, has
 * ProtocolJNI unregister and register again with the transfer service and that copy's path, and
 * deletes the copy. setContext and setTransferService must be called before prepareLibrary, since
 * loadLibrary reads both.
 */
package com.jallalor.mds.sdk.protocol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.datatransfer.DataTransferService;
import com.jallalor.mds.sdk.util.AesFileWriter;
import com.jallalor.mds.sdk.util.DebugModeChecker;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.util3.FileReader;
import com.jallalor.mds.sdk.xml.model.VCICfg;

import java.io.File;
import java.io.IOException;

/**
 * 通讯组件加载调用类
 */
public class ProtocolLibLoader {

    private Context context;
    private DataTransferService transferService;
    /**
     * This is only the starting value: prepareLibrary overwrites it on every call, and
     * deleteLibrary uses whatever value is current.
     */
    private String libName = "libprotocol.so";
    private String libDir;

    private static ProtocolLibLoader instance;

    private ProtocolLibLoader() {
    }

    public static ProtocolLibLoader getInstance() {
        if (instance == null) {
            synchronized (ProtocolLibLoader.class) {
                if (instance == null) {
                    instance = new ProtocolLibLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 通信组件动态调用
     */
    private boolean loadLibrary() {
        try {
            File file = new File(libDir, libName);
            // A missing source file yields false before any native call is made.
            if (!file.exists()) {
                return false;
            }

            //复制so到应用私有目录
            FileUtils2.copyToFilesDir(context, libName, file);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            // Other exceptions are only printed, so registration still goes ahead in that case.
            e.printStackTrace();
        }

        //需要一次性调用函数
        ProtocolJNI.unRegister();
        // unRegister runs first; registration then gets the copy under getFilesDir(), not the file
        // in libDir.
        ProtocolJNI.registerCallBack(transferService, context.getFilesDir() + File.separator + libName);

        //注册完成后删除so
        deleteLibrary();

        return true;
    }

    /**
     * 删除复制到私有目录的通讯组件文件
     */
    public void deleteLibrary() {
        if (context != null) {
            FileUtils2.deleteFile(context.getFilesDir() + File.separator + libName);
        }
    }

    /**
     * 准备并加载通讯组件动态库
     *
     * @param cfg 设备配置
     * @param assetTmpDir 配置了so路径时的根目录
     * @param decryptTmpDir 未配置so路径时的目录
     * @return 是否加载成功
     */
    public boolean prepareLibrary(VCICfg cfg, String assetTmpDir, String decryptTmpDir) {
        // Example: protocolSoPath "vci" and protocolSoName "p1" give libDir assetTmpDir/vci,
        // library p1.so and encrypted source p1.txt. An empty path gives libprotocol.so and so.txt
        // in decryptTmpDir.
        if (TextUtils.isEmpty(cfg.getProtocolSoPath())) {
            this.libDir = decryptTmpDir;
            libName = "libprotocol.so";
        } else {
            this.libDir = assetTmpDir + File.separator + cfg.getProtocolSoPath();
            libName = cfg.getProtocolSoName() + ".so";
        }

        File destFile = new File(libDir, libName);
        // Decryption runs only when the .so is absent, so an existing file in libDir is loaded as
        // it is.
        if (!destFile.exists()) {
            byte[] buffer = null;
            if (TextUtils.isEmpty(cfg.getProtocolSoPath())) {
                buffer = FileReader.readBytes(libDir, "so.txt");
            } else {
                buffer = FileReader.readBytes(libDir, cfg.getProtocolSoName() + ".txt");
            }

            //aes解密数据
            AesFileWriter.decryptToFile(AppConfig.aesIv, libDir + File.separator + libName, buffer);
        }

        boolean ret = loadLibrary();

        //release版本删除文件
        if (DebugModeChecker.getInstance().isReleaseMode()) {
            // The decrypted file in libDir is removed in release mode whether or not loadLibrary
            // returned true.
            destFile.delete();
        }

        return ret;
    }

    public ProtocolLibLoader setContext(Context context) {
        this.context = context;
        return this;
    }

    public ProtocolLibLoader setTransferService(DataTransferService transferService) {
        this.transferService = transferService;
        return this;
    }
}
