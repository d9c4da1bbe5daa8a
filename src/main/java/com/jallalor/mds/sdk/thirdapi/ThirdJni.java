/*
 * Copies a native library from a caller-given path into the app's private files directory under
 * the fixed name libThirdJniMain.so, then loads that copy through the native loadLibrary. The
 * lazily created singleton keeps the Context from the most recent getInstance call, and
 * deleteJniLib and loadJniLib both read it. So getInstance must be called with a non-null Context
 * before loadJniLib. The static block loads the main native library when the class initializes,
 * before any of its native methods can run.
 */
package com.jallalor.mds.sdk.thirdapi;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThirdJni {

    private Context context ;

    //静态加载主Jni动态库
    static {
        // Runs once, at class initialization; if the library cannot be found, the class fails to
        // load with an UnsatisfiedLinkError.
        System.loadLibrary("ThirdJni");
    }

    //加载指定路径的动态库，返回值小于0表示失败
    public static native int loadLibrary(String path) ;
    //调用已加载动态库中的方法
    public static native String callThirdJniFunction(String what);

    //懒汉式单例
    private static ThirdJni instance = null ;

    //私有化构造函数，不允许外面随意new
    private ThirdJni() {
    }

    //将源文件拷贝到应用私有目录下的dest文件
    private void copyFile(Context context, String dest  , File source) throws IOException{
        InputStream is = new FileInputStream(source) ;

        //创建一个空文件
        FileOutputStream os = context.openFileOutput(dest, Context.MODE_PRIVATE) ;

        // Copies in 8 KB chunks; read returns -1 at the end of the stream, which ends the loop.
        byte[] buffer = new byte[8192] ;
        int length;
        while ((length =  is.read(buffer)) > 0 ) {
            os.write(buffer, 0 , length);
        }
        os.close();
        is.close();
    }

    private boolean deleteFile(String devicePath) {
        File file = new File(devicePath) ;
        // Returns false both when the file is absent and when the delete fails, and the caller
        // ignores the result.
        if(file.exists()) {
           return  file.delete() ;
        }
        return false ;
    }

    public static ThirdJni getInstance(Context context) {
        if(instance == null) {
            synchronized (ThirdJni.class) {
                if(instance == null){
                    instance = new ThirdJni() ;
                }
            }
        }
        //每次获取时更新上下文
        instance.context = context;
        return instance ;
    }

    /**
     * 删除旧的jni
     */
    public void deleteJniLib(){
        if(context != null) {
            String soPath = String.valueOf(context.getFilesDir()) +File.separator+ "libThirdJniMain.so" ;
            Log.i("ThirdJni", "deleteJniLib : soPath:" + soPath);
            //旧的jni文件存在
            if(new File(soPath).exists()) {
                String soPathNew = context.getFilesDir() + File.separator + "libThirdJniMain.so";
                deleteFile(soPathNew) ;
            } else {
                Log.i("ThirdJni" , "deleteJniLib:  文件不存在");
            }
        }
    }

    /**
     * 加载新的jni文件到，单独的目录下：
     */
    public int loadJniLib(String path) {
        // The old copy is removed before the source is checked, so a missing source still leaves
        // no copy behind.
        deleteJniLib();
        File sourceFile = new File(path);
        if(!sourceFile.exists()) { //源文件不存在
            return -1 ;
        }

        /*拷贝文件*/
        try {
            //拷贝到 /data/data/主程序包名/files/libThirdJniMain.so
            copyFile(context, "libThirdJniMain.so",sourceFile);
        } catch (IOException e) {
            e.printStackTrace();
            return -1 ;
        }

        //通过native方法加载拷贝后的动态库
        String  new_libThirdJniPath = context.getFilesDir() + File.separator + "libThirdJniMain.so";
        // The native result is returned as is; a negative value means failure, in line with the -1
        // used above when the source is missing or the copy throws.
        int ret = loadLibrary(new_libThirdJniPath) ;
        if(ret < 0) {
            Log.i("ThirdJni", " 无法正常加载动态库");
        }

        return ret ;
    }
}
