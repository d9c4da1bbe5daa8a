/*
 * Reports a selected vehicle menu with its title leader and intent string.
 */
package com.jallalor.mds.callback;

import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

public interface MenuCallback
{
    void onMenuItemSelected(VehicleMenu menu, IntentTitleLeader title, String intent);
}
