/*
 * Flow step that adds one integer update type to BaseStep; the setter stores it and the getter
 * returns it unchanged.
 */
package com.jallalor.mds.sdk.flow.step;

public class UpdateUiStep extends com.jallalor.mds.sdk.step.action.BaseStep {
    private int updateType;

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public int getUpdateType() {
        return updateType;
    }
}
