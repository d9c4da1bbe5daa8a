/*
 * Adds a data string to BaseRsp; callers must decrypt it and parse it as TestableSysInfo JSON
 * before use.
 */
package com.jallalor.mds.sdk.scan.bean;

import com.jallalor.mds.sdk.vin.bean.BaseRsp;

/**
 * Answer to the testable-system query: data is encrypted JSON of TestableSysInfo.
 */
public class RspDsResourceReadTableSystem extends BaseRsp {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
