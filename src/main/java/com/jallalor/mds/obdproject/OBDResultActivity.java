/*
 * Runs an automatic system scan for the diagnosis program passed in the Intent. onCreate reads the
 * extras and opens the menu database, then loadMenu keeps entries with flag 0, 2 or empty, follows
 * the forward link of the selected entry and hands its first child to handleMenuItem. For an entry
 * keyed auto or scan that passes VciChecker, possibly after its active note is confirmed,
 * readCarTypeFile sets carTypeNum, and checkDeviceConnection either starts the scan through
 * runScanIfReady or reconnects the stored VCI over Bluetooth. onFinish retries runScanIfReady, and
 * scanFinish closes the progress dialog.
 */
package com.jallalor.mds.obdproject;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.b.vciload.AnalysePresenter;
import com.jallalor.mds.sdk.analyse.vciload.CarTypeChecker;
import com.jallalor.mds.sdk.analyse.vciload.VciChecker;
import com.jallalor.mds.sdk.b.vciview.ProgressView;
import com.jallalor.mds.sdk.b.vciview.VciView;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.util2.BluetoothUtils;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.database.DtcDatabase;
import com.jallalor.mds.sdk.presenter.DynamicMenuLoader;
import com.jallalor.mds.sdk.update.VciUpdateManager2;
import com.jallalor.mds.sdk.upgrade.command.Callback2;
import com.jallalor.mds.sdk.util.AesUtil;
import com.jallalor.mds.sdk.util.DebugModeChecker;
import com.jallalor.mds.sdk.util.FileLineReader;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.view.MenuView;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.scan.manager.AutoScanManager;
import com.jallalor.mds.sdk.scan.manager.IAutoScanManagerCallback;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OBDResultActivity extends AnalyseActivity implements IAutoScanManagerCallback, MenuView, VciView, ProgressView, Callback2 {
    private String baseDiagnosisProgramPath;
    private String diagnosisProgramPath;
    private int selectItem;
    private VciChecker checker;
    /**
     * From the routeMenu extra; startScan takes brand and country from it, and runScanIfReady
     * won't scan while it is null.
     */
    private RouteMenuTable routeMenuTable;
    /**
     * Set by handleMenuItem only for entries keyed auto or scan; startScan passes its scan VIN to
     * the scan manager.
     */
    private VehicleMenu selectedMenu;
    private AutoScanManager autoScanManager;
    private boolean isUpdate = false;
    /**
     * True when DtcDatabase opened the diagnosis path; decides whether loadMenu reads the database
     * or starts DynamicMenuLoader.
     */
    private boolean canOpenMenuFile = false;
    private CarTypeChecker dialogHelper;
    private DynamicMenuLoader presenter;
    private DtcDatabase menuManager;
    private List<VehicleMenu> menuList;
    private BluetoothConnector vehicleManager;
    /**
     * Second comma field of the car type file, checked against the connected serial in
     * runScanIfReady.
     */
    private String carTypeNum;

    private void startScan() {
        // Dismissed in scanFinish.
        showProgress("正在扫描系统，请稍后...");
        autoScanManager.setBaseDiagnosisProgramPath(baseDiagnosisProgramPath);
        autoScanManager.setManualBrand(routeMenuTable.getEnBrand());
        // A scan protocol set in AnCheSingleton takes precedence; the general protocol is used
        // only when it is empty or null.
        if (!TextUtils.isEmpty(AnCheSingleton.getInstance().getScanProtocol())) {
            autoScanManager.setScanProtocol(AnCheSingleton.getInstance().getScanProtocol());
        } else {
            autoScanManager.setScanProtocol(AnCheSingleton.getInstance().getProtocol());
        }
        autoScanManager.setOBDFastTest(AnCheSingleton.getInstance().isOBDFastTest());
        autoScanManager.scanByNoAttentionToVin(routeMenuTable.getEnCountry(), routeMenuTable.getEnBrand(), selectedMenu.getScanVin());
    }

    private void readCarTypeFile() {
        //读取车型编号，调试文件优先
        String path;
        mAnalysePresenter.setAnalyseCallback(null);
        path = diagnosisProgramPath + File.separator + "Car_Type_Num.txt";
        File file = new File(path);
        path = diagnosisProgramPath + File.separator + "Car_Type_Num_Debug.txt";
        File fileTmp = new File(path);
        if (file.exists()) {
            List<String> text = FileLineReader.readLinesAsCsv(file);
            // Takes the second comma-separated field of the first entry: "name,42" gives "42". An
            // empty list or an entry without a comma throws, which the callers' try blocks turn
            // into a toast.
            carTypeNum = text.get(0).split(",")[1];
        }
        // If neither file exists, carTypeNum keeps whatever value it had, null on first use.
        if (fileTmp.exists()) {
            List<String> text = FileLineReader.readLinesAsCsv(fileTmp);
            carTypeNum = text.get(0).split(",")[1];
        }
        checkDeviceConnection();
    }

    private void checkDeviceConnection() {
        // With no VCI recorded in preferences nothing happens: no connection attempt and no scan.
        if (mSharedFileUtils.getVciCount() == 0)
            return;
        VciUpdateManager2 mUpdateManager = VciUpdateManager2.getInstance();
        // This activity becomes the update manager's callback, and its onFinish retries
        // runScanIfReady.
        mUpdateManager.setCallback(this);
        if (vehicleManager.isConnected()) {
            // While a VCI update runs, the scan is not started here.
            if (!mUpdateManager.isUpdating()) {
                runScanIfReady();
            }
        } else {
            // Not connected: the stored current device supplies address, pin code and serial
            // number for a new connection; if none is stored nothing happens. The scan is not
            // started on this path.
            VciDevice mode = VciDeviceHelper.getCurrentDevice(mSharedFileUtils);
            if (mode != null) {
                BluetoothConnector matver = vehicleManager;
                matver.setNewProtocol(false);
                matver.setDisconnected(false);
                matver.setDeviceAddress(BluetoothUtils.formatAddress(mode.getBluetoothadd()));
                matver.setPinCode(mode.getPairingpwd());
                matver.setSerialNumber(mode.getVcisn());
                matver.connect();
            }
        }
    }

    private void handleMenuItem(List<VehicleMenu> menuItems, int pos) {
        try {
            // Only entries keyed auto or scan are handled; any other key leaves selectedMenu
            // unchanged and does nothing.
            if (menuItems.get(pos).getVw_key().equals("auto") || menuItems.get(pos).getVw_key().equals("scan")) {
                selectedMenu = menuItems.get(pos);
                String diagnosisPath;
                if (menuItems.get(pos).getVw_key().equals("auto")) {
                    diagnosisPath = diagnosisProgramPath + File.separator + "SCAN";
                } else {
                    diagnosisPath = diagnosisProgramPath + File.separator;
                }
                // A failed VciChecker check stops here with no scan.
                if (!checker.check()) {
                    return;
                } else if (!TextUtils.isEmpty(menuItems.get(pos).getActiveNote())) {
                    // A non-empty active note must be confirmed in a dialog before readCarTypeFile
                    // runs.
                    showActiveNoteDialog(menuItems.get(pos).getActiveNote());
                } else {
                    readCarTypeFile();
                }
            }
        } catch (Exception e) {
            // Any exception in this chain, including one from reading the car type file or from an
            // out-of-range pos, ends in a toast instead of a crash.
            e.printStackTrace();
            ToastUtil.showToastWithDuration(getActivity(), "解析出现异常！", Toast.LENGTH_SHORT);
        }
    }

    private void loadMenu() {
        if (canOpenMenuFile) {
            List<VehicleMenu> menuTemp = menuManager.getVehicleMenus(DtcDatabase.dbVersion);
            List<VehicleMenu> allMenus = new ArrayList<>();
            for (VehicleMenu item : menuTemp) {
                if (item.getFlag().equals("0") || item.getFlag().equals("2") || TextUtils.isEmpty(item.getFlag())) {
                    allMenus.add(item);
                }
            }
            menuList = allMenus;
            LoadingDialog.dismiss();
            // SelectItem indexes the filtered list: with raw flags 0, 1, 2 and selectItem 1, the
            // entry with flag 2 is chosen. Its forward value then looks up the child menus, and
            // only the first child goes to handleMenuItem.
            List<VehicleMenu> rootMenus = menuManager.getVehicleMenus(menuList.get(selectItem).getForward());
            handleMenuItem(rootMenus, 0);
        } else {
            showMenuLoading();
            // Without an opened database the menu comes from DynamicMenuLoader, with this activity
            // as its MenuView and the loading dialog shown meanwhile.
            presenter = new DynamicMenuLoader(getActivity(), this);
            presenter.startLoading(diagnosisProgramPath, diagnosisProgramPath, isUpdate, false);
        }
    }

    private void showActiveNoteDialog(String tips) {
        QuestionDialog.Builder builder = new QuestionDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.str_alert_info_caption));
        builder.setMessage(tips);
        builder.setGravity(Gravity.LEFT);
        // Confirm runs readCarTypeFile inside its own try because this callback runs outside
        // handleMenuItem's try block.
        builder.setYesButton(getActivity().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    readCarTypeFile();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToastWithDuration(getActivity(), "解析出现异常！", Toast.LENGTH_SHORT);
                }
                dialog.dismiss();
            }
        });
        // Cancel only dismisses, so no scan starts.
        builder.setNoButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mAnalyseDialog = builder.create();
        mAnalyseDialog.setOwnerActivity(getActivity());
        // Not cancelable, so back or an outside tap cannot close it; one of the two buttons must
        // be chosen.
        mAnalyseDialog.setCancelable(false);
        mAnalyseDialog.show();
    }

    private void initData() {
        diagnosisProgramPath = getIntent().getExtras().getString("DiagnosisProgramPath");
        baseDiagnosisProgramPath = getIntent().getExtras().getString("BaseDiagnosisProgramPath");
        selectItem = getIntent().getExtras().getInt("select_item");
        routeMenuTable = (RouteMenuTable) getIntent().getExtras().getParcelable("routeMenu");
        // A debug file in the program folder turns isUpdate off; the value goes to the database
        // open here and to the menu loader in loadMenu.
        isUpdate = !DebugModeChecker.getInstance().checkDebugFile(diagnosisProgramPath);
        menuManager = DtcDatabase.getInstance();
        AesUtil.getAuthStatus(diagnosisProgramPath);
        canOpenMenuFile = menuManager.open(diagnosisProgramPath, isUpdate);
        checker = new VciChecker(this);
        dialogHelper = new CarTypeChecker(this);
        mAnalysePresenter = AnalysePresenter.getInstance();
        vehicleManager = BluetoothConnector.getInstance();
        DiagnoseLogManager manager = C90Application.getInstance().getFeedbackService().getDiagnoseLogManager();
        autoScanManager = new AutoScanManager(getActivity(), "IMS_HJG_C60", manager, mSharedFileUtils, this, false);
    }

    private void initView() {
        ExpandableListView expandListView = (ExpandableListView) findViewById(R.id.elvResultList);
        TextView tvNextView = (TextView) findViewById(R.id.tvNextView);
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.root);
    }

    public void showProgress(String msg) {
        LoadingDialog.showWithLayout(getActivity(), msg, false, false, null, R.layout.progress_custom);
    }

    /**
     * Scans only when CarTypeChecker accepts the car type number against the connected serial, the
     * chosen entry is keyed "scan" or "auto", and a route menu is present.
     */
    public void runScanIfReady() {
        // Called from checkDeviceConnection when already connected and again from onFinish, so
        // every gate is checked anew on each call.
        if (dialogHelper.check(carTypeNum, vehicleManager.getConnectSn())) {
            if (selectedMenu != null && (selectedMenu.getVw_key().equals("scan") || selectedMenu.getVw_key().equals("auto"))) {
                if (routeMenuTable != null) {
                    startScan();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // InitData has to precede loadMenu: it sets the paths, selectItem, menuManager and
        // canOpenMenuFile that loadMenu uses.
        initData();
        loadMenu();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_obd_result;
    }

    @Override
    public void onFinish() {
        // Retries the scan with the same gates as a direct call.
        runScanIfReady();
    }

    @Override
    public void scanOnPause(ScanResult result) {

    }

    @Override
    public void scanFinish(ScanResult result) {
        // Closes the progress dialog opened in startScan.
        LoadingDialog.dismiss();
        ToastUtil.showToastWithDuration(getActivity(), "扫描结束！", Toast.LENGTH_SHORT);
    }

    @Override
    public void autoScanActivateOBDEcu(UiShowData uiShowData) {
    }

    @Override
    public void scanProgress(String ecuName, ScanResult result, int progress, int max) {
    }

    @Override
    public void scanErrorMessage(String error) {

    }

    @Override
    public void showScanDialog(UiShowData uiShowData, int type) {

    }

    @Override
    public void refreshView() {

    }

    @Override
    public void onLoadMenuXmlDataResult(List<VehicleMenu> menuList) {
    }

    @Override
    public void showMenuLoading() {
        LoadingDialog.show(getActivity(),
                getString(R.string.wait_hint), false, false, null);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void chooseMatchInfo(MatchPathInfo info) {
    }
}
