/*
 * Detects whether the package named by PROCESS is installed or running and launches it, turns
 * shell process-listing lines into Process records, and gets a watcher APK installed. isAPKRunning
 * first scans the filtered listing from getRunningApps, then falls back to a package lookup and an
 * explicit activity start. Process reads one listing line by column position, can be sent through
 * a Parcel, and derives a package name from the process name. Both install methods use the watcher
 * directory from StoragePaths: if the APK file already exists it is installed, otherwise
 * AssetLoader is asked to produce it and installProcessWatcher runs again when loading succeeds.
 */
package com.jallalor.mds.sdk.scan.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.jallalor.mds.sdk.asset.AssetLoader;
import com.jallalor.mds.sdk.asset.LoadCallback;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 检测进程是否运行
 */
public class ProcessManager {

    private static final String TAG = "ProcessManager";
    /**
     * Regex that the whole user column must match (String.matches) for a row to count as an app
     * process, in both getRunningApps and Process.getPackageName. It is chosen once at class load
     * from the SDK level, and below API 17 it is "app_" followed by digits.
     */
    private static String APP_ID_PATTERN = (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                    "" : "app_\\d+"
    );
    /**
     * Package name shared by isAppInstalled and isAPPRunning; it is compared with installed
     * packages and with each running process's package name.
     */
    private static final String PROCESS = "";

    /**
     * 检验app是否存在
     */
    public static boolean isAppInstalled(Context context) {
        boolean installed = false;
        PackageManager packageManager = context.getPackageManager();

        // getPackageInfo throws NameNotFoundException when the package is absent, so reaching the
        // next line means it is installed; the returned info is discarded.
        try {
            packageManager.getPackageInfo(PROCESS, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * check进程是否运行
     */
    public static boolean isAPKRunning(Context context) {
        // Stays false if any exception is caught, for example from startActivity, so callers get
        // false instead of an exception.
        boolean result = false;
        try {
            // The listing check runs first, so the shell command runs even when context is null; a
            // null context then reports true without any package check.
            if (isAPPRunning() || context == null) {
                return true;
            } else if (isAppInstalled(context)) {
                // Installed but not running: the plugin activity is started explicitly, and
                // NEW_TASK is needed because the context may not be an Activity.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("", "com.jallalor.mds.plugin.MainActivity"));
                intent.setData(Uri.parse(""));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // True here only means the launch was requested, not that the process is up.
                result = true;
            } else {
                result = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 判断APP是否正在运行
     *
     * @return 运行:true 未运行:false
     */
    private static boolean isAPPRunning() {
        List<Process> processes = ProcessManager.getRunningApps();
        boolean flag = false;
        for (Process process : processes) {
            // getRunningApps keeps only rows whose user matches APP_ID_PATTERN, and getPackageName
            // returns null only for non-matching users, so a name is available here.
            if (process.getPackageName().equals(PROCESS)) {
                flag = true;
                break;
            }
        }
        return flag;
    }


    /**
     * True when PackageManager returns info for packname with no extra flags; a missing package is
     * logged and reported as false.
     */
    private boolean checkPackInfo(Context context, String packname) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }


    /**
     * 打开已安装包
     */
    public static boolean openPackage(Context parentContext, String packageName) {
        // Needs both a context for the target package and a launcher intent; if either is null
        // nothing starts and false is returned.
        Context packageContext = getPackageContext(parentContext, packageName);
        Intent intent = getAppOpenIntentByPackageName(parentContext, packageName);
        if (packageContext != null && intent != null) {
            packageContext.startActivity(intent);
            return true;
        }
        return false;
    }

    public static Context getPackageContext(Context parentContext, String packageName) {
        Context pkgContext;
        // The caller's own package reuses parentContext; any other package gets a new package
        // context, or null when it is not installed.
        if (parentContext.getPackageName().equals(packageName)) {
            pkgContext = parentContext;
        } else {
            // Create a context for the package
            try {
                pkgContext = parentContext.createPackageContext(packageName,
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                pkgContext = null;
            }
        }
        return pkgContext;
    }


    /**
     * 根据包名获取启动应用程序的Intent
     */
    public static Intent getAppOpenIntentByPackageName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Every launcher activity on the device is listed and the first one whose package matches
        // wins, so a package with several launcher entries opens the first one returned.
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, PackageManager.GET_RESOLVED_FILTER);
        String className = null;
        for (int i = 0; i < apps.size(); i++) {
            ResolveInfo ri = apps.get(i);
            if (ri.activityInfo.packageName.equals(packageName)) {// 找到了需要启动的应用程序的包名
                className = ri.activityInfo.name;
                break;
            }
        }

        // No launcher activity found for the package, so there is nothing to open.
        if (TextUtils.isEmpty(className)) {
            //未找到应用程序的入口类
            return null;
        }
        // The same MAIN/LAUNCHER intent, with its NEW_TASK and RESET_TASK_IF_NEEDED flags, is
        // narrowed to the explicit component.
        ComponentName cn = new ComponentName(packageName, className);
        mainIntent.setComponent(cn);
        return mainIntent;
    }

    /**
     * 获取正在运行的app
     */
    public static List<Process> getRunningApps() {
        // Runs the command through libsuperuser's plain sh shell and gets its output as a list of
        // lines.
        List<String> lines = eu.chainfire.libsuperuser.Shell.SH.run("");
        List<Process> processes = new ArrayList<Process>();
        // This app's pid is used to drop processes whose parent is this app, such as the shell
        // just started.
        int currentPid = android.os.Process.myPid();
        for (String line : lines) {
            try {
                Process process = new Process(line);
                // Keeps app-user rows, skips children of this process, and skips rows named
                // "toolbox".
                if (process.user.matches(APP_ID_PATTERN)
                        && process.ppid != currentPid
                        && !process.name.equals("toolbox")) {
                    processes.add(process);
                }
            } catch (Exception e) {
                // Any row the Process constructor cannot parse, such as one with too few tokens or
                // non-numeric fields, is logged and skipped instead of aborting the scan.
                Log.d(TAG, "Failed parsing line " + line);
            }
        }
        return processes;
    }

    public static List<Process> getRunningProcesses() {
        // Same parsing as getRunningApps but without the user, parent or name filters.
        List<String> lines = eu.chainfire.libsuperuser.Shell.SH.run("");
        List<Process> processes = new ArrayList<Process>();
        for (String line : lines) {
            try {
                Process process = new Process(line);
                processes.add(process);
            } catch (Exception e) {
                Log.d(TAG, "Failed parsing line " + line);
            }
        }
        return processes;
    }

    /**
     * Immutable snapshot of one listing row. Sizes are kept after scaling by 1024, and the two
     * times after multiplying by 1000.
     */
    public static class Process implements Parcelable {
        public final String user;
        public final int uid;
        public final int pid;
        public final int ppid;
        public final long vsize;
        public final long rss;
        public final int cpu;
        public final int priority;
        public final int niceness;
        public final int realTimePriority;
        public final int schedulingPolicy;
        public final String policy;
        public final String wchan;
        public final String pc;
        public final String state;
        public final String name;
        public final long userTime;
        public final long systemTime;

        public PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
            String packageName = getPackageName();
            if (packageName == null) {
                // Non-app processes fail with the same NameNotFoundException as an uninstalled
                // package, so callers handle a single exception type.
                throw new PackageManager.NameNotFoundException(name + " is not an application process");
            }

            return context.getPackageManager().getPackageInfo(packageName, flags);
        }

        public ApplicationInfo getApplicationInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
            String packageName = getPackageName();
            if (packageName == null) {
                throw new PackageManager.NameNotFoundException(name + " is not an application process");
            }

            return context.getPackageManager().getApplicationInfo(packageName, flags);
        }

        public String getPackageName() {
            // Null for users that do not match APP_ID_PATTERN; otherwise the process name with any
            // ":suffix" removed, e.g. "com.example.app:remote" gives "com.example.app".
            if (!user.matches(APP_ID_PATTERN)) {
                return null;
            }
            if (name.contains(":")) {
                return name.split(":")[0];
            }
            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in Process(Parcel) exactly; adding a field
            // means changing both.
            dest.writeString(this.user);
            dest.writeInt(this.uid);
            dest.writeInt(this.pid);
            dest.writeInt(this.ppid);
            dest.writeLong(this.vsize);
            dest.writeLong(this.rss);
            dest.writeInt(this.cpu);
            dest.writeInt(this.priority);
            dest.writeInt(this.niceness);
            dest.writeInt(this.realTimePriority);
            dest.writeInt(this.schedulingPolicy);
            dest.writeString(this.policy);
            dest.writeString(this.wchan);
            dest.writeString(this.pc);
            dest.writeString(this.state);
            dest.writeString(this.name);
            dest.writeLong(this.userTime);
            dest.writeLong(this.systemTime);
        }

        private Process(String line) {
            // Token 0 is the user and tokens 1 to 9 are numeric columns; the remaining columns
            // come in two layouts that the length check below tells apart.
            String[] values = line.split("");
            user = values[0];
            // The uid is looked up from the user name, not read from the line.
            uid = android.os.Process.getUidForName(user);
            pid = Integer.parseInt(values[1]);
            ppid = Integer.parseInt(values[2]);
            // Scaled by 1024, e.g. 2048 becomes 2,097,152; the long multiplier prevents int
            // overflow, but a token too large for an int still throws during parsing.
            vsize = Integer.parseInt(values[3]) * 1024L;
            rss = Integer.parseInt(values[4]) * 1024L;
            cpu = Integer.parseInt(values[5]);
            priority = Integer.parseInt(values[6]);
            niceness = Integer.parseInt(values[7]);
            realTimePriority = Integer.parseInt(values[8]);
            schedulingPolicy = Integer.parseInt(values[9]);
            // Exactly 16 tokens means there is no policy column, so policy is empty and the later
            // columns start one index earlier. Any other count uses the 17-token layout, and fewer
            // tokens throw an index exception that the caller catches.
            if (values.length == 16) {
                policy = "";
                wchan = values[10];
                pc = values[11];
                state = values[12];
                name = values[13];
                // The text after the first colon is taken, its trailing comma removed, and the
                // result multiplied by 1000, e.g. "u:12," gives 12000.
                userTime = Integer.parseInt(values[14].split(":")[1].replace(",", "")) * 1000L;
                // Same as the user time, but the system-time token ends with ")" instead of a
                // comma.
                systemTime = Integer.parseInt(values[15].split(":")[1].replace(")", "")) * 1000L;
            } else {
                policy = values[10];
                wchan = values[11];
                pc = values[12];
                state = values[13];
                name = values[14];
                userTime = Integer.parseInt(values[15].split(":")[1].replace(",", "")) * 1000L;
                systemTime = Integer.parseInt(values[16].split(":")[1].replace(")", "")) * 1000L;
            }
        }

        /**
         * Reads the fields in the exact order writeToParcel wrote them.
         */
        private Process(Parcel parcel) {
            this.user = parcel.readString();
            this.uid = parcel.readInt();
            this.pid = parcel.readInt();
            this.ppid = parcel.readInt();
            this.vsize = parcel.readLong();
            this.rss = parcel.readLong();
            this.cpu = parcel.readInt();
            this.priority = parcel.readInt();
            this.niceness = parcel.readInt();
            this.realTimePriority = parcel.readInt();
            this.schedulingPolicy = parcel.readInt();
            this.policy = parcel.readString();
            this.wchan = parcel.readString();
            this.pc = parcel.readString();
            this.state = parcel.readString();
            this.name = parcel.readString();
            this.userTime = parcel.readLong();
            this.systemTime = parcel.readLong();
        }

        /**
         * Parcelable requires this creator so Process objects and arrays can be rebuilt from a
         * Parcel.
         */
        public static final Creator<Process> CREATOR = new Creator<Process>() {
            @Override
            public Process createFromParcel(Parcel parcel) {
                return new Process(parcel);
            }

            @Override
            public Process[] newArray(int i) {
                return new Process[i];
            }
        };
    }

    /**
     * 判断本地目录是否存在，不存在则创建
     *
     * @return 存在或创建成功:true 否则:false
     */
    private static boolean checkLocalAdDir() {
        // True if the watcher directory already exists or mkdirs succeeds; a failed mkdirs makes
        // both install methods return early.
        boolean result = true;
        File localDir = new File(StoragePaths.watcherApkDir);
        if (!localDir.exists()) {//文件不存在则创建
            result = localDir.mkdirs();
        }
        return result;
    }

    public static void clearProcessWatcherApk() {
        String watcherApkDir = StoragePaths.watcherApkDir;
        if (watcherApkDir != null) {
            // Deletes the whole watcher directory, including any APK placed there, when a path is
            // configured.
            FileUtils2.deleteDir(watcherApkDir);
        }
    }

    public static synchronized void installProcessWatcher(final Activity activity, final PreferenceStore sharedFileUtils) {
        if (activity == null || StoragePaths.watcherApkDir == null) {
            return;
        }
        // Fixed file name inside the watcher directory; its presence decides between installing
        // now and loading the asset first.
        final File file = new File(StoragePaths.watcherApkDir, "processWatcher_v1.0.3.apk");
        if (!checkLocalAdDir()) {//判断目录是否存在，不存在则新建
            return;
        }
        if (file.exists()) {//文件存在
            // The existing APK is handed to DsSpecialFunctionManager with the application context.
            DsSpecialFunctionManager.getInstance().apkInstall(activity.getApplicationContext(), file.getAbsolutePath());
        } else {
            // The APK is not on disk yet: AssetLoader produces it, and a true result re-enters
            // this method, which then finds the file and installs it. A false result ends the
            // attempt silently, and the remaining callbacks do nothing.
            new AssetLoader(new LoadCallback() {
                @Override
                public Activity getActivity() {
                    return activity;
                }

                @Override
                public PreferenceStore getSharedFileUtils() {
                    return sharedFileUtils;
                }

                @Override
                public void loginAgain() {

                }

                @Override
                public void showAssetsFileLoading() {

                }

                @Override
                public void loadAssetsFileResult(boolean loadResult) {
                    if (loadResult) {
                        installProcessWatcher(activity, sharedFileUtils);
                    }
                }
            }, 43, sharedFileUtils).installProcessWatcher(activity.getApplicationContext());
        }
    }

    public static synchronized void installProcessManualWatcher(final Activity activity, final PreferenceStore sharedFileUtils, final File apkFile) {
        if (activity == null || StoragePaths.watcherApkDir == null) {
            return;
        }
        // Whether the watcher file exists decides the branch, but the installer intent below is
        // built for the apkFile argument.
        final File file = new File(StoragePaths.watcherApkDir, "processWatcher_v1.0.3.apk");
        if (!checkLocalAdDir()) {//判断目录是否存在，不存在则新建
            return;
        }
        if (file.exists()) {//文件存在
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                data = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                data = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            activity.startActivity(intent);
        } else {
            // Missing file: same asset-loading path as installProcessWatcher, and success
            // continues into installProcessWatcher, not into this method.
            new AssetLoader(new LoadCallback() {
                @Override
                public Activity getActivity() {
                    return activity;
                }

                @Override
                public PreferenceStore getSharedFileUtils() {
                    return sharedFileUtils;
                }

                @Override
                public void loginAgain() {

                }

                @Override
                public void showAssetsFileLoading() {

                }

                @Override
                public void loadAssetsFileResult(boolean loadResult) {
                    if (loadResult) {
                        installProcessWatcher(activity, sharedFileUtils);
                    }
                }
            }, 43, sharedFileUtils).installProcessWatcher(activity.getApplicationContext());
        }
    }

    public static boolean checkPackageInstall(Activity activity, String packageName) {
        PackageManager pm = activity.getPackageManager();
        // Scans every installed package and compares names without regard to case, returning on
        // the first match.
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        boolean install = false;
        for (int i = 0; i < packageInfos.size(); i++) {
            if (packageInfos.get(i).packageName.equalsIgnoreCase(packageName)) {
                install = true;
                break;
            } else {
                install = false;
            }
        }
        return install;
    }
}
