package com.jallalor.mds.sdk.view;

import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.util.List;

/**
 * Shows the loading of a menu xml and receives its menus.
 */
public interface MenuView {

    void showMenuLoading();

    void onLoadMenuXmlDataResult(List<VehicleMenu> menus);
}
