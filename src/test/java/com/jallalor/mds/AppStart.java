/*
 * A Robolectric test that walks the app as a new user: start prepares the simulated host, launches
 * the chosen entry, then loops over screens. For each screen, next runs the main looper in 100 ms
 * ticks, granting permission requests, until the screen starts an activity. show then dumps its
 * texts and a PNG, and a newly shown dialog is dumped once. A screen that started nothing is
 * tapped through by tap and given longer. The walk ends when nothing is started or the started
 * intent has no component; the optional push phase and the file listing follow.
 */
package com.jallalor.mds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jallalor.mds.activity.HomeActivity;
import com.jallalor.mds.activity.LeadMainActivity;
import com.jallalor.mds.activity.LoginActivity;
import com.jallalor.mds.activity.register.RegisterPhoneActivity;
import com.jallalor.mds.dialog2.PrivacyPolicyDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Starts the app as a phone would: Robolectric reads the manifest and creates C90Application; the start plays
 * the host's part (its storage mounted with 2 GB free, each service the manifest declares answering a bind with
 * its own binder, the Bluetooth adapter on with the VCI bonded, which a discovery finds and whose link comes up
 * as a socket connects, the media store, the location fix and the place there) and launches a launcher entry of the manifest, on a phone set to
 * Chinese. It then goes as a new user does (see tap) from screen to screen,
 * prints the texts of each screen and of the dialog it opens, writes a PNG of each (target/start/*.png), and
 * lists the files the app stored.
 * Settings (Java system properties, passed on by Surefire):
 * mds.entry=<activity or alias, full or simple name> (default the app's own launcher entry),
 * mds.adapter=<name>,<address> (the bonded VCI: its name is its serial number), mds.location=<lat>,<lng>,
 * mds.address=<province>,<city>,<district>,<street> (the place at the fix, which the phone's geocoder gives),
 * mds.push=<message JSON> (handed to the app's push handler after the walk; the app's first resource-check alarms
 * then go off).
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dmds.entry=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi",
        shadows = {AppStart.PhoneAdapter.class, AppStart.PhoneSocket.class, PhoneInetAddressUtils.class,
        PhoneGeocoder.class})
public class AppStart {
    // Action of the alarm intents that checkResources fires; scheduled alarms with other actions
    // are left alone.
    private static final String RESOURCE_CHECK = "com.jallalor.check.resource.update";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1 << 20 blocks, half of them free and available; at ShadowStatFs's block size of 4096
        // bytes that gives the 2 GB free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Services are registered before launch, as the first screen may already bind to them.
        registerServices(app);
        mediaStore();
        // With mds.adapter unset the split gives one element, so bondAdapter leaves Bluetooth as
        // Robolectric starts it.
        bondAdapter(System.getProperty("mds.adapter", "").split(","));
        // A null mds.entry makes launch pick the app's own launcher activity.
        Activity activity = launch(app, System.getProperty("mds.entry"));
        Dialog shownDialog = null;
        // step numbers the dumps: the third screen, if it is a HomeActivity, is written as
        // 3-HomeActivity.png.
        for (int step = 1; activity != null; step++) {
            String name = step + "-" + activity.getClass().getSimpleName();
            // The start is looked for before the dump, giving the screen up to a second to settle
            // and to start another screen by itself.
            Intent intent = next(activity, 10);
            show(name, activity.getClass().getName(), activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing dialog not dumped before is written, so one that stays up across
            // screens appears once, under the screen where it first showed.
            if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
                shownDialog = dialog;
                show(name + "-dialog", dialog.getClass().getName(), dialog.getWindow().getDecorView());
            }
            if (intent == null) {
                // Only a screen that started nothing is tapped, and the tap's result gets up to
                // five seconds.
                tap(activity);
                intent = next(activity, 50);
            }
            // a screen of another app (a browser, a chooser) ends the walk
            activity = intent == null || intent.getComponent() == null ? null : Robolectric.buildActivity(Class.forName(
                    intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        }
        String message = System.getProperty("mds.push");
        if (message != null) {
            // the push service delivers the message; once the device is confirmed it heartbeats, and its
            // resource check runs when its alarm goes off
            push(app, message);
            // Up to 100 ticks, or ten seconds, until the scan-init flag in the shared_file
            // preferences is set; the alarms fire whether or not it was set.
            for (int i = 0; i < 100 && !PreferenceStore.getInstance(app, "shared_file").isScanInitConfirm(); i++) {
                run();
            }
            checkResources(app);
            // Ten more seconds for the work the check starts.
            for (int i = 0; i < 100; i++) {
                run();
            }
        }
        System.out.println("== files the app stored under " + StoragePaths.customerDir);
        // Depth 2 lists the directory, its entries and their entries; Files.walk throws if the
        // directory does not exist.
        Files.walk(Paths.get(StoragePaths.customerDir), 2).forEach(path -> System.out.println("  " + path));
    }

    /** As Android does, a bind to a service the manifest declares gets the binder that service returns. */
    private static void registerServices(Application app) throws Exception {
        // Each service is created for real, onCreate included, and its onBind result is
        // registered, so a later bind from the app gets that same binder.
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES).services) {
            // a service that asks a permission of its clients is bound by the system (accessibility)
            if (info.permission == null) {
                // info.name must load as a Service class on the test classpath, or Class.forName
                // or asSubclass throws.
                Service service = Robolectric.buildService(
                        Class.forName(info.name).asSubclass(Service.class)).create().get();
                Intent bind = new Intent().setComponent(new ComponentName(app, info.name));
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                        service.onBind(bind));
            }
        }
    }

    /** The phone's Bluetooth adapter is on and has the VCI bonded: named and addressed as mds.adapter says. */
    private static void bondAdapter(String[] vci) {
        // Exactly a name and an address are needed; any other count leaves Bluetooth untouched.
        if (vci.length == 2) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter.getRemoteDevice(vci[1]);
            shadowOf(device).setName(vci[0]);
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            // This one-device set is what broadcastForBonded and PhoneSocket.getRemoteDevice read
            // back.
            shadowOf(adapter).setBondedDevices(Collections.singleton(device));
            shadowOf(adapter).setEnabled(true);
        }
    }

    /** A phone's adapter: a discovery finds the bonded VCI, which is in range; a cancelled one finishes. */
    @Implements(BluetoothAdapter.class)
    public static class PhoneAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean startDiscovery() {
            // Each bonded device is announced as found before the shadow records discovery as
            // started.
            broadcastForBonded(BluetoothDevice.ACTION_FOUND);
            return super.startDiscovery();
        }

        @Implementation
        protected boolean cancelDiscovery() {
            // A cancel with no discovery running sends no FINISHED broadcast.
            if (isDiscovering()) {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            }
            return super.cancelDiscovery();
        }
    }

    /**
     * A phone's RFCOMM socket: the link to the VCI, the only device in range, comes up as it connects, and the
     * socket names that device as its remote one.
     */
    @Implements(BluetoothSocket.class)
    public static class PhoneSocket extends ShadowBluetoothSocket {
        @Implementation
        protected void connect() throws IOException {
            super.connect();
            // Sent only after super.connect returns; if it throws, no link is announced.
            broadcastForBonded(BluetoothDevice.ACTION_ACL_CONNECTED);
        }

        @Implementation
        protected BluetoothDevice getRemoteDevice() {
            // Always the first bonded device; with nothing bonded, next() throws
            // NoSuchElementException.
            return BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next();
        }
    }

    /**
     * The phone's media store, which Android asks to scan the file uri an app hands the camera (an app built for
     * SDK 29 and up) into the content uri the camera writes its shot to.
     */
    public static PhoneMediaStore mediaStore() {
        // Registered under the media authority, so the app's MediaStore calls reach
        // PhoneMediaStore; the instance returned maps content uris back to files.
        return Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
    }

    /** The phone's media store as far as the camera goes: a file scanned to a content uri, the file behind it. */
    public static class PhoneMediaStore extends ContentProvider {
        private final List<File> files = new ArrayList<>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Any method name is treated as a scan of path, and every call, even for a path seen
            // before, gets a new number.
            files.add(new File(path));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + files.size()));
            return out;
        }

        public File file(Uri uri) {
            // The inverse of call: .../file/3 gives the third file scanned, and a uri not numbered
            // by call throws.
            return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        }

        /**
         * Only call and file do anything; queries return null and writes change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Runs the phone for a tenth of a second. */
    private static void run() throws InterruptedException {
        // Simulated time advances 100 ms and then real time sleeps as long, so work on other
        // threads can move on between ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(100);
    }

    private static void broadcastForBonded(String action) {
        // One broadcast per bonded device, carried in EXTRA_DEVICE; none when nothing is bonded.
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
    }

    /** The push service: hands the message (as the backend logs it) to the handler the app set. */
    public static void push(Application app, String message) {
        UMessage push = new UMessage();
        // The whole JSON text goes in as the custom payload that dealWithCustomMessage receives.
        push.custom = message;
        PushAgent.getInstance(app).getMessageHandler().dealWithCustomMessage(app, push);
    }

    /** The phone's clock reaches the app's first scheduled resource check: the alarms set for that time go off. */
    public static void checkResources(Application app) {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Keeps only alarms whose PendingIntent was saved with the resource-check action.
        List<ScheduledAlarm> checks = alarms.getScheduledAlarms().stream().filter(alarm -> RESOURCE_CHECK.equals(
                shadowOf(alarm.operation).getSavedIntent().getAction())).collect(Collectors.toList());
        // Only the earliest time fires: checks at 1000, 1000 and 5000 fire the two at 1000; with
        // none scheduled, first is 0 and nothing fires.
        long first = checks.stream().mapToLong(alarm -> alarm.triggerAtTime).min().orElse(0);
        checks.stream().filter(alarm -> alarm.triggerAtTime == first).forEach(alarms::fireAlarm);
    }

    /** The phone's location fix, from mds.location, and the place there, from mds.address; given at each screen. */
    private static void locate() {
        // An unset mds.location, or one without exactly two parts, gives no fix and no place; two
        // parts that aren't numbers throw NumberFormatException.
        String[] at = System.getProperty("mds.location", "").split(",");
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Every provider, enabled or not, gets the fix, so the app sees it whichever provider it
        // listens to.
        for (String provider : at.length == 2 ? locationManager.getProviders(false) : Collections.<String>emptyList()) {
            Location location = new Location(provider);
            location.setLatitude(Double.parseDouble(at[0]));
            location.setLongitude(Double.parseDouble(at[1]));
            // Stamped with the current time on each call, as locate runs before every screen.
            location.setTime(System.currentTimeMillis());
            shadowOf(locationManager).simulateLocation(location);
        }
        if (at.length == 2) {
            PhoneGeocoder.place(Double.parseDouble(at[0]), Double.parseDouble(at[1]),
                    System.getProperty("mds.address", "").split(","));
        }
    }

    /** Launches the launcher entry of the manifest that mds.entry names, else the app's own (not an alias). */
    private static Activity launch(Application app, String entryName) throws Exception {
        // setPackage limits the query to this app's own launcher entries.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ActivityInfo chosen = null;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            ActivityInfo entry = info.activityInfo;
            System.out.println("launcher entry: " + entry.name);
            // The first match wins. When mds.entry is unset, the entry must not be an alias. When
            // it is set, the name must end the entry's class name after a dot, so HomeActivity
            // matches a.b.HomeActivity but not a.b.MyHomeActivity, and a full name matches too.
            if (chosen == null && (entryName == null ? entry.targetActivity == null
                    : ("." + entry.name).endsWith("." + entryName))) {
                chosen = entry;
            }
        }
        if (chosen != null) {
            // An alias is built as its target class but started with the alias named in the
            // intent, as a launcher starts it.
            String activity = chosen.targetActivity == null ? chosen.name : chosen.targetActivity;
            return Robolectric.buildActivity(Class.forName(activity).asSubclass(Activity.class),
                    launcher.setClassName(app, chosen.name)).setup().get();
        }
        // Also reached when mds.entry is unset and every launcher entry is an alias.
        throw new IllegalArgumentException("no launcher entry " + entryName);
    }

    /**
     * A new user's taps: agrees to the privacy terms and starts from the intro's last page; then, having no
     * account, goes from the home's settings tab to the login, to registering and to its help page.
     */
    private static void tap(Activity activity) {
        // The privacy dialog is handled first, whatever screen is under it; a screen matching no
        // branch gets no tap, so if it starts nothing the walk ends there.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof PrivacyPolicyDialog && dialog.isShowing()) {
            // ckAgree is ticked before btn_yes is pressed, as a user does.
            dialog.findViewById(R.id.ckAgree).performClick();
            dialog.findViewById(R.id.btn_yes).performClick();
        } else if (activity instanceof LeadMainActivity) {
            ((ViewPager) activity.findViewById(R.id.viewPager_main)).setCurrentItem(2);
            activity.findViewById(R.id.imageView_start).performClick();
        } else if (activity instanceof HomeActivity) {
            activity.findViewById(R.id.rbProfile).performClick();
        } else if (activity instanceof LoginActivity) {
            activity.findViewById(R.id.tvRegisterImmediately).performClick();
        } else if (activity instanceof RegisterPhoneActivity) {
            activity.findViewById(R.id.rightView).performClick();
        }
    }

    /**
     * Runs the phone for up to ticks tenths of a second, the user allowing what it asks for, until the
     * screen starts another; answers that one's intent, or null.
     */
    private static Intent next(Activity activity, int ticks) throws InterruptedException {
        // The location is given again at each screen, before its ticks.
        locate();
        for (int i = 0; i < ticks; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity takes the intent off the recorded queue, so each start is
            // seen once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A permission request shows up as a started ACTION_REQUEST_PERMISSIONS intent; it is
            // answered and ticking goes on rather than returning the intent.
            if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                // the phone's permission dialog: the user allows
                ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
                // new int[n] is all zeros, which is PERMISSION_GRANTED, so every permission asked
                // is reported granted.
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]);
            } else if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        // Reached after ticks tenths of a second with nothing started except permission requests.
        return null;
    }

    static void show(String name, String what, View root) throws Exception {
        System.out.println("== " + name + ": " + what);
        printTexts(root);
        // A view that has not been laid out has size 0, which createBitmap rejects; at least 1x1
        // gives a blank one-pixel picture instead.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a file from an earlier run with the
        // same name is overwritten.
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath() + " (" + width + "x" + height + ")");
    }

    private static void printTexts(View view) throws Exception {
        // An invisible or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; EditTexts and Buttons are TextViews, so their text prints too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof WebView) {
            // the host draws no web page: its address, and the text of a bundled page
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            System.out.println("  [web page " + url + "]");
            // Only bundled pages are read; any other url prints its address alone.
            if (url != null && url.startsWith("file:///android_asset/")) {
                String asset = url.substring("file:///android_asset/".length());
                try (InputStream in = view.getContext().getAssets().open(asset)) {
                    // Tags become spaces and whitespace collapses, so <p>Hi</p><p>there</p> prints
                    // as Hi there.
                    System.out.println("  " + new String(in.readAllBytes(), StandardCharsets.UTF_8)
                            .replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
                }
            }
        }
        // A WebView is a ViewGroup too, so its children are walked after its page text.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
