/*
 * Serializable holder of a caption, an ID, a checked flag and a list meant for DataStreamInfo
 * items. setListDataStreamInfo stores the caller's list object itself, so later changes to that
 * list show through getListDataStream, which hands it back as a raw List.
 */
package com.jallalor.mds.sdk.model;

import java.util.List;

public class GroupInfo implements java.io.Serializable {
    private String strCaption;
    private boolean bChecked;
    private List listDataStream;
    private String strID;

    public void setStrCaption(String strCaption) {
        this.strCaption = strCaption;
    }

    public void setListDataStreamInfo(List<DataStreamInfo> listDataStreamInfo) {
        this.listDataStream = listDataStreamInfo;
    }

    public List getListDataStream() {
        return listDataStream;
    }

    public void setbChecked(boolean bChecked) {
        this.bChecked = bChecked;
    }

    public String getStrCaption() {
        return strCaption;
    }

    public String getStrID() {
        return strID;
    }

    public void setStrID(String strID) {
        this.strID = strID;
    }

    public boolean isbChecked() {
        return bChecked;
    }
}
