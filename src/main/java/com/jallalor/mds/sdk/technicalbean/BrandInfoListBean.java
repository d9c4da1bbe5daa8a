/*
 * Brand-list reply: a result code plus the parsed BrandInfo entries, which the getter returns as
 * they are.
 */
package com.jallalor.mds.sdk.technicalbean;

import java.util.List;

public class BrandInfoListBean {
    private String result;
    private List<BrandInfo> data;

    public String getResult() {
        return result;
    }

    public List<BrandInfo> getData() {
        return data;
    }
}
