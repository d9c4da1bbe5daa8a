/*
 * BaseStep describing a list to show: its type, an id string, a save-local setting, an integer id
 * value and the rows as RowInfo objects. It only stores what it is given and returns it through
 * the getters.
 */
package com.jallalor.mds.sdk.flow.step;

import com.jallalor.mds.sdk.function.ctrl.RowInfo;
import java.util.List;

public class ShowListStep extends com.jallalor.mds.sdk.step.action.BaseStep {
    private String showListType;
    private String showId;
    private String saveLocal;
    private int idValue;
    /**
     * The list is stored by reference, not copied, so later changes made by the caller show
     * through getRowInfoList.
     */
    private List<RowInfo> rowInfoList;

    public void setShowListType(String showListType) {
        this.showListType = showListType;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public void setSaveLocal(String saveLocal) {
        this.saveLocal = saveLocal;
    }

    public void setIdValue(int idValue) {
        this.idValue = idValue;
    }

    public void setRowInfoList(List<RowInfo> rowInfoList) {
        this.rowInfoList = rowInfoList;
    }

    public String getShowListType() {
        return showListType;
    }

    public String getShowId() {
        return showId;
    }

    public String getSaveLocal() {
        return saveLocal;
    }

    public int getIdValue() {
        return idValue;
    }

    public List<RowInfo> getRowInfoList() {
        return rowInfoList;
    }
}
