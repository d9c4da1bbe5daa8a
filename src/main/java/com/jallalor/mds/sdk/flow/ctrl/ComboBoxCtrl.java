package com.jallalor.mds.sdk.flow.ctrl;

import com.jallalor.mds.sdk.xml.model.ComboBoxItem;
import java.util.List;

public class ComboBoxCtrl extends BaseCtrl {
    private List<ComboBoxItem> itemList;

    public void setItemList(List<ComboBoxItem> itemList) {
        this.itemList = itemList;
    }

}
