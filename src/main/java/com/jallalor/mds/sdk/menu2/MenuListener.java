/*
 * Callback that receives the menus chosen by MenuFilter.filterMenus.
 */
package com.jallalor.mds.sdk.menu2;

import com.jallalor.mds.sdk.xml.model.MDSMenu;

import java.util.List;

public interface MenuListener {
    void onMenusFiltered(List<MDSMenu> menus);
}
