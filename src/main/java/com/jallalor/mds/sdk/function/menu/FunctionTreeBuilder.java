/*
 * Turns MDSMenu entries into FunctionTreeNode rows for the flattened function menu. createTreeNode
 * decides whether a row can expand. buildChildNodes makes the rows to insert under a node, driven
 * by UI data. Both read FunctionList's static function-unit and menu maps.
 */
package com.jallalor.mds.sdk.function.menu;

import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.MDSMenu;
import com.jallalor.mds.sdk.xml.model.ParamInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FunctionTreeBuilder {
    public static FunctionTreeNode createTreeNode(MDSMenu menu, String strParent, int level) {
        if (menu == null)
            return null;

        // A menu counts as having children when it has direct children. It also counts when its
        // function id resolves to no function unit but names a menu in getMapMenu that has
        // children. For example, a childless menu with function "M1", where M1 is a menu with two
        // children, is still expandable.
        boolean mHasChild = false;
        List<MDSMenu> children = menu.getVectorChildren();
        if (children != null && children.size() > 0)
            mHasChild = true;
        else {
            StepSequence unit = FunctionList.GetFunctionUnitById(menu.getFunction());
            if (unit == null) {
                Map<String, MDSMenu> mapMenu = FunctionList.getMapMenu();
                if (mapMenu != null) {
                    MDSMenu menuTemp = mapMenu.get(menu.getFunction());
                    if (menuTemp != null) {
                        List<MDSMenu> childrenTemp = menuTemp.getVectorChildren();
                        if (childrenTemp != null && childrenTemp.size() > 0)
                            mHasChild = true;
                    }
                }
            }
        }

        // hasParent is always true and the node starts collapsed. id and strID both take the menu
        // ID, while strData takes the function id that later drives unit lookup and expansion.
        FunctionTreeNode treeElement = new FunctionTreeNode(menu.getID(),
                menu.getCaption(), true, mHasChild, strParent,
                menu.getClearDtcNumber(), level, false);
        treeElement.setStrData(menu.getFunction());
        treeElement.setStrID(menu.getID());
        treeElement.setTpmsBinPath(menu.getTpmsBinPath());

        return treeElement;
    }

    /**
     * Returns an empty list for null uiShowData. Every value that parses to type 21 with a
     * non-null value marks the row at position expanded and adds one node per child of its menu at
     * level+1, keeping that row's own parent. Several matching values repeat the whole child set,
     * and the children's parent is not reset here.
     */
    public static List<FunctionTreeNode> buildChildNodes(UiShowData uiShowData, List<FunctionTreeNode> functionList, int position) {
        List<FunctionTreeNode> subNodes = new ArrayList<>();

        if (uiShowData == null)
            return subNodes;

        for (int index = 0; index < uiShowData.getVectorValue().size(); index++) {
            ParamInfo p = ConfigStore.parse(uiShowData.getVectorValue().get(index));
            if (p.getType() == 21 && p.getValue() != null) {
                functionList.get(position).setExpanded(true);
                // 获取新的功能层级
                int level = functionList.get(position).getLevel();
                String strData = functionList.get(position).getStrData();
                String parent = functionList.get(position).getParent();
                level++;
                MDSMenu menu = FunctionList.getMapMenu().get(strData);
                if (menu != null) {
                    List<MDSMenu> children = menu.getVectorChildren();
                    if (children != null) {
                        for (int i = 0; i < children.size(); i++) {
                            subNodes.add(FunctionTreeBuilder.createTreeNode(children.get(i), parent, level));

                        }
                    }
                }
            }
        }

        return subNodes;
    }
}
