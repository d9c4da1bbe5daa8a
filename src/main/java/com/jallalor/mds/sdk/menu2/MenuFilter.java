/*
 * Chooses which child menus of scan-function menus to show, and launches the function units behind
 * them through an AnalysePresenter. The constructor keeps the quit function, vehicle info and
 * title leader of one UiShowData. filterMenus collects menus from type 21 parameters and passes
 * them to a MenuListener. applyMenuFunction or applyQuitFunction later runs the chosen function or
 * the quit function.
 */
package com.jallalor.mds.sdk.menu2;

import android.text.TextUtils;

import com.jallalor.mds.sdk.b.vciload.AnalysePresenter;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.MDSMenu;
import com.jallalor.mds.sdk.xml.model.ParamInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MenuFilter {
    private MenuListener listener;
    private String quitFunction, vehicleInfo;
    private IntentTitleLeader titleLeader;
    private List<MDSMenu> menus;

    public MenuFilter(UiShowData data, MenuListener listener) {
        quitFunction = data.getQuitFunction();
        vehicleInfo = data.getVehicle_info();
        titleLeader = data.getTitleLeader();
        this.listener = listener;
    }

    /**
     * Uses the iterator's remove to delete, in place, every menu whose permission equals the given
     * value.
     */
    private void removeMenusByPermission(List<MDSMenu> menusList, int permission) {
        Iterator<MDSMenu> it = menusList.iterator();
        while (it.hasNext()) {
            if (it.next().getPermission() == permission) {
                it.remove();
            }
        }
    }

    /**
     * Each type 21 parameter names a scan function whose MDSMenu children are the candidates. An
     * ID order list from the "scan_function" config map takes precedence over one in
     * DataCache.listCache. With a list, only the named children are kept, in list order; without
     * one, all remaining children keep their own order. Results from all such parameters go into
     * one list for the listener.
     */
    public void filterMenus(UiShowData data, int permission) {
        menus = new ArrayList<>();
        // A null argument returns with an empty menus list and no listener call.
        if (data == null) {
            return;
        }

        for (int i = 0; i < data.getVectorValue().size(); i++) {
            ParamInfo m_ParamInfo = ConfigStore.parseObject(data.getVectorValue().get(i));
            if (m_ParamInfo.getType() == 21) {
                String scanFunction = m_ParamInfo.getValue();
                List<String> menulist = new ArrayList<>();
                List<String> listFunctionSets = null;
                List<String> listMenuSets = null;
                if (DataCache.listCache != null) {
                    listFunctionSets = DataCache.listCache.get(scanFunction);
                }
                if (ConfigStore.getListMap("scan_function") != null) {
                    listMenuSets = ConfigStore.getListMap("scan_function").get(scanFunction);
                }

                if (listMenuSets == null && listFunctionSets != null) {
                    menulist.addAll(listFunctionSets);
                } else if (listMenuSets != null) {
                    menulist.addAll(listMenuSets);
                }

                MDSMenu currentMdsMenu = null;
                if (FunctionList.getMapMenu() != null) {
                    currentMdsMenu = FunctionList.getMapMenu().get(scanFunction);
                }
                if (currentMdsMenu != null) {
                    List<MDSMenu> currentMenuChilds = currentMdsMenu.getVectorChildren();
                    if (currentMenuChilds != null) {
                        // Children with the excluded permission are removed from the list that
                        // getVectorChildren returned, before the selection below.
                        removeMenusByPermission(currentMenuChilds, permission);
                        if (menulist.size() == 0) {
                            for (int k = 0; k < currentMenuChilds.size(); k++) {
                                menus.add(currentMenuChilds.get(k));
                            }
                        } else {
                            // The list [B, A] with children A, B and C gives [B, A]; an ID with no
                            // matching child is ignored.
                            for (int k = 0; k < menulist.size(); k++) {
                                for (int j = 0; j < currentMenuChilds.size(); j++) {
                                    if (currentMenuChilds.get(j).getID().equals(menulist.get(k))) {
                                        menus.add(currentMenuChilds.get(j));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        listener.onMenusFiltered(menus);
    }

    /**
     * Runs the quit function unit only when a quit function ID was configured.
     */
    public void applyQuitFunction(AnalysePresenter callback) {
        if (!TextUtils.isEmpty(quitFunction)) {
            callback.runFunctionUnit(FunctionList.GetFunctionUnitById(quitFunction));
        }
    }

    /**
     * Sets the title leader, function ID and vehicle info on the presenter before running the
     * unit, so they are in place when it starts. A menu whose function ID resolves to no unit does
     * nothing.
     */
    public void applyMenuFunction(MDSMenu menu, AnalysePresenter callback) {
        if (menu != null) {
            String function = menu.getFunction();
            StepSequence functionUnit = FunctionList.GetFunctionUnitById(function);
            if (functionUnit != null) {
                callback.setTitleLeader(titleLeader);
                callback.setFunctionId(function);
                if (vehicleInfo.length() != 0) {
                    callback.setVehicleInfo(vehicleInfo);
                } else {
                    callback.setVehicleInfo("");
                }
                callback.runFunctionUnit(functionUnit);
            }
        }
    }
}
