/*
 * Reply wrapper that pairs a result code with the storage upload details in OssPathBean.
 */
package com.jallalor.mds.sdk.technicianinformation.bean;

public class OssFilePathBean {
    private String result;
    private OssPathBean data;

    public String getResult() {
        return result;
    }

    public OssPathBean getData() {
        return data;
    }
}
