/*
 * Holds one UiShowData, starting with the value passed to the constructor, which may be null, and
 * replaceable through the setter.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.uishow.UiShowData;

public class SendData {
    
    private UiShowData mUIShowData = null;
    
    public SendData(UiShowData mUIShowData) {
        this.mUIShowData = mUIShowData;
    }
    
    public UiShowData getUIShowData() {
        return mUIShowData;
    }
    
    public void setUIShowData(UiShowData mUIShowData) {
        this.mUIShowData = mUIShowData;
    }
}
