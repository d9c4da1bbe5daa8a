/*
 * Callback receiving a chosen item's label and its string id.
 */
package com.jallalor.mds.obdwait;

public interface ItemSelectListener {
    public void onItemSelected(String title, String id);
}
