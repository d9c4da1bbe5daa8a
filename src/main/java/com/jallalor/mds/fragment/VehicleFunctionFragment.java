/*
 * Shows a three-column grid of vehicle function menus and, on a tap, either opens the next
 * diagnosis screen or offers a program download. onCreateView reads the Bundle arguments and sets
 * up the grid. onResume starts a DynamicMenuLoader and passes itself as the MenuView that receives
 * onLoadMenuXmlDataResult. That result is filtered by filterMenus against database rows and local
 * version files, padded with blank cells by padMenus, and handed to SpecialFuncAdapter once the
 * grid has a measured size. A tap on a real cell runs selectMenu, which checks the program files
 * and versions, then calls openRightActivity or shows VehicleDownloadDialog; that dialog's
 * onDownloadFinish runs selectMenu again for the stored position.
 */
package com.jallalor.mds.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.activity.VehicleRightActivity;
import com.jallalor.mds.isuzuj3.IsuzuJ3InputMsgActivity;
import com.jallalor.mds.sdk.xml.model.VehicleGroup;
import com.jallalor.mds.adapter.SpecialFuncAdapter;
import com.jallalor.mds.decoration.SpacingItemDecoration;
import com.jallalor.mds.base.BaseContentFragment;
import com.jallalor.mds.dialog.SingletonDialog;
import com.jallalor.mds.dialog2.VehicleDownloadDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.VersionUtil;
import com.jallalor.mds.sdk.database.VehicleDbManager;
import com.jallalor.mds.sdk.callback.DownloadCallback;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.presenter.DynamicMenuLoader;
import com.jallalor.mds.sdk.recycler.listener.OnItemEventListener;
import com.jallalor.mds.sdk.util.DebugModeChecker;
import com.jallalor.mds.sdk.util.FileLineReader;
import com.jallalor.mds.sdk.view.MenuView;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;
import com.jallalor.mds.util.CommonUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleFunctionFragment extends BaseContentFragment implements View.OnClickListener, MenuView, DownloadCallback {

    /**
     * Recreated on every onResume, so the menus are reloaded each time the fragment returns to the
     * foreground.
     */
    private DynamicMenuLoader presenter;
    @ViewInject(R.id.rvSpecilFun)
    private RecyclerView rvSpecilFun;
    private SpecialFuncAdapter adapter;

    private String loadMenuXmlPath;
    private String diagnosisProgramPath;
    private String baseDiagnosisProgramPath;
    private IntentTitleLeader titleLeader;

    /**
     * Set to the first filtered menu in special-vehicle mode during loading, then overwritten by
     * selectMenu with the tapped cell.
     */
    private VehicleMenu selectedMenu;
    /**
     * loadMenuXmlPath without its StoragePaths.menuDir prefix; selectMenu joins it with menuPath
     * to build the path handed to the download dialog.
     */
    private String relativePath;
    private String menuPath = null;
    private String groupName;
    /**
     * Breadcrumb entries passed to the next screen through titleLeader; selectMenu rebuilds it on
     * each tap.
     */
    private Map<Integer, String> leaderMap;
    /**
     * Backing list shared with the adapter; it holds the real menus followed by blank padding
     * cells.
     */
    private List<VehicleMenu> menus = new ArrayList<>();
    /**
     * Cell sizes stay 0 until the grid has been measured once; onLoadMenuXmlDataResult tests
     * itemHeight to decide whether to measure first.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    /**
     * Stays -1 until a tap reaches the file checks; onDownloadFinish uses it to repeat that tap.
     */
    private int selectedPosition = -1;
    /**
     * Count of real menus before padding; taps at this position or beyond land on blank cells and
     * are ignored.
     */
    private int menuCount; //num in menu
    /**
     * When true, the grid lists the children of the first filtered menu instead of the filtered
     * menus themselves.
     */
    private boolean isSpecialVehicle = false;
    private String functionName;
    private String groupType;

    VehicleDownloadDialog noticeDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Arguments must be read here, before onResume passes loadMenuXmlPath and
        // diagnosisProgramPath to the loader.
        initArguments();
        initRecyclerView(view);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Closes the shared dialog before the configuration change is handled.
        SingletonDialog.dismissCurrent();

        super.onConfigurationChanged(newConfig);
    }

    /**
     * init params
     */
    private void initArguments() {
        loadArguments();
    }

    /**
     * init Arguments
     */
    private void loadArguments() {
        // Requires arguments to have been set, as VehicleGroupFragment does; an absent string key
        // gives null, and is_special_vehicle defaults to false.
        Bundle loadArguments = getArguments();
        loadMenuXmlPath = loadArguments.getString("LoadMenuXmlPath");
        diagnosisProgramPath = loadArguments.getString("DiagnosisProgramPath");
        baseDiagnosisProgramPath = loadArguments.getString("BaseDiagnosisProgramPath");
        groupName = loadArguments.getString("menuName");
        isSpecialVehicle = loadArguments.getBoolean("is_special_vehicle", false);
        functionName = loadArguments.getString("FunctionName");
        groupType = loadArguments.getString("GroupType");
    }

    private void initRecyclerView(View view) {
        rvSpecilFun = view.findViewById(R.id.rvSpecilFun);
        // Three columns; because the cell height is a quarter of the grid height, twelve cells
        // fill one screen, which matches the count passed to padMenus.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        rvSpecilFun.setLayoutManager(gridLayoutManager);
        rvSpecilFun.addItemDecoration(new SpacingItemDecoration(0));
    }

    @Override
    public void onLoadMenuXmlDataResult(List<VehicleMenu> menus) {
        // An empty result only closes the loading dialog and leaves the previous grid in place;
        // the same happens after filtering.
        if (menus.size() == 0) {
            LoadingDialog.dismissLoading();
            return;
        }

        List<VehicleMenu> subMenus = filterMenus(menus);
        if (subMenus.size() == 0) {
            LoadingDialog.dismissLoading();
            return;
        }

        // Each child receives its parent's path, so selectMenu looks for its files under the
        // parent's directory; for example, a parent path "A\B" gives every child the path "A\B".
        if (isSpecialVehicle) {
            selectedMenu = subMenus.get(0);
            menuPath = selectedMenu.getPath();
            subMenus = selectedMenu.getChilds();
            if (subMenus != null) {
                for (int i = 0; i < subMenus.size(); i++) {
                    VehicleMenu subMenu = subMenus.get(i);
                    subMenu.setPath(menuPath);
                }
            }
        }

        this.menus.clear();
        // getChilds may return null; the padded empty list then gives twelve blank cells with
        // menuCount 0, so no tap does anything.
        if (subMenus != null) {
            this.menus.addAll(padMenus(subMenus, 12));
        } else {

            this.menus.addAll(padMenus(new ArrayList<>(), 12));
        }

        // A zero height means the grid has not been measured yet, so sizing waits 300 ms. For
        // example, a 900 by 800 px grid gives cells 300 wide and 200 high; later loads reuse those
        // sizes and build the adapter at once.
        if (itemHeight == 0) {
            rvSpecilFun.postDelayed(new Runnable() {
                @Override
                public void run() {
                    itemHeight = rvSpecilFun.getMeasuredHeight() / 4;
                    itemWidth = rvSpecilFun.getMeasuredWidth() / 3;
                    setupAdapter();
                }
            }, 300);
        } else {
            setupAdapter();
        }

        // Runs before the delayed adapter setup has finished, so the loading dialog can close
        // while the grid is still empty.
        LoadingDialog.dismissLoading();
    }

    private void setupAdapter() {
        // A new adapter is built on every load over the same menus list, using the cell sizes
        // computed above.
        adapter = new SpecialFuncAdapter(
                getActivity(),
                menus,
                loadMenuXmlPath,
                itemWidth,
                itemHeight, true
        );

        rvSpecilFun.setAdapter(adapter);
        adapter.setItemEventListener(new OnItemEventListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Blank padding cells sit at positions menuCount and above, so only real menus are
                // selected.
                if (menuCount > position) {
                    selectMenu(position);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
    }

    /**
     * add blank items so the grid is filled up to num items or to a full row of 3
     */
    private List<VehicleMenu> padMenus(List<VehicleMenu> subMenus, int num) {
        // Changes and returns the given list, and sets menuCount to the real count. For example, 5
        // menus with num 12 gain 7 blanks and menuCount is 5; 14 menus gain 1 blank (14 % 3 = 2)
        // to make 15 cells.
        int remainder;
        // A single blank VehicleMenu instance fills every padding slot.
        VehicleMenu emptyMenu = new VehicleMenu();
        if (subMenus.size() <= num) {
            menuCount = subMenus.size();
            int subItem = num - menuCount;
            for (int i = 0; i < subItem; i++) {
                subMenus.add(emptyMenu);
            }
        } else {
            if (subMenus.size() > num) {
                menuCount = subMenus.size();
                remainder = subMenus.size() % 3;
                if (remainder != 0) {
                    for (int i = 0; i < 3 - remainder; i++) {
                        subMenus.add(emptyMenu);
                    }
                }
            }
        }
        return subMenus;
    }

    /**
     * Keeps only menus whose Chinese caption matches a brand in the database rows for
     * AppConfig.defaultTitle; the first matching row wins. The local version is the third comma
     * field of the first line of Car_Type_Num.txt. If that file is absent, empty or its first line
     * has fewer than three fields, the version stays empty.
     */
    private List<VehicleMenu> filterMenus(List<VehicleMenu> menus) {
        // Queried once per load; AppConfig.defaultTitle is written by
        // VehicleGroupFragment.loadTabs.
        List<VehicleData> vehicleDatas = VehicleDbManager.getInstance().queryByName(AppConfig.defaultTitle);

        List<VehicleMenu> validMenus = new ArrayList<>();
        for (int i = 0; i < menus.size(); i++) {
            VehicleMenu menu = menus.get(i);
            // Menu paths may use backslashes; for example, "A\B" becomes "A/B" so it can be joined
            // into a file path.
            String menupath = menu.getPath().replace("\\", "/");
            File verPath = new File(diagnosisProgramPath + File.separator + menupath + File.separator + "Car_Type_Num.txt");
            menu.setNewDownLoad(true);
            String ver = "";
            if (verPath.exists()) {

                List<String> listInfo = FileLineReader.readLinesAsCsv(verPath);
                String[] arr = listInfo.isEmpty() ? new String[0] : listInfo.get(0).split(",");
                if (arr.length > 2) {
                    ver = arr[2];
                    menu.setVersion(ver);
                }
            }

            // A menu whose caption matches no row is left out of the result; the flags and
            // download state come from the matching row.
            for (VehicleData vehicleData : vehicleDatas) {
                // Compares only the Chinese caption, which must be non-null for equals to be
                // called.
                if (menu.getCaptionStrTable().getStrChinese().equals(vehicleData.getVehicleBrand())) {
                    menu.setFlag(String.valueOf(vehicleData.getSmartormanual()));
                    menu.setIsupdate(vehicleData.getIsUpdate());
                    // The menu is marked for a new download when VersionUtil reports the local
                    // version as older than the row's maximum version; ver is empty when no
                    // version could be read.
                    if (VersionUtil.isOlderThan(ver, vehicleData.getMaxver())) {
                        menu.setNewDownLoad(true);
                    } else {
                        menu.setNewDownLoad(false);
                    }

                    validMenus.add(menu);
                    break;
                }
            }
        }
        return validMenus;
    }

    private void selectMenu(int position) {
        titleLeader = new IntentTitleLeader();
        leaderMap = new HashMap<>();
        leaderMap.clear();

        // The static cache is cleared and rebuilt from functionName, then stored back and copied
        // into leaderMap, so each tap's breadcrumb starts from the function name.
        FileLineReader.indexedCache.clear();

        Map<Integer, String> infoLeader = FileLineReader.indexedCache = CommonUtils.appendItem(FileLineReader.indexedCache, functionName);
        leaderMap.putAll(infoLeader);
        if (!isSpecialVehicle) {
            selectedMenu = adapter.getDatas().get(position);
        }

        String vehicleName = adapter.getDatas().get(position).getCaption();
        // Adds a "caption==version" entry, for example "X==1.2". The version comes from
        // selectedMenu before it is reassigned below, so in special-vehicle mode it is the parent
        // menu's version.
        leaderMap = CommonUtils.appendItem(leaderMap, vehicleName + "==" + selectedMenu.getVersion());
        titleLeader.setMapLeader(leaderMap);
        titleLeader.setTitleString(functionName);

        try {

            // Strips the StoragePaths.menuDir prefix. For example, menuDir "/r/" and "/r/A/B/" give
            // "A/B/". A shorter path throws, which is caught below.
            relativePath = loadMenuXmlPath.substring(StoragePaths.menuDir.length(), loadMenuXmlPath.length());

            String vehicleFuncName = adapter.getDatas().get(position).getCaption();
            selectedMenu = adapter.getDatas().get(position);
            menuPath = selectedMenu.getPath();
            // For example, diagnosisProgramPath "/d/" and menu path "A\B" give "/d/A/B/"; the
            // program files are looked up in this directory.
            String vinPath = diagnosisProgramPath + menuPath.replace("\\", "/") + File.separator;
            // The selected program directory is stored globally, and the login state is reset for
            // each selection.
            AppConfig.vinCode = vinPath;
            AppConfig.loginState = "";
            File menuFile = new File(vinPath + "Menu.xml");
            File strTableFile = new File(vinPath + "StrTable.txt");
            // Recorded before the checks so that onDownloadFinish can repeat this tap after a
            // download.
            selectedPosition = position;
            File vehicleNumFile = new File(vinPath + "Car_Type_Num.txt");

            // When the debug check passes for this directory, the file and version checks are
            // skipped.
            if (DebugModeChecker.getInstance().checkDebugFile(vinPath)) {
                openRightActivity(selectedMenu, vehicleFuncName, position);
            } else {
                // With all three files present, the third comma field of the version file is
                // compared with the highest known version. A newer version combined with
                // getIsupdate() of 2 leads to the update dialog. An empty file or a line with
                // fewer than three fields throws here, and the catch ends the tap.
                if (menuFile.exists() && strTableFile.exists() && vehicleNumFile.exists()) {
                    List<String> listInfo = FileLineReader.readLinesAsCsv(vehicleNumFile);
                    String[] arr = listInfo.get(0).split(",");
                    String oldVer = arr[2];
                    String newVer = VersionUtil.findMaxVersion(selectedMenu, functionName);
                    if (VersionUtil.isOlderThan(oldVer, newVer) && selectedMenu.getIsupdate() == 2) {
                        String path = relativePath + menuPath;
                        showAlertDialog(vehicleFuncName, getString(R.string.str_alert_info_vehicle_notitle), getString(R.string.str_alert_info_vehicle_noupdate), path);
                    } else {
                        openRightActivity(selectedMenu, vehicleFuncName, position);
                    }
                } else if (!menuFile.exists() && !strTableFile.exists() && !vehicleNumFile.exists()) {
                    String path = relativePath + menuPath;
                    showAlertDialog(vehicleFuncName, getString(R.string.str_alert_info_vehicle_notitle), getString(R.string.str_alert_info_vehicle_nodownload), path);
                } else {
                    String path = relativePath + menuPath;
                    showAlertDialog(vehicleFuncName, getString(R.string.str_alert_info_vehicle_notitle), getString(R.string.str_alert_info_vehicle_nodownload), path);
                }
            }

        } catch (Exception e) {
            // Any exception, including a loadMenuXmlPath shorter than menuDir, only prints a stack
            // trace, and the tap does nothing further.
            e.printStackTrace();
        }
    }

    private void openRightActivity(VehicleMenu vehicleMenu, String functionName, int select) {
        List<RouteMenuTable> menuTables = VinUtils.getRouteMenus();
        RouteMenuTable routeMenu = null;
        String enSerial = vehicleMenu.getPath();
        String imgName = vehicleMenu.getIcon();

        // Picks the first route entry whose English brand matches the menu path or whose image
        // name matches the icon, ignoring case; if none matches, routeMenu stays null and is put
        // into the bundle as null.
        if (menuTables != null && menuTables.size() > 0) {
            for (RouteMenuTable menu : menuTables) {
                if (menu.getEnBrand().equalsIgnoreCase(enSerial) || menu.getImgName().equalsIgnoreCase(imgName)) {
                    routeMenu = menu;
                    break;
                }
            }
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The next screen's paths extend this fragment's paths by the selected menu path in
        // forward-slash form.
        bundle.putString("DiagnosisProgramPath", diagnosisProgramPath + menuPath.replace("\\", "/") + File.separator);
        bundle.putString("LoadMenuXmlPath", loadMenuXmlPath + menuPath.replace("\\", "/") + File.separator);
        bundle.putString("BaseDiagnosisProgramPath", baseDiagnosisProgramPath);
        bundle.putSerializable("titleLeader", titleLeader);
        bundle.putString("FunctionName", functionName);
        bundle.putSerializable("vehicle_menu", vehicleMenu);

        bundle.putString("GroupName", groupName);
        bundle.putString("BrandName", vehicleMenu.getPath());
        bundle.putParcelable("routeMenu", routeMenu);
        bundle.putInt("select_item", select);
        bundle.putBoolean("function_type", isSpecialVehicle);
        // A J3 inspection group enters its vehicle registration first, which forwards these extras.
        intent.setClass(getActivity(), VehicleGroup.TYPE_JXISUZU_J3.equals(groupType) ? IsuzuJ3InputMsgActivity.class : VehicleRightActivity.class);

        intent.putExtras(bundle);
        startActivity(intent);
        // Slides the new screen in from the right.
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onDownloadFinish(VehicleData data) {
        // Repeats the last tap so that the downloaded files go through the same checks; nothing
        // happens if no tap reached the checks.
        if (selectedPosition != -1) {
            selectMenu(selectedPosition);
        }
    }

    public void showAlertDialog(String title, String strTitle, String message, String path) {

        // The fragment is the download callback; because the dialog cannot be cancelled, the user
        // has to close it through its own controls.
        noticeDialog = new VehicleDownloadDialog(getActivity(), title, strTitle, message, path, functionName);
        noticeDialog.setCallback(this);
        noticeDialog.setCancelable(false);
        noticeDialog.show();

    }

    @Override
    public void onDownloadProgress(int progress) {
    }

    @Override
    public void cancelDownload() {

    }

    @Override
    public void onResume() {
        super.onResume();
        presenter = new DynamicMenuLoader(getContext(), this);
        presenter.startLoading(loadMenuXmlPath, diagnosisProgramPath, false, true);
    }

    @Override
    public void showMenuLoading() {
        // Shows the shared loading dialog that onLoadMenuXmlDataResult closes.
        LoadingDialog.showLoading(getContext(), "", false, false, null);
    }
}
