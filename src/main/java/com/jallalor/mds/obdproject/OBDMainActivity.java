/*
 * Hosts the OBD detection home screen, which is a four-tab FragmentTabHost switched by a
 * RadioGroup, with a title bar whose icons and right-hand action change per tab. onCreate runs
 * initView, which wires the views and starts the AnCheSocket connection from the stored address
 * and port. It then runs initData, which builds the tabs, requests location permission, shows
 * storage and location warnings, runs the 30-day data cleanup and creates the data directory.
 * onResume binds DataTransferService and FeedbackService when the application object holds none;
 * once the data service connects, it configures the Bluetooth connector and the protocol loader.
 * The first location fix is written to shared preferences as one string, and location updates then
 * stop.
 */
package com.jallalor.mds.obdproject;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.dialog2.InformationDialog.InformationDialogBuilder;
import com.jallalor.mds.fragment.ObdSetFragment;
import com.jallalor.mds.fragment.OBDCheckRecordsFragment;
import com.jallalor.mds.fragment.OBDMainFragment;
import com.jallalor.mds.fragment.UpgradeManagerFragment;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.util2.BluetoothUtils;
import com.jallalor.mds.sdk.bluetooth.pojo.BandVci;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.datatransfer.DataTransferService;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.feedback.FeedbackService;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.location.LocationHelper;
import com.jallalor.mds.sdk.nmobd.NmobdUploader;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSocket;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.permission.PermissionCallback;
import com.jallalor.mds.sdk.permission.PermissionRequester;
import com.jallalor.mds.sdk.permission.PermissionUtils;
import com.jallalor.mds.sdk.protocol.ProtocolLibLoader;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.util.StorageUtil;
import com.jallalor.mds.sdk.vin.FileUtils;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class OBDMainActivity extends OBDBaseActivity implements View.OnClickListener,PermissionCallback,BDLocationListener {
    
    /**
     * Typed as TextView although it is the rbDetection button inside the RadioGroup; only its
     * compound drawable is set here.
     */
    private TextView detectionTab; // 主页
    private RadioButton detectionRecordsTab;
    private RadioButton updateTab;
    private RadioButton setTab;
    /**
     * Fragment classes in tab order. The array index is also the tab id string and the index
     * passed to setCurrentTab in the radio listener.
     */
    private Class fragmentClasses[];
    private FragmentTabHost tabHost;
    /**
     * Static, so it is shared across instances and holds only the dialog from the latest
     * showDialog call.
     */
    protected static Dialog currentDialog;
    private RadioGroup tabRadioGroup;
    /**
     * Read once in initOBDSocket and reused when the server icon is tapped. An empty address or
     * port 0 means the server is not configured.
     */
    private String serverAddress;//服务器ip地址
    private int serverPort;//服务器端口号
    /**
     * Refreshed in onResume and on the cleanup thread, and handed to FeedbackService when it
     * connects, so it can be null there.
     */
    private LoginUser loginUser = null;
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * exits.
     */
    private long lastBackPressTime = 0;
    private ImageView serverImage;
    /**
     * Fragment of the selected tab, set by the tab-change listener and used by the title bar's
     * right-hand action.
     */
    private Fragment currentTabFragment;
    /**
     * Set when bindService is requested, not when the connection arrives; onDestroy checks these
     * flags before unbinding.
     */
    private boolean dataServiceBound = false;
    private boolean feedbackServiceBound = false;

        /**
         * Created during construction on the main thread, so its messages run there and the
         * cleanup thread can post back. Every message dismisses the loading dialog; what == 1,
         * sent after the 30-day cleanup, also shows the update reminder.
         */
        @SuppressLint("HandlerLeak")
    private Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.dismissDialog();
            switch (msg.what) {
                case 1:
                    showDialog("温馨提示", "OBD检测软件会不定期更新，请连接外网点击首页右侧的【软件升级】确认是否有更新。",false);
                    break;
            }
        }
        
    };
    
            
private void createDataDirectories() {
      // Builds <external storage>/MDS/HJG_C60 and creates it on a single-thread executor, so the
      // file I/O stays off the main thread.
      final String dataDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "MDS" + File.separator+"HJG_C60";
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils2.createDirectory(dataDir);
            }
        });
    }
    //初始化蓝牙设备
    private void initBluetoothService(DataTransferService dataTransferService) {
        // Enables reconnect on the shared connector, then passes the data service to
        // configureBluetoothDevices, which sets it as the receive listener.
        BluetoothConnector connector = BluetoothConnector.getInstance();
        connector.setReconnectEnabled(true);
        configureBluetoothDevices(dataTransferService);
    }
    
    //初始化诊断协议库
    private void initProtocol(DataTransferService dataTransferService) {
        // The loader singleton gets the application context rather than the activity, plus the
        // same transfer service the Bluetooth connector feeds.
        ProtocolLibLoader loader = ProtocolLibLoader.getInstance();
        loader.setContext(getApplicationContext());
        loader.setTransferService(dataTransferService);
    }
    
    
    /**
     * OK handler for showDialog. Only the location-services prompt (confirm true) opens the system
     * location settings; every dialog is then dismissed.
     */
    private void onLocationDialogConfirm(boolean confirm, DialogInterface dialog, int which) {
        if (confirm) {
            CommonUtils.openLocationSettings(getActivity());
        }
        dialog.dismiss();
    }


    /**
     * Initialises the AnCheSocket singleton, then connects only if an address and a non-zero port
     * are stored; otherwise a long toast says the server is not set. The local broadcast manager
     * is attached last, whether or not a connection was started.
     */
    private  void initOBDSocket() {
        //初始化OBD
        AnCheSocket.getInstance().init("IMS_HJG_C60");
        serverAddress = mSharedFileUtils.getAncheSocketAddr();
        serverPort = mSharedFileUtils.getAncheSocketPort();
        if (!TextUtils.isEmpty(serverAddress) && serverPort!= 0) {
            AnCheSocket.getInstance().startConnect(serverAddress, serverPort);
        } else {
            ToastUtil.showToastWithDuration(getApplicationContext(), getString(R.string.an_che_str_server_not_set), Toast.LENGTH_LONG);
        }
        AnCheSocket.getInstance().setLocalBroadcastManager(LocalBroadcastManager.getInstance(this));
    }
    /**
     * Builds a non-cancelable dialog with a single confirm button, so only that button closes it;
     * isLocation decides whether pressing it opens location settings. The dialog is stored in
     * currentDialog and shown at once.
     */
    private void showDialog(String title, String content,boolean isLocation) {
        InformationDialogBuilder builder = new InformationDialogBuilder(getActivity());
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setOkButton(getActivity().getString(R.string.confirm),
                (dialog, which) -> {
                    onLocationDialogConfirm(isLocation,dialog, which);
                });
        currentDialog = builder.build();
        currentDialog.setOwnerActivity(getActivity());
        currentDialog.setCancelable(false);
        currentDialog.show();
        
    }

    /**
     * Implements double-press-to-exit. A BACK key-down more than 2000 ms after the last toast
     * shows the toast and records the time; a press 1500 ms after it ends the app, while one 2500
     * ms after it only toasts again. Every BACK key-down returns true, so default back handling
     * never runs for it; key-up and other keys return false.
     */
    private boolean handleBackPress(int keyCode, KeyEvent event) {
        boolean handled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime > 2000) {
                ToastUtil.showToastWithDuration(this, getResources().getString(R.string.string_logout_tips), Toast.LENGTH_SHORT);
                lastBackPressTime = currentTime;
            } else {
                C90Application.getInstance().finishAllActivities();
                finish();
                finishAffinity();
                System.exit(0);
            }
            handled = true;
        }
        return handled;
    }

    //每30天清理一次当前用户的数据保存目录
    private void checkLicenseExpiry() {
        // The stored alarm time is a deadline in epoch ms, and 0 means it was never set. On the
        // first run the method only schedules a deadline 30 days ahead and deletes nothing.
        long currentTime = System.currentTimeMillis();
        if (mSharedFileUtils.getAlarmTime() == 0) {
            // 30L keeps the sum in long arithmetic. 30*24*60*60*1000 = 2,592,000,000 ms would
            // exceed the int maximum of 2,147,483,647.
            long validityTime = currentTime + 30L * 24 * 60 * 60 * 1000;
            mSharedFileUtils.setAlarmTime(validityTime);
        } else if (currentTime >= mSharedFileUtils.getAlarmTime()) {
            long validityTime = currentTime + 30L * 24 * 60 * 60 * 1000;//30天
            mSharedFileUtils.setAlarmTime(validityTime);
            // Resets the global save path to <rootDir>/DATASAVE/HJG_C60/ before deleting, so the
            // per-user directory below is taken from this fixed root.
            StoragePaths.dataSavePath = StoragePaths.rootDir + File.separator +
                    "DATASAVE" + File.separator + "HJG_C60" + File.separator;
            // Stays visible until messageHandler receives message 1 from the thread below.
            LoadingDialog.showDialog(this, "正在加载......", false, false, null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Deletes <dataSavePath><username> off the main thread. With no login user
                    // nothing is deleted, but message 1 is still sent, so the dialog closes and
                    // the reminder appears.
                    loginUser = appContext.getLoginUser();
                    if (loginUser != null) {
                        FileUtils.deleteFile(StoragePaths.dataSavePath + loginUser.getUsername());
                    }
                    messageHandler.sendEmptyMessage(1);
                }
            }).start();
        }
    }

    private void initData() {
        mTitleBar.setTitleText(getString(R.string.str_obd_detection));
        // This order fixes tab indices 0 to 3, which the radio listener and the settings login
        // check rely on.
        fragmentClasses = new Class[]{
                OBDMainFragment.class,
                OBDCheckRecordsFragment.class,//检测记录
                UpgradeManagerFragment.class,//软件升级
                ObdSetFragment.class};
        // The activity is both the context and the PermissionCallback; its getPermissions, request
        // code and result methods are defined below.
        mPermissionHelper = new PermissionRequester(this, this);
        // setup must come before addTab. Each tab's fragment is placed into content_frame.
        tabHost.setup(this.getApplicationContext(), this.getSupportFragmentManager(), R.id.content_frame);
        for (int i = 0; i < fragmentClasses.length; i++) {
            // Tab ids are the index as a string, "0" to "3". FragmentTabHost uses this id as the
            // fragment tag that the tab-change listener looks up.
            TabHost.TabSpec spec = tabHost.newTabSpec(String.valueOf(i))
                    .setIndicator(String.valueOf(i));
            tabHost.addTab(spec, fragmentClasses[i], null);
        }


        NmobdUploader.getInstance().init(StoragePaths.obdDataPath);
        tabHost.setCurrentTab(0);
        // Each radio button sets the title bar for its tab. Only detection shows the VCI connect
        // icon and the server icon, and only settings shows the right-hand "保存" text, which the
        // other branches hide again.
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.rbDetection:
                        mTitleBar.setRightTextVisibility(View.GONE);
                        mTitleBar.setVciConnectIconVisibility(View.VISIBLE);
                        serverImage.setVisibility(View.VISIBLE);
                        mTitleBar.setTitleText(getString(R.string.str_obd_detection));
                        tabHost.setCurrentTab(0);
                        break;
                    case R.id.rbDetectionRecords:
                        mTitleBar.setVciConnectIconVisibility(View.GONE);
                        serverImage.setVisibility(View.GONE);
                        mTitleBar.setRightTextVisibility(View.GONE);
                        mTitleBar.setTitleText(getString(R.string.str_obd_detection_records));
                        tabHost.setCurrentTab(1);
                        break;
                    case R.id.rbUpdate:
                        mTitleBar.setVciConnectIconVisibility(View.GONE);
                        serverImage.setVisibility(View.GONE);
                        mTitleBar.setRightTextVisibility(View.GONE);
                        mTitleBar.setTitleText(getString(R.string.upgrade));
                        tabHost.setCurrentTab(2);
                        break;
                    case R.id.rbSet:
                        mTitleBar.setVciConnectIconVisibility(View.GONE);
                        serverImage.setVisibility(View.GONE);
                        mTitleBar.setRightText("保存");
                        mTitleBar.setRightTextColor(getResources().getColor(R.color.jbt_color));
                        // The settings tab (index 3) opens only for a logged-in user; otherwise
                        // the first tab is selected again and setCancelApp is called.
                        if(C90Application.getInstance().getLoginUser()!=null){
                            mTitleBar.setTitleText(getString(R.string.str_obd_set));
                            tabHost.setCurrentTab(3);
                        }else{
                            tabRadioGroup.clearCheck();
                            tabRadioGroup.check(R.id.rbDetection);
                            setCancelApp();
                        }
                        break;
                }
            }
        });
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // FragmentTabHost tags each fragment with its tab id. Right after a switch the
                // fragment may not be added yet, so a null result is retried once after 50 ms.
                // currentTabFragment is what the title bar's right "保存" button acts on.
                currentTabFragment = getSupportFragmentManager().findFragmentByTag(tabId);
                if (currentTabFragment == null) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            currentTabFragment = getSupportFragmentManager().findFragmentByTag(tabId);
                        }
                    }, 50);
                }
            }
        });
        // Without fine location, the permission request runs and location starts in
        // requestPermissionsSuccess; with it, location starts at once with this activity as the
        // listener.
        if (!PermissionUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            mPermissionHelper.requestPermissions();
        } else {
            //开启定位
            LocationHelper.getInstance(getApplicationContext()).startLocation(this);
        }
        //系统的剩余空间如果小于50M，提示用户清理存储空间
        if( StorageUtil.getDataPartitionAvailableBytes() <=1024*1024 *50) {
            // Shown when the data partition has at most 1024*1024*50 = 52,428,800 bytes free;
            // confirming only dismisses it.
            showDialog("提示", "检测到系统剩余的存储空间少于50M，请注意清理存储空间。",false);
        }

        //定位服务没有打开时，提示用户打开
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Checked only on API 27 (O_MR1) and above. Confirming this dialog opens the location
            // settings.
            if (!CommonUtils.isLocationEnabled(getActivity().getContentResolver())) {
                showDialog("提示", "检测到没有打开定位服务，为保证软件正常运行，请打开定位服务。", true);
            }
        }

        // Runs after the warnings above, so its reminder, shown later from messageHandler, becomes
        // the final value of currentDialog.
        checkLicenseExpiry();
        //创建数据存储目录
        createDataDirectories();
    }

    private void initView() {
        mLead.setVisibility(View.GONE);
        FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
        tabHost = (FragmentTabHost) findViewById(R.id.tabHost);
        detectionTab = (TextView) findViewById(R.id.rbDetection);
        detectionRecordsTab = (RadioButton) findViewById(R.id.rbDetectionRecords);
        updateTab = (RadioButton) findViewById(R.id.rbUpdate);
        setTab = (RadioButton) findViewById(R.id.rbSet);
        tabRadioGroup = (RadioGroup) findViewById(R.id.rgTab);
        serverImage=(ImageView)findViewById(R.id.ivServer);
        serverImage.setOnClickListener(this);
        // setCompoundDrawables uses the drawable's own bounds, so each icon gets explicit
        // x60-by-x60 bounds first; without them the icon would not be drawn.
        Drawable diagnosisDrawable = getResources().getDrawable(R.drawable.footer_detection_ico);
        diagnosisDrawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.x60),
                getResources().getDimensionPixelSize(R.dimen.x60));
        detectionTab.setCompoundDrawables(null, diagnosisDrawable, null, null);
        Drawable drawable = getResources().getDrawable(R.drawable.footer_detection_records_ico);
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.x60),
                getResources().getDimensionPixelSize(R.dimen.x60));
        detectionRecordsTab.setCompoundDrawables(null, drawable, null, null);
        Drawable smartInquiryDrawable = getResources().getDrawable(R.drawable.footer_obd_update_ico);
        smartInquiryDrawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.x60),
                getResources().getDimensionPixelSize(R.dimen.x60));
        updateTab.setCompoundDrawables(null, smartInquiryDrawable, null, null);
        Drawable feedBackDrawable = getResources().getDrawable(R.drawable.footer_obd_set_ico);
        feedBackDrawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.x60),
                getResources().getDimensionPixelSize(R.dimen.x60));
        setTab.setCompoundDrawables(null, feedBackDrawable, null, null);
        mTitleBar.setVciConnectIconVisibility(View.VISIBLE);
        serverImage.setVisibility(View.VISIBLE);
        // Runs before initData, so the socket connection starts before any tab exists.
        initOBDSocket();
        mTitleBar.setOnTitleBarViewClickListener(new TitleBar.OnTitleBarViewClickListener() {
            @Override
            public void onTitleBarLeftViewClickListener() {
            
            }

            @Override
            public void onTitleBarTitleTextClickListener() {
            
            }

            @Override
            public void onTitleBarRightViewClickListener() {
                
                // Only the settings fragment reacts to the right-hand text. connectToVci is
                // called, then the toast is shown regardless of its outcome.
                if(currentTabFragment instanceof ObdSetFragment)
                {
                    ((ObdSetFragment)currentTabFragment).connectToVci();
                    ToastUtil.showToastWithDuration(getActivity(),"保存完成！",Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Called from onReceiveLocation, so a single fix is taken each time location starts.
     */
    private void stopBDLocation() {
        //结束定位
        LocationHelper.getInstance(getApplicationContext()).stopLocation();
    }

    /**
     * The flag records the request only; the service itself arrives later through
     * dataServiceConnection.
     */
    private void bindDataService() {
        Intent service = new Intent(this, DataTransferService.class);
        bindService(service, dataServiceConnection, Context.BIND_AUTO_CREATE);
        dataServiceBound = true;
    }

    /**
     * On connect, publishes the service through onDataServiceBound. On disconnect, clears it from
     * the application object so that the next onResume binds again.
     */
    private ServiceConnection dataServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            onDataServiceBound(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            C90Application.getInstance().setDataTransferService(null);
        }
    };


    private void bindFeedbackService() {
        Intent service = new Intent(this, FeedbackService.class);
        bindService(service, feedbackServiceConnection, Context.BIND_AUTO_CREATE);
        feedbackServiceBound = true;
    }


    private ServiceConnection feedbackServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Casts the binder to FeedbackService.FeadBackBinder. The diagnose manager receives
            // loginUser as last read, which may be null.
            FeedbackService feedbackService = ((FeedbackService.FeadBackBinder) iBinder).getService();
            feedbackService.createDiagnoseManager(loginUser, "0180251", mSharedFileUtils, "IMS_HJG_C60");
            C90Application.getInstance().setFeedbackService(feedbackService);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            C90Application.getInstance().setFeedbackService(null);
        }
    };

    private void configureBluetoothDevices(DataTransferService dataTransferService) {
        BluetoothConnector connector = BluetoothConnector.getInstance();
        List<VciDevice> vciDeviceList = new ArrayList<>();
        // Saved devices are stored as a JSON list of VciDevice. If none are stored, or
        // getDefaultDevice returns null, the else branch sets up the connector without an address
        // and marks it not disconnected, so no reconnect is scheduled.
        String jsonString = mSharedFileUtils.getUserVci();
        VciDevice vciDevice = null;
        if(!TextUtils.isEmpty(jsonString)) {
            vciDeviceList = GsonUtils.fromJson(jsonString, new TypeToken<List<VciDevice>>() {
            }.getType());
            vciDevice = VciDeviceHelper.getDefaultDevice(mSharedFileUtils);
        }
        if (vciDevice != null) {
            // Every saved device, not only the default, is copied field by field into a BandVci
            // for the connector.
            List<BandVci> bandVcis = new ArrayList<>();
            for (VciDevice vci : vciDeviceList) {
                BandVci bandVci = new BandVci();
                bandVci.setBluetoothadd(vci.getBluetoothadd());
                bandVci.setIsdefault(vci.getIsdefault());
                bandVci.setVcisn(vci.getVcisn());
                bandVci.setPairingpwd(vci.getPairingpwd());
                bandVcis.add(bandVci);
            }
            connector.init(this);
            // The default device supplies the address (normalised by formatAddress), the pairing
            // PIN and the serial number.
            connector.setDeviceAddress(BluetoothUtils.formatAddress(vciDevice.getBluetoothadd()));
            connector.setPinCode(vciDevice.getPairingpwd());
            connector.setSerialNumber(vciDevice.getVcisn());
            connector.setBandVcis(bandVcis);
            connector.setReceiveListener(dataTransferService);
            // If not already connected, the connector is marked disconnected and a reconnect is
            // scheduled; reconnect was enabled just before in initBluetoothService.
            if (!connector.isConnected()) {
                connector.setDisconnected(true);
                connector.scheduleReconnect();
            }
        } else {
            connector.init(this);
            connector.setReceiveListener(dataTransferService);
            connector.setDisconnected(false);
        }
    }

    public void onDataServiceBound(IBinder iBinder) {
        // Publishes the service to the application first, then configures Bluetooth, then the
        // protocol loader, and both receive this same service instance.
        DataTransferService dataTransferService = ((DataTransferService.LocalBinder) iBinder).getService();
        C90Application.getInstance().setDataTransferService(dataTransferService);
        initBluetoothService(dataTransferService);
        initProtocol(dataTransferService);
    }

    @Override
    public String[] getPermissions() {
        // Read by PermissionRequester; fine and coarse location are requested together.
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION ,Manifest.permission.ACCESS_COARSE_LOCATION};
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivServer:

                    // 1002：已连接
                    if (AnCheSocket.getInstance().getConnectState() != AnCheSocket.ANCHE_SOCKET_CONNECTED) {
                        // Retries only while the socket is not connected, using the address and
                        // port read in initOBDSocket rather than fresh preferences.
                        if (!TextUtils.isEmpty(serverAddress) && serverPort!= 0) {
                            AnCheSocket.getInstance().startConnect(serverAddress, serverPort);
                        } else {
                            ToastUtil.showToastWithDuration(getApplicationContext(), getString(R.string.an_che_str_server_not_set), Toast.LENGTH_LONG);
                        }
                    }

                
                break;
            default:
                break;
        }
    }

    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before initData, because initData uses tabHost, tabRadioGroup and
        // serverImage that initView looks up.
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys, and BACK events that handleBackPress does not claim, fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(handleBackPress(keyCode, event)){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected int getContainerId() {
        return R.id.rlContent;
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.activity_obd_home;
    }
    
    @Override
    public void requestPermissionsSuccess() {
        //开启定位
        LocationHelper.getInstance(getApplicationContext()).startLocation(this);
    }
    
    @Override
    public int getPermissionsRequestCode() {
        return 0;
    }
    
    /**
     * On denial, location stays off, and no retry or message follows from here.
     */
    @Override
    public void requestPermissionsFail() {
    }
    
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation == null)
            return;
        double latitude = bdLocation.getLatitude(); // 纬度
        double longitude = bdLocation.getLongitude(); // 经度
        // The fix is stored as one string, e.g. "latitude:30.5;longitude:114.3;address:Some Rd;".
        // With a null address the string ends in "address:0", without a trailing semicolon.
        String address = bdLocation.getAddress().address; // 地址
        String gpsValue = "latitude:" + latitude + ";"
                + "longitude:" + longitude + ";"
                + "address:";
        if (address == null) {
            gpsValue += "0";
        } else {
            gpsValue += address + ";";
        }
        mSharedFileUtils.setAddress(gpsValue);
        // Location stops after the first non-null fix and starts again only through initData or
        // the permission callback.
        stopBDLocation();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed before FeedbackService may be bound, because its connection callback passes
        // loginUser on.
        loginUser = appContext.getLoginUser();
        // Binding happens only while the application object holds no service, so the services are
        // shared through it and are not rebound on every resume.
        if (C90Application.getInstance().getDataTransferService() == null) {
            bindDataService();
        }
        if (C90Application.getInstance().getFeedbackService() == null) {
            bindFeedbackService();
        }
        // The title bar is refreshed on each resume from the connector's connecting flag and the
        // socket's current state.
        updateBluetoothConnectState(BluetoothConnector.getInstance().isConnecting());
        updateOBDSocketConnectState(AnCheSocket.getInstance().getConnectState());
    }

    @Override
    protected void onDestroy() {
        // Unbinds only the services this home bound; one unbind releases a connection that
        // several resumes bound.
        if (dataServiceBound) {
            unbindService(dataServiceConnection);
        }
        if (feedbackServiceBound) {
            unbindService(feedbackServiceConnection);
        }
        super.onDestroy();
    }
    
    
}
