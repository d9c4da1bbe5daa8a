/*
 * Response with a result string and a list of function permission strings.
 */
package com.jallalor.mds.sdk.httpbean;

import java.util.List;

public class GetVciFunctionPowersBean {
    private String result;
    private List<String> list;

    public String getResult() {
        return result;
    }

    public List<String> getList() {
        return list;
    }
}
