/*
 * The view side of the menu xml load: one call shows loading, and another takes the VehicleMenu
 * list the load produced.
 */
package com.jallalor.mds.sdk.view;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.util.List;

/**
 * Shows the loading of a menu xml and receives its menus.
 */
public interface MenuView extends BaseView {

    void showMenuLoading();

    void onLoadMenuXmlDataResult(List<VehicleMenu> menus);
}
