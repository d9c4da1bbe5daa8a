/*
 * Collects button ids into a semicolon-separated string and its byte form, then passes the byte
 * buffer to the native layer through ProtocolJNI.callInterface. One shared instance is created
 * lazily. dispatchStatus is the only place that sets enabled to true, so addButton rejects every
 * id until it has run. Each dispatch clears the collected ids and the buffer before the native
 * call.
 */
package com.jallalor.mds.sdk.protocol;

import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.model.ByteArray;

/**
 * 实现按钮状态的修改
 */
public class ButtonStatus {

    private static ButtonStatus instance;
    private String btnIds = "";
    public byte[] buffer = new byte[1024];
    private boolean enabled = false;

    private ButtonStatus() {
        // The constructor stores itself in the static field, which is why getInstance can discard
        // the result of new.
        instance = this;
    }

    /**
     * 对外提供获取实例的方法
     * @return 实例
     */
    public static ButtonStatus getInstance() {
        if(instance==null) {
            new ButtonStatus();
        }
        return instance;
    }


    public boolean addButton(String btnId) {
        Logger.e("ProtocolBtnStatus", "addBtn() btnId:" + btnId);
        if(!enabled) return false;

        Logger.e("ProtocolBtnStatus", "addBtn() mBtnIdStr:" + btnIds);
        btnIds += btnId + ";";
        Logger.e("ProtocolBtnStatus", "addBtn() mBtnIdStr:" + btnIds);
        // Past 1024 characters the call returns false and buffer keeps its earlier bytes, but the
        // id stays appended to btnIds until the next dispatchStatus.
        if (btnIds.length() > 1024) {
            return false;
        }
        this.buffer = btnIds.getBytes();
        return true;
    }

    /**
     * 修改按钮状态
     * @param functionStr 功能名
     * @param recvPkt 接收返回数据
     */
    public void dispatchStatus(String functionStr, ByteArray recvPkt) {
        enabled = true;
        btnIds = "";
        buffer = "".getBytes();


        Logger.e("ProtocolBtnStatus", "functionStr:" + functionStr);
        Logger.e("ProtocolBtnStatus", "ProtocolBtnStatus:" + this.buffer);
        //call c++ to set button status
        ProtocolJNI.callInterface(functionStr, this.buffer, recvPkt);

        Logger.e("ProtocolBtnStatus", "setBtnStatusDataPool finish ==>>>" + functionStr);
    }

}
