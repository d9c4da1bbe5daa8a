/*
 * Shows the OBD vehicle-selection screen: it loads a menu through DynamicMenuLoader, keeps only
 * entries that match the local vehicle database, and shows the first entry's children as a
 * two-column grid of OBD-type buttons. A default button is picked from the stored fuel type, and
 * applyObdType then checks whether that vehicle's program files exist and are current, either
 * revealing the function buttons or opening a download dialog. A click on a function resolves a
 * route menu and opens the indicator screen or the appearance-test screen. The path, pathnew,
 * select_item, mselectItem and routeMenu fields carry state between these steps, and the states
 * map is shared with the grid adapter.
 */
package com.jallalor.mds.obdproject;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.adapter.ObdButtonAdapter;
import com.jallalor.mds.decoration.SpacingItemDecoration;
import com.jallalor.mds.callback.IntCallback;
import com.jallalor.mds.dialog2.VehicleDownloadDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.callback.DownloadCallback;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.util3.VersionUtil;
import com.jallalor.mds.sdk.database.VehicleDbManager;
import com.jallalor.mds.sdk.presenter.DynamicMenuLoader;
import com.jallalor.mds.sdk.util.DebugModeChecker;
import com.jallalor.mds.sdk.util.FileLineReader;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.obdproject.OBDParametersList;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.view.MenuView;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Acts as the menu loader's view, the download dialog's callback, the adapter's OBD-button
 * callback and the click listener for its own layouts.
 */
public class ObdSelectFragment extends OBDBaseFragment implements MenuView, DownloadCallback, IntCallback, View.OnClickListener {
    /**
     * function : 是否显示选择布局
     */
    private LinearLayout functionLayout;
    /**
     * function : OBD检测按钮
     */
    private RelativeLayout obdTestLayout;
    /**
     * function : 外观检查按钮
     */
    private RelativeLayout visualTestLayout;

    /**
     * function : 快捷测试
     */
    private RelativeLayout obdFastTestLayout;

    private View rootView;

    private TextView vciSnText;

    private TextView appVersionText;

    private TextView diagnosisVersionText;

    private TextView plateText;

    private TextView fuelText;

    private AnCheSingleton mSingleton;
    VehicleDownloadDialog alertDialog;

    /**
     * function : 该界面的选项模板
     */
    private ObdButtonAdapter adapter;

    private RecyclerView rvOBDButton;

    /**
     * Backing list owned by the adapter; it is cleared and refilled in place, so the adapter must
     * be notified after changes.
     */
    private List<VehicleMenu> vehicleMenuList = new ArrayList<>();
    /**
     * First filtered menu entry; its update flag and max version decide whether an update prompt
     * is shown.
     */
    private VehicleMenu mselectItem;
    /**
     * Relative program path of the first filtered entry, copied onto every child button and
     * appended to the diagnosis program path.
     */
    private String path = null;
    private int obdType;
    /**
     * -1 until checkVehicleFiles records a grid position; onDownloadFinish skips the recheck while
     * it is still -1.
     */
    private int select_item = -1;
    /**
     * Set by loadSelectedVehicle and never cleared, so a match from an earlier click stays in
     * effect if a later lookup finds nothing.
     */
    private RouteMenuTable routeMenu = null;
    private String relativePath;
    private LinearLayout selectLayout;
    /**
     * Absolute program directory with a trailing separator, built in checkVehicleFiles and passed
     * on to diagnosis.
     */
    private String pathnew;
    /**
     * function : 参数传入的三个值,Menu.xml文件路径，诊断程序路径，基础诊断程序路径
     **/
    private String mMenuXmlPath;
    private String mDiagnosisProgramPath;
    private String mBaseDiagnosisProgramPath;
    private String selectedCaption = null;

    private RelativeLayout emissionCheckLayout;
    /**
     * Checked state per grid index, read by the adapter; a TreeMap keeps the indexes in order.
     */
    private Map<Integer, Boolean> states;


    @Override
    public int getLayoutId() {
        return R.layout.activity_obd_select_obd_layout;
    }

    @Override
    public void onDeviceTypeChanged(int deviceType) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class inflates the layout, so all view lookups must follow this call.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        initView(rootView);
        // Starts the menu load before the adapter exists; the result callback refills
        // vehicleMenuList, which the adapter created next shares.
        initDate();
        initRecyclerView();
        return rootView;
    }

    private void initDate() {
        readArguments();
        loadMenuData();
        showVersionInfo();
        showFuelAndPlate();
    }


    /**
     * Always returns false after calling goBack.
     */
    public boolean handleBack() {
        goBack();
        return false;
    }

    private void initView(View rootView) {
        mSingleton = AnCheSingleton.getInstance();

        rvOBDButton = rootView.findViewById(R.id.rvOBDButton);
        obdTestLayout = rootView.findViewById(R.id.rlOBDTest);
        obdFastTestLayout = rootView.findViewById(R.id.rlOBDFastTest);
        visualTestLayout = rootView.findViewById(R.id.rlVisualTest);
        emissionCheckLayout = rootView.findViewById(R.id.rlEmissionCheck);
        functionLayout = rootView.findViewById(R.id.llSelectFunction);
        selectLayout = rootView.findViewById(R.id.llSelect);
        fuelText = rootView.findViewById(R.id.tvFuel);
        plateText = rootView.findViewById(R.id.tvLicensePlate);
        appVersionText = rootView.findViewById(R.id.tvAPPVersion);
        diagnosisVersionText = rootView.findViewById(R.id.tvDiagnosisVersion);
        vciSnText = rootView.findViewById(R.id.tvSN);
        selectLayout.setOnClickListener(this);
        obdTestLayout.setOnClickListener(this);
        visualTestLayout.setOnClickListener(this);
        obdFastTestLayout.setOnClickListener(this);
        emissionCheckLayout.setOnClickListener(this);

        //隐藏快捷检测按钮
        obdFastTestLayout.setVisibility(View.GONE);

        //记录每个OBD按钮状态
        states = new TreeMap<>();
        //默认隐藏功能选择布局
        functionLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Proceeds only when ClickFilter.check returns 1 for the host activity with 200L passed.
        if (ClickFilter.check(getHostActivity(), 200L) == 1) {
            switch (v.getId()) {
                case R.id.rlOBDTest:
                    //标识当前检测类型是OBD检测
                    mSingleton.setOBDFastTest(false);
                    mSingleton.setEmissionCheck(false);
                    // Resolves routeMenu and selectedCaption from the current grid selection
                    // before startDiagnosis reads them.
                    loadSelectedVehicle();
                    startDiagnosis();
                    break;
                case R.id.rlVisualTest:
                    openVisualTest();
                    break;
                case R.id.rlOBDFastTest:
                    //标识当前检测类型是OBD快捷检测
                    mSingleton.setOBDFastTest(true);
                    mSingleton.setEmissionCheck(false);
                    loadSelectedVehicle();
                    startDiagnosis();
                    break;
                // The fast-test flag is cleared here, and the emission flag is set inside
                // startEmissionCheck before the same load-and-start sequence.
                case R.id.rlEmissionCheck:
                    //标识当前检测类型是排放检测
                    mSingleton.setOBDFastTest(false);
                    startEmissionCheck();
                    break;
            }
        }
    }

    private void startEmissionCheck() {
        mSingleton.setEmissionCheck(true);
        loadSelectedVehicle();
        startDiagnosis();
    }

    /**
     * do what:获取传入的路径参数
     */
    private void readArguments() {
        // Each value is cast to String, so a missing key yields null and a non-String value throws
        // ClassCastException.
        mMenuXmlPath = (String) getArguments().get("LoadMenuXmlPath");
        mDiagnosisProgramPath = (String) getArguments().get("DiagnosisProgramPath");
        mBaseDiagnosisProgramPath = (String) getArguments().get("BaseDiagnosisProgramPath");
    }

    /**
     * 加载车型数据
     */
    private void loadSelectedVehicle() {
        // Relies on select_item already being a valid index; it is set when a button is applied,
        // before any function layout becomes visible.
        VehicleMenu item = (VehicleMenu) adapter.getDatas().get(select_item);
        List<RouteMenuTable> routeMenuTables = VinUtils.getRouteMenus();
        //记住选择的车型
        String brand = item.getPath();
        String img = item.getIcon();
        // Takes the first route menu whose English brand matches the item path or whose image name
        // matches the item icon, both ignoring case. With no VIN route tables, routeMenu keeps its
        // previous value.
        if (routeMenuTables != null && routeMenuTables.size() > 0) {
            for (RouteMenuTable menu : routeMenuTables) {
                if (menu.getEnBrand().equalsIgnoreCase(brand) || menu.getImgName().equalsIgnoreCase(img)) {
                    routeMenu = menu;
                    break;
                }
            }
        }
        selectedCaption = item.getCaption();
    }

    private void applyObdType(int type) {
        // The same int serves as the fuel category and, through checkVehicleFiles, as the grid
        // position: 0 is petrol, 1 is diesel, and any other value is recorded as having no OBD.
        obdType = type;
        mSingleton.setHaveOBD(type == 0 || type == 1);
        if (type == 0) {
            mSingleton.setObdType("汽油车型");
        } else if (type == 1) {
            mSingleton.setObdType("柴油车型");
        } else {
            mSingleton.setObdType("无OBD车型");
        }
        checkVehicleFiles(type);
    }

    private void initRecyclerView() {
        // Two-column grid with x20-dimension spacing; the adapter receives the shared states map
        // and this fragment as its step callback.
        rvOBDButton.setLayoutManager(new GridLayoutManager(getHostActivity(), 2));
        rvOBDButton.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.x20)));
        adapter = new ObdButtonAdapter(getHostActivity(), vehicleMenuList, this, states);
        rvOBDButton.setAdapter(adapter);
    }

    private DynamicMenuLoader menuPresenter;

    private void loadMenuData() {
        // The loading dialog stays up until onLoadMenuXmlDataResult dismisses it on every path.
        showMenuLoading();
        //是否有车型选择界面
        boolean isSelectVehicle = false;
        menuPresenter = new DynamicMenuLoader(getContext(), this);
        //是否选择车型
        menuPresenter.loadMenu(mMenuXmlPath, mDiagnosisProgramPath, isSelectVehicle);
    }


    /**
     * Keeps only menu entries whose Chinese caption equals the vehicle brand of a database record
     * for AppConfig.defaultTitle, annotated from the first matching record. A null query result
     * returns an empty list.
     */
    private List<VehicleMenu> filterVehicleMenus(List<VehicleMenu> Datas) {
        List<VehicleMenu> newDatas = new ArrayList<>();
        VehicleDbManager DbManager = VehicleDbManager.getInstance();
        List<VehicleData> mDatas = DbManager.queryByName(AppConfig.defaultTitle);
        if (mDatas == null) {
            return newDatas;
        }
        for (int i = 0; i < Datas.size(); i++) {
            VehicleMenu data = Datas.get(i);
            // Backslashes are turned into forward slashes so menu paths build a valid file path on
            // the device.
            String dataPath = data.getPath().replace("\\", "/");
            File info = new File(mDiagnosisProgramPath + File.separator + dataPath + File.separator + "Car_Type_Num.txt");
            String vcode = "";
            // Defaults to needing a download; a matching database record then overrides this with
            // the version comparison.
            data.setNewDownLoad(true);
            if (info.exists()) {
                List<String> carNumLines = FileLineReader.readLinesAsCsv(info);
                // The version is the third comma field of the first line of Car_Type_Num.txt. An
                // empty file or a line with fewer than three fields leaves vcode empty, as when
                // the file is missing.
                if (carNumLines != null && !carNumLines.isEmpty()) {
                    String[] fields = carNumLines.get(0).split(",");
                    if (fields.length > 2) {
                        vcode = fields[2];
                        data.setVersion(vcode);
                    }
                }
            }

            for (VehicleData menu : mDatas) {
                if (data.getCaptionStrTable().getStrChinese().equals(menu.getVehicleBrand())) {
                    data.setFlag(String.valueOf(menu.getSmartormanual()));
                    data.setIsupdate(menu.getIsUpdate());
                    // vcode stays empty when the file is missing or short, and the comparison is
                    // made against the record's max version. For a first line of a,b,2.0 the local
                    // version is 2.0.
                    if (VersionUtil.isOlderThan(vcode, menu.getMaxver())) {
                        data.setNewDownLoad(true);
                    } else {
                        data.setNewDownLoad(false);
                    }
                    data.setVehicleNum(menu.getVehiclenum());
                    // The break stops at the first matching brand, so each menu entry is added at
                    // most once.
                    newDatas.add(data);
                    break;
                }
            }
        }
        return newDatas;
    }

    /**
     * do what:检查所选车型的程序文件,文件缺失或需要更新时弹出下载提示
     *
     * @param position 选中项下标
     */
    private void checkVehicleFiles(int position) {
        try {
            //截取menu.xml文件路径
            relativePath = mMenuXmlPath.substring(StoragePaths.menuDir.length());

            //获取车型型号
            String caption = ((VehicleMenu) adapter.getDatas().get(position)).getCaption();
            // The combined directory is stored both in pathnew and in AppConfig.vinCode.
            AppConfig.vinCode = pathnew = mDiagnosisProgramPath + path + File.separator;
            File xmlFile = new File(pathnew + "Menu.xml");
            File strTableFile = new File(pathnew + "StrTable.txt");
            select_item = position;
            File carTypeFile = new File(pathnew + "Car_Type_Num.txt");
            // When the debug checker accepts this directory, the file and version checks are
            // skipped and the function buttons are shown at once.
            if (DebugModeChecker.getInstance().checkDebugFile(pathnew)) {
                emissionCheckLayout.setVisibility(View.VISIBLE);
                functionLayout.setVisibility(View.VISIBLE);
                return;
            }
            //判断选车型目录中是否存在menu.xml,StrTable.txt,Car_Type_Num三个文件,如果全部存在则检查版本,否则弹出下载提示
            if (xmlFile.exists() && strTableFile.exists() && carTypeFile.exists()) {
                functionLayout.setVisibility(View.GONE);
                List<String> carNumLines = FileLineReader.readLinesAsCsv(carTypeFile);
                String showvCodeString = carNumLines.get(0);
                // The local version is the third comma field of the first line. A missing field or
                // an empty file throws here and ends in the catch block with the function layout
                // hidden.
                String vCodeString = showvCodeString.split(",")[2];
                String maxVersionForMenu = VersionUtil.getMaxVersionForMenu(mselectItem);
                // An update is offered only when the local version is older than the menu's max
                // version and the entry's update flag is 2; an older version with any other flag
                // still unlocks the functions.
                if (VersionUtil.isOlderThan(vCodeString, maxVersionForMenu) && (mselectItem.getIsupdate() == 2)) {
                    String titleString = relativePath + path;
                    //弹框：用户可以选择取消或者下载和更新程序
                    showAlertDialog(caption, getString(R.string.str_alert_info_vehicle_notitle), getString(R.string.str_alert_info_vehicle_noupdate), titleString);
                } else {
                    emissionCheckLayout.setVisibility(View.VISIBLE);
                    functionLayout.setVisibility(View.VISIBLE);
                }

            } else {
                //弹框:用户可以选择取消或者下载
                if (!xmlFile.exists() && !strTableFile.exists() && !carTypeFile.exists()) {
                    functionLayout.setVisibility(View.GONE);
                    String titleString = relativePath + path;
                    //弹出是否确认下载车辆
                    showAlertDialog(caption, getString(R.string.str_alert_info_vehicle_notitle), getString(R.string.str_alert_info_vehicle_nodownload), titleString);
                } else {
                    functionLayout.setVisibility(View.GONE);
                    String titleString = relativePath + path;
                    //弹出是否确认下载车辆
                    showAlertDialog(caption, getString(R.string.str_alert_info_vehicle_notitle), getString(R.string.str_alert_info_vehicle_nodownload), titleString);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAlertDialog(String titleStr, String title, String code, String path) {
        // The dialog cannot be dismissed by cancel; this fragment receives the result through
        // onDownloadFinish or cancelDownload.
        alertDialog = new VehicleDownloadDialog(getHostActivity(), titleStr, title, code, path);
        alertDialog.setCallback(this);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    private void openVisualTest() {
        //发送事件消息
        Message msg = new Message();
        // Posts a Message with what set to 108 on the default EventBus before opening the
        // appearance test, which receives obdType under the key position.
        msg.what = 108;
        EventBus.getDefault().post(msg);
        Bundle bundle = new Bundle();
        bundle.putInt("position", obdType);
        AppearanceTestFragment f = newFragment(AppearanceTestFragment.class, bundle);
        addFragment(f, false);
    }


    @Override
    public void onDownloadFinish(VehicleData data) {
        // After a download the same position is checked again, so fresh files lead to the function
        // buttons and stale ones to another prompt.
        if (select_item != -1) {
            checkVehicleFiles(select_item);
        }
    }

    @Override
    public void cancelDownload() {
        //取消下载时隐藏功能选择布局
        functionLayout.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public Activity getHostActivity() {
        return super.getHostActivity();
    }

    /**
     * 选中OBD按钮后的回调
     */
    @Override
    public void onStep(int position) {
        // Called by the adapter with the tapped button's position, which applyObdType also treats
        // as the OBD type.
        applyObdType(position);
    }

    private void startDiagnosis() {
        // A null routeMenu means no route table matched, so the user is told to download the VIN
        // library and nothing is opened.
        if (routeMenu != null) {
            // The selection is persisted before navigating, so the same paths, index,
            // JSON-serialized route menu and caption remain available after the screen changes.
            saveDiagnosisInfo(pathnew, mBaseDiagnosisProgramPath, select_item, routeMenu, selectedCaption);

            Bundle bundle = new Bundle();
            bundle.putString("DiagnosisProgramPath", pathnew);
            bundle.putString("BaseDiagnosisProgramPath", mBaseDiagnosisProgramPath);
            bundle.putInt("select_item", select_item);
            bundle.putParcelable("routeMenu", routeMenu);
            Message msg = new Message();
            // Posts a Message with what set to 103 on the default EventBus before the indicator
            // screen is added.
            msg.what = 103;
            EventBus.getDefault().post(msg);
            OBDIndicatorFragment f = newFragment(OBDIndicatorFragment.class, bundle);
            addFragment(f, true);
        } else {
            ToastUtil.showToastWithDuration(getHostActivity(), "VIN码库为空，请到升级管理界面下载VIN码库！", Toast.LENGTH_SHORT);
        }
    }

    private void saveDiagnosisInfo(String pathnew, String mBaseDiagnosisProgramPath, int selectItem, RouteMenuTable routeMenu, String selectedCaption) {
        sharedFileUtils.setAncheDiagnosisPath(pathnew);
        sharedFileUtils.setAncheBasediagnosisPath(mBaseDiagnosisProgramPath);
        sharedFileUtils.setAncheSelectItem(selectItem);
        sharedFileUtils.setAncheRouteMenu(GsonUtils.toJsonStr(routeMenu));
        sharedFileUtils.setAncheCaption(selectedCaption);
    }

    @Override
    public void onLoadMenuXmlDataResult(List<VehicleMenu> datas) {
        // A null result only closes the loading dialog and leaves the previous grid contents in
        // place.
        if (datas == null) {
            LoadingDialog.dismiss();
            return;
        }
        vehicleMenuList.clear();
        List<VehicleMenu> vehicleMenus = filterVehicleMenus(datas);
        if (vehicleMenus.size() != 0 && vehicleMenus != null) {
            // Only the first filtered entry is used; its children become the buttons and inherit
            // its path, since checkVehicleFiles builds directories from that shared path.
            mselectItem = vehicleMenus.get(0);
            path = vehicleMenus.get(0).getPath();
            List<VehicleMenu> moduleList = vehicleMenus.get(0).getChilds();
            if (moduleList != null) {
                for (int i = 0; i < moduleList.size(); i++) {
                    moduleList.get(i).setPath(path);
                }
            }
            if (moduleList != null) {
                vehicleMenuList.addAll(moduleList);
                for (int i = 0; i < vehicleMenuList.size(); i++) {
                    // Every button starts unchecked; the branch below marks exactly one as
                    // selected.
                    states.put(i, Boolean.FALSE);
                }
            }
            LoadingDialog.dismiss();
            //判断是否已设置燃料类型
            boolean intentFlag = !TextUtils.isEmpty(AnCheSingleton.getInstance().getFuel());
            // With a stored fuel type the function layout is shown first, and updateFuelState
            // picks the button, which may hide the layout again through checkVehicleFiles. Without
            // one, button 0 (petrol) is selected.
            if (intentFlag){
                //设置了燃料类型,显示功能选择布局
                functionLayout.setVisibility(View.VISIBLE);
                //根据燃料类型选择车型
                updateFuelState();
            } else {
                //车辆页面选择油车参数
                states.put(0, true);
                applyObdType(0);
                adapter.notifyDataSetChanged();
            }
        } else {
            LoadingDialog.dismiss();
        }
    }


    /**
     * 根据燃料类型设置车辆页面的车型选择
     */
    private void updateFuelState() {
        //当前选择的车辆选项
        if ((AnCheSingleton.getInstance().getFuel().equals("汽油")) ||
                (AnCheSingleton.getInstance().getFuel().equals("电")) ||
                (AnCheSingleton.getInstance().getFuel().equals("混合油")) ||
                (AnCheSingleton.getInstance().getFuel().equals("混合动力")) ||
                (AnCheSingleton.getInstance().getFuel().equals("汽天双燃料")) ||
                (AnCheSingleton.getInstance().getFuel().equals("天然气"))) {
            //汽油车默认选择第一项 0
            states.put(0, true);
            states.put(1, false);
            applyObdType(0);
        } else {
            //柴油车默认选择第二项 1
            states.put(0, false);
            states.put(1, true);
            applyObdType(1);
        }
        // The adapter reads the states map, so it must be refreshed after the checked flags
        // change.
        adapter.notifyDataSetChanged();

    }



    @Override
    public void showMenuLoading() {
        // Shown as non-cancelable with the wait hint; it is dismissed only in
        // onLoadMenuXmlDataResult.
        LoadingDialog.show(getHostActivity(), getString(R.string.wait_hint), false, false, null);
    }

    /**
     * 车辆页面的车牌号和燃料类型的展示
     */
    private void showFuelAndPlate() {
        fuelText.setText(AnCheSingleton.getInstance().getFuel());
        // Reads the plate from the shared OBD parameter list's vehicle data, while fuel comes from
        // the AnCheSingleton instance.
        plateText.setText(OBDParametersList.getVehicleData().getPlateNum());
    }

    /**
     * 车辆页面的APP软件版本、硬件版本和SN号展示
     */
    private void showVersionInfo() {
        vciSnText.setText(AnCheSingleton.getInstance().getVciSn());
        // Fills the software, hardware and VCI serial labels once from the singleton; they are not
        // refreshed later.
        appVersionText.setText(AnCheSingleton.getInstance().getSoftVersion());
        diagnosisVersionText.setText(AnCheSingleton.getInstance().getHardVersion());
    }


}
