/*
 * Combo box control made of the shared control fields plus its list of ComboBoxItem entries;
 * setItemList keeps the given list itself.
 */
package com.jallalor.mds.sdk.function.ctrl;

import com.jallalor.mds.sdk.xml.model.ComboBoxItem;
import java.util.List;

public class ComboBoxCtrl extends DataStreamCallback {
    private List<ComboBoxItem> itemList;

    public List<ComboBoxItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<ComboBoxItem> itemList) {
        this.itemList = itemList;
    }

}
