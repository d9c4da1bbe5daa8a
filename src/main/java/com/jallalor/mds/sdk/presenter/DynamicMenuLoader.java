/*
 * Loads a vehicle's diagnostic menu tree from Menu.xml and StrTable.txt files on a worker thread
 * and hands the result to a MenuView through a Handler. startLoading posts a loading message,
 * stores the root path and refresh flag, then starts a thread whose run calls loadMenu. loadMenu
 * parses the top level, fills leaf menus' children from their own folders, narrows the list to the
 * ids in the DynamicMenu if any match, and posts the result. The menus list is written on the
 * worker thread and read by the handler after the message arrives.
 */
package com.jallalor.mds.sdk.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.menu.VehicleMenuParser;
import com.jallalor.mds.sdk.protocol.DynamicMenu;
import com.jallalor.mds.sdk.util.AesUtil;
import com.jallalor.mds.sdk.view.MenuView;
import com.jallalor.mds.sdk.xml.model.StrTable;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态菜单加载
 */
public class DynamicMenuLoader implements Runnable {
    private Context context;
    private List<VehicleMenu> menus = new ArrayList<>();
    private Thread thread;
    private DynamicMenu dynamicMenu;
    private MenuView view;
    private String path;
    private boolean forceRefresh = false;

    //菜单加载结果回调
    private Handler handler = new Handler() {
        // Code 0 follows a normal load and code 1 follows an auth status of 1; both pass the
        // current menus. Code 2 shows the loading state. The no-argument Handler binds to the
        // Looper of the thread that builds this object, so construction must happen on a Looper
        // thread such as the main one.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    view.onLoadMenuXmlDataResult(menus);
                    break;
                case 1:
                    view.onLoadMenuXmlDataResult(menus);
                    break;
                case 2:
                    view.showMenuLoading();
                    break;
            }
        }
    };

    public DynamicMenuLoader(Context context, MenuView view) {
        this.view = view;
        this.context = context;
    }

    //递归加载子菜单
    private void loadChildMenus(List<VehicleMenu> menus) {
        if (menus == null || menus.size() == 0) {
            return;
        }
        for (int i = 0; i < menus.size(); i++) {
            VehicleMenu menu = menus.get(i);
            if (menu == null) {
                continue;
            }
            // A menu that already has children is only recursed into. Only leaves with a path get
            // children, read from <root>/<menu path>/Menu.xml one level deep, since those new
            // children aren't recursed.
            if (menu.getChilds() != null && menu.getChilds().size() != 0) {
                loadChildMenus(menu.getChilds());
                continue;
            }
            if (menu.getPath() == null) {
                continue;
            }
            //path去掉\
            String path = menu.getPath().replace("\\", "/");
            File xmlFile = new File(this.path + File.separator + path + File.separator + "StrTable.txt");
            if (xmlFile.exists()) {
                Map<String, StrTable> strTableMap = StrTableUtils.loadStrTable(this.path + File.separator + path, "StrTable.txt", forceRefresh);
                VehicleMenuParser vmp = new VehicleMenuParser(context,strTableMap, menu);
                List<VehicleMenu> childMenus = vmp.parseMenuList(this.path + File.separator + path, "Menu.xml", forceRefresh);
                menu.setChilds(childMenus);
            }
        }
    }

    /**
     * Keeps the top-level menus whose id is in the DynamicMenu list; returns an empty list when no
     * DynamicMenu or no ids are set.
     */
    private List<VehicleMenu> filterDynamicMenus(List<VehicleMenu> menuList) {

        List<VehicleMenu> vehicleMenus = new ArrayList<>();
        if (dynamicMenu != null && dynamicMenu.getDynamicMenus() != null && dynamicMenu.getDynamicMenus().size() > 0) {
            for (VehicleMenu vehicleMenu : menuList) {
                String orgCode = vehicleMenu.getMunuId();
                if (dynamicMenu.getDynamicMenus().contains(orgCode)) {
                    vehicleMenus.add(vehicleMenu);
                }
            }
        }
        return vehicleMenus;
    }

    private void loadMenu() {
        // With auth status 1 nothing is parsed, and code 1 delivers whatever menus holds: the
        // initial empty list or an earlier result.
        if (AesUtil.getAuthStatus(path) == 1) {
            handler.sendEmptyMessage(1);
            return;
        }

        Map<String, StrTable> strTableMap = new HashMap<>();
        strTableMap = StrTableUtils.loadStrTable(path, "StrTable.txt", forceRefresh);

        VehicleMenuParser vmp = new VehicleMenuParser(context,strTableMap);

        menus = vmp.parseMenuList(path, "Menu.xml", forceRefresh);
        loadChildMenus(menus);

        // 过滤
        List<VehicleMenu> vehicleMenus = filterDynamicMenus(menus);
        // When no id matched, the unfiltered list stays.
        if (vehicleMenus.size() > 0) {
            menus.clear();
            menus.addAll(vehicleMenus);
        }
        handler.sendEmptyMessage(0);
    }


    public void loadMenu(String path, String vehicleFullBundleId, boolean forceRefresh){
        startLoading(path, vehicleFullBundleId, forceRefresh, false);
    }

    public void startLoading(String path, String vehicleFullBundleId, boolean forceRefresh, boolean resume) {
        // The loading message is queued before the thread starts, so it reaches the view before
        // either result code. Each call starts a new thread without stopping an earlier one.
        handler.sendEmptyMessage(2);
        this.path = path;
        this.forceRefresh = forceRefresh;
        thread = new Thread(this);
        thread.start();
    }

    public void setDynamicMenu(DynamicMenu dynamicMenu) {
        this.dynamicMenu = dynamicMenu;
    }

    @Override
    public void run() {
        loadMenu();
    }
}
