/*
 * Builds the list of vehicle groups for a DownloadMenuView2 by reading the local menu tree and
 * joining it with vehicle records from the database. start2 posts a show-progress message and
 * starts a thread whose run calls loadMenuData. That method walks three Menu.xml levels into a
 * flat list of title rows followed by brand groups, then loads vehicles from VehicleDbManager and
 * keeps those whose local version is older than their max version. groupVehicleData then attaches
 * the vehicles to groups and drops empty ones. The result goes into groups and is handed to the
 * view on the Handler's thread.
 */
package com.jallalor.mds.sdk.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.VersionUtil;
import com.jallalor.mds.sdk.database.VehicleDbManager;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.menu.MenuParser;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.menu.VehicleMenuParser;
import com.jallalor.mds.sdk.util.FileLineReader;
import com.jallalor.mds.sdk.view.DownloadMenuView2;
import com.jallalor.mds.sdk.xml.model.StrTable;
import com.jallalor.mds.sdk.xml.model.VehicleGroup;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取本地menu.xml车型分组,并与数据库中的车型数据整合
 */
public class VehicleGroupLoader implements Runnable {

    private Context context;
    private Thread thread;

    public VehicleGroupLoader(DownloadMenuView2 mvc) {
        this.view = mvc;
        context = mvc.getActivity();
    }

    private DownloadMenuView2 view;
    /**
     * Written by the worker thread and read by the handler after message 1 arrives.
     */
    private List<VehicleGroup> groups = new ArrayList<>();

    // 下载菜单
    private Handler handler = new Handler() {
        // Code 1 delivers groups with true and then queues code 3 to dismiss the progress, so
        // dismissal follows the result. The no-argument Handler binds to the Looper of the
        // constructing thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    view.showLoadProgress();
                    break;
                case 1:
                    view.loadLocalVehicleGroupResult(true, groups);
                    handler.sendEmptyMessage(3);
                    break;
                case 2:
                    view.loadLocalVehicleGroupResult(false, groups);
                    break;
                case 3:
                    view.LoadProgressDismiss();
                    break;
            }
        }

    };

    /**
     * Any exception while parsing is swallowed and the rows built so far are kept. The database
     * step below still runs, so a parse failure alone doesn't stop the result message.
     */
    private void loadMenuData() {
        List<VehicleGroup> groupRetList = new ArrayList<>();
        try {
            // 1.构建数据源
            Map<String, StrTable> map = new HashMap<>();
            List<VehicleGroup> firstMenuGroups = new ArrayList<>(50);
            List<VehicleGroup> vehicleData = new ArrayList<>(100);
            map = StrTableUtils.loadStrTable(StoragePaths.menuDir, "StrTable.txt", false);

            // Level 1: menuDir/Menu.xml lists the categories, each read for its caption, path and
            // type.
            List<VehicleGroup> vehicleGroups = new MenuParser(map).parseFileWithType(StoragePaths.menuDir + "Menu.xml");
            // 2.从menu.xml中读取车型分组信息&车型信息
            for (int i = 0; i < vehicleGroups.size(); i++) {
                // The title row copies only the caption from the parsed category.
                VehicleGroup group = new VehicleGroup();
                VehicleGroup tempGroup = vehicleGroups.get(i);
                group.setCaption(tempGroup.getCaption());
                group.setGourpItemType(VehicleGroup.ITEM_TYPE_TITLE);// 分类大标题
                groupRetList.add(group);

                //读取车型分类信息
                String menuPath = StoragePaths.menuDir + tempGroup.getPath() + "/";
                // 生成菜单数据
                Map<String, StrTable> typeStrMap = new HashMap<>();
                // Level 2 reads <menuDir><category path>/ with its own StrTable.txt; for example,
                // path "Asia" gives menuDir + "Asia/".
                typeStrMap = StrTableUtils.loadStrTable(menuPath,"StrTable.txt", false);

                // 品牌读取
                List<VehicleGroup> vehicleGroupList = new MenuParser(typeStrMap).parseFile(menuPath + "Menu.xml");
                // A category with no parsable brand list keeps only its title row here;
                // groupVehicleData later drops any title that no kept group follows.
                if (vehicleGroupList == null) continue;

                for (int j = 0; j < vehicleGroupList.size(); j++) {
                    //设置分组的分类
                    vehicleGroupList.get(j).setType(tempGroup.getType());
                    String brandMenuPath = menuPath + vehicleGroupList.get(j).getPath() + "/";
                    Map<String, StrTable> strMap = StrTableUtils.loadStrTable(brandMenuPath,"StrTable.txt", false);
                    List<VehicleMenu> vehicleMenuList = new VehicleMenuParser(context,strMap).parseMenuList(brandMenuPath, "Menu.xml", false);
                    // 读取品牌列表
                    for (int k = 0; k < vehicleMenuList.size(); k++) {
                        String brandSubMenuPath = brandMenuPath + vehicleMenuList.get(k).getPath() + "/";
                        // 第3步读取 具体品牌
                        if (!brandSubMenuPath.contains("All/")) {
                            Map<String, StrTable> subStrMap = StrTableUtils.loadStrTable(brandSubMenuPath,"StrTable.txt", false);
                            List<VehicleMenu> dynamicMenu = new VehicleMenuParser(context,subStrMap).parseMenuList(brandSubMenuPath, "Menu.xml", false);
                            vehicleGroupList.get(j).getVehicleVehicleMenus().addAll(dynamicMenu);
                        }
                    }
                    vehicleGroupList.get(j).setGourpItemType(VehicleGroup.ITEM_TYPE_VEHICLE);
                    groupRetList.add(vehicleGroupList.get(j));
                }
            }
        } catch (Exception e) {
        }

        // Runs even after a parse failure, so grouping uses whatever rows were built.
        List<VehicleData> vehicleDatas = VehicleDbManager.getInstance().loadVehicles();
        // 版本过滤
        vehicleDatas = filterVehicleDataByVersion(vehicleDatas);

        // 二次数据处理
        groups = groupVehicleData(vehicleDatas, groupRetList);
        handler.sendEmptyMessage(1);
    }

    /**
     * 根据本地版本,过滤数据库中的列表数据项
     */
    private List<VehicleData> filterVehicleDataByVersion(List<VehicleData> vehicleDatas) {
        // Returns clones of the database records whose local version is older than getMaxver
        // according to VersionUtil.isOlderThan. The local version is the third field of the first
        // line of <diagnosisProgramDir>/<clientPath>/Car_Type_Num.txt. A missing file or a short
        // line compares "" as the local version, and a null input gives an empty list.
        List<VehicleData> list = new ArrayList<>();
        if (vehicleDatas == null) {
            return list;
        }
        for (int i = 0; i < vehicleDatas.size(); i++) {
            // Backslashes become slashes, so 'Asia\Demo' becomes 'Asia/Demo'.
            String clientPath = vehicleDatas.get(i).getClientPath().replace("\\", "/");
            File carTypeNumXmlFile = new File(StoragePaths.diagnosisProgramDir + File.separator + clientPath + File.separator + "Car_Type_Num.txt");
            String oldVerStr = "";// 本地文件版本
            if (carTypeNumXmlFile.exists()) {
                List<String> carTypeLines = FileLineReader.readLinesAsCsv(carTypeNumXmlFile);
                String firstLine = carTypeLines.isEmpty() ? "" : carTypeLines.get(0);
                String[] params = firstLine.split(",");
                oldVerStr = params.length > 2 ? params[2] : "";
            }

            if (VersionUtil.isOlderThan(oldVerStr, vehicleDatas.get(i).getMaxver())) {
                VehicleData vehicleData = (VehicleData) vehicleDatas.get(i).clone();
                if (vehicleData != null) {
                    list.add(vehicleData);
                }
            }
        }
        return list;
    }

    /**
     * 将数据库中的vehicleData与本地menu.xml菜单数据整合 \n
     * 即按品牌分组 \n
     * 现在的标题与品牌名称的回写
     *
     * @param vehicleDatas 数据库中的vehicleData列表
     * @param groupList    当前的本地车型分组列表
     * @return 整合后的分组列表
     */
    private List<VehicleGroup> groupVehicleData(List<VehicleData> vehicleDatas, List<VehicleGroup> groupList) {

        // Walks the flat list, holding the latest title in tempLine and matched brand groups in
        // tempGroupList. Pending groups are flushed after their title when the next title or the
        // last element is reached. Trace: [T1, G1 with a match, G2 without, T2, G3 without] gives
        // [T1, G1], since T2 never gets a kept group. Groups that come before any title are
        // flushed without one.
        List<VehicleGroup> retList = new ArrayList<>();
        List<VehicleData> retVehDataList;

        List<VehicleGroup> tempGroupList = new ArrayList<>();
        VehicleGroup tempLine = null;

        String captionStr;
        int countNew, countUp;
        VehicleGroup tempGroup;
        String tempType;
        for (int i = 0; i < groupList.size(); i++) {
            if (groupList.get(i).getGourpItemType() == VehicleGroup.ITEM_TYPE_TITLE) {// 分组头后为非头(品牌)
                if (tempGroupList.size() != 0) {// 前面品牌不为空,
                    if (tempLine != null) {
                        retList.add(tempLine);
                    }
                    retList.addAll(tempGroupList);
                    tempGroupList.clear();

                }
                tempLine = groupList.get(i);
            } else {// 车型列表(品牌)
                retVehDataList = new ArrayList<>();
                tempGroup = groupList.get(i);
                List<VehicleMenu> vehicleMenus = groupList.get(i).getVehicleVehicleMenus();// 品牌列表
                captionStr = groupList.get(i).getCaptionStr().getStrChinese();
                tempType = groupList.get(i).getType();

                countNew = 0;
                countUp = 0;

                for (int j = 0; j < vehicleDatas.size(); j++) {
                    VehicleData vehicleData = vehicleDatas.get(j);
                    // 车型分类名称匹配
                    if (vehicleData.getCn().equals(captionStr) && tempType.equalsIgnoreCase(vehicleData.getClientPath().substring(0, tempType.length()))) {
                        // Logs extra detail for this one caption only.
                        if (captionStr.equals("新能源诊断")) {
                            Logger.e("LoadLocalVehicle", "vehicleData.getVehicleBrand():" + vehicleData.getVehicleBrand());
                        }
                        // 构建分组下的车型
                        for (int k = 0; k < vehicleMenus.size(); k++) {
                            VehicleMenu vehicleMenu = vehicleMenus.get(k);
                            if (captionStr.equals("新能源诊断")) {
                                Logger.e("LoadLocalVehicle", "localMenu.getCaptionStrTable().getStrChinese():" + vehicleMenu.getCaptionStrTable().getStrChinese());
                            }
                            // The first menu whose Chinese caption equals the vehicle's brand sets
                            // the vehicle's icon name and replaces its brand with the menu
                            // caption. A vehicle with no matching menu is still added unchanged.
                            if (vehicleMenu.getCaptionStrTable().getStrChinese().equals(vehicleData.getVehicleBrand())) {
                                String iconName = vehicleMenu.getIcon();
                                vehicleData.setIconName(iconName);
                                String caption = vehicleMenu.getCaption();
                                vehicleData.setVehicleBrand(caption);
                                break;
                            }
                        }
                        retVehDataList.add(vehicleData);
                        String clientPath = vehicleData.getClientPath().replace("\\", "/");
                        // Vehicles whose Car_Type_Num.txt exists locally count toward countUp; all
                        // others count toward countNew.
                        if (new File(StoragePaths.diagnosisProgramDir + File.separator + clientPath + File.separator + "Car_Type_Num.txt").exists()) {
                            countUp++;
                        } else {
                            countNew++;
                        }
                    }
                }

                if (retVehDataList.size() > 0) {
                    // A matched group's vehicle list is replaced, not appended to; groups with no
                    // match are left out.
                    tempGroup.getVehicleDatas().clear();
                    tempGroup.getVehicleDatas().addAll(retVehDataList);
                    tempGroup.setCountNewLoad(countNew);
                    tempGroup.setCountUpLoad(countUp);
                    tempGroupList.add(tempGroup);
                }

                // The last element flushes the pending groups, since no later title will.
                if (i == groupList.size() - 1 && tempGroupList.size() != 0) {
                    if (tempLine != null) {
                        retList.add(tempLine);
                    }
                    retList.addAll(tempGroupList);
                    tempGroupList.clear();
                }
            }
        }

        return retList;
    }

    /**
     * 异步读取menu.xml和数据库数据
     */
    public void start2() {
        // The progress message is queued before the thread starts, so it reaches the view before
        // the result. Each call starts another thread.
        handler.sendEmptyMessage(0);
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        loadMenuData();
    }
}
